package com.galnotra.sdk.base.js;

import android.app.Activity;

import com.galnotra.sdk.BridgeTarget;
import com.galnotra.sdk.LilithSDKWebApi;

/**
 * The SDK's own target under the "lilith" path of jsbridge:// URLs. It declares no calls of its
 * own; the UI-less build adds its calls under the same path (UILessJSInterface).
 */
public class LilithSDKJSInterface extends BridgeTarget {

    public LilithSDKJSInterface(Activity activity, LilithSDKWebApi.ILilithWebView webView) {
        super(activity, webView);
    }
}
