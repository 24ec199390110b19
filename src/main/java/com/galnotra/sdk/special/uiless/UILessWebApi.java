/*
 * Provides one shared web API object, created lazily, whose JavaScript interfaces are the parent's
 * plus a bridge for the switch-or-link account flow.
 */
package com.galnotra.sdk.special.uiless;

import android.app.Activity;

import androidx.core.util.Pair;

import com.galnotra.sdk.BridgeTarget;
import com.galnotra.sdk.LilithSDKWebApi;
import com.galnotra.sdk.special.uiless.js.UILessJSInterface;

import java.util.List;

public class UILessWebApi extends LilithSDKWebApi {
    /**
     * Volatile lets the unlocked first null check in getInstance see only a fully built object;
     * the second check inside the lock stops two threads from each creating one.
     */
    public volatile static UILessWebApi instance;

    public static UILessWebApi getInstance() {
        if (instance == null) {
            synchronized (UILessWebApi.class) {
                if (instance == null) {
                    instance = new UILessWebApi();
                }
            }
        }

        return instance;
    }

    @Override
    public List<Pair<BridgeTarget, String>> getJsInterfaces(Activity activity, ILilithWebView webView) {
        List<Pair<BridgeTarget, String>> list = super.getJsInterfaces(activity, webView);

        // Appended after the parent's entries, under the name "lilith".
        list.add(new Pair<BridgeTarget, String>(new UILessJSInterface(activity, webView), "lilith"));

        return list;
    }
}
