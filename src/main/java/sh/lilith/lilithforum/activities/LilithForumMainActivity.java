/*
 * Hosts the forum web page: onCreate reads the WebViewParams, builds the web view with three
 * JavaScript interfaces, loads the url and registers with LilithForumInternal and for the share
 * broadcast. The later lifecycle calls forward to the WebManager, and onPause reports the time
 * since the last onResume. Everything built in onCreate is skipped when the params are missing,
 * which onDestroy checks through webManager.
 */
package sh.lilith.lilithforum.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnotra.sdk.base.web.WebViewParams;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithforum.common.LilithForumInternal;
import sh.lilith.lilithforum.common.web.ForumBridge;
import sh.lilith.lilithforum.common.web.IOrientation;
import sh.lilith.lilithforum.common.web.LilithForumCallbackHelper;
import sh.lilith.lilithforum.common.web.Messager;
import sh.lilith.lilithforum.common.web.WebManager;
import sh.lilith.lilithforum.utils.Config;
import sh.lilith.lilithforum.utils.NotchUtils;
import sh.lilith.lilithforum.utils.PermissionCheck;
import sh.lilith.lilithforum.webview.JSBridgeManager;
import sh.lilith.lilithforum.webview.JSParamsHelper;

/**
 * The forum page (LilithForumInternal.startMainActivity): the signed forum url of its
 * WebViewParams ("extra_params") in a web view whose pages reach the game through ForumBridge.
 */
public class LilithForumMainActivity extends Activity implements IOrientation {
    /**
     * Stays null when onCreate finishes early; onDestroy uses this to know nothing was registered.
     */
    private WebManager webManager;
    private ForumBridge forumBridge;
    /**
     * elapsedRealtime at the last onResume, the start of the stay onPause measures.
     */
    private long resumedAt;

    /** The share sheet's pick (CommonUtil.getPendingIntent) answers the page's sharePost. */
    private final BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The page's registered function for SHARE_POST; when it is empty no answer is posted.
            String func = JSBridgeManager.getInstance().getFunc("SHARE_POST");
            // Only a broadcast whose extra carries the expected value is answered, and the page
            // then gets true.
            if (Config.SENT_ACTION_RECEIVER_VALUE.equals(intent.getStringExtra(Config.SENT_ACTION_RECEIVER_KEY))
                    && !TextUtils.isEmpty(func)) {
                Messager.postMessage(webManager.getWebView(), func, true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without params the activity closes before any web view, bridge or receiver exists.
        WebViewParams params = (WebViewParams) getIntent().getSerializableExtra("extra_params");
        if (params == null) {
            finish();
            return;
        }
        // -1 leaves the orientation as the system chooses.
        if (params.getOrientation() != -1) {
            setRequestedOrientation(params.getOrientation());
        }
        WebView webView = new WebView(this);
        setContentView(webView);
        // The activity is given both as host and as the IOrientation the bridge can use to turn
        // the page.
        forumBridge = new ForumBridge(this, webView, this);
        // The creator hands back the view already set as content, so the manager drives the view
        // on screen.
        webManager = new WebManager.Builder(this)
                .setWebViewCreator(() -> webView)
                .setWebViewClient(new WebViewClient())
                .setWebViewChromeClient(new WebChromeClient())
                .addJavascriptInterface(forumBridge, ForumBridge.getJavaScriptName())
                .addJavascriptInterface(new LilithForumCallbackHelper(this), LilithForumCallbackHelper.getJavaScriptName())
                .addJavascriptInterface(JSParamsHelper.getInstance(), JSParamsHelper.getJavaScriptName())
                .create();
        // The user agent is set before the load so the first request carries it.
        webView.getSettings().setUserAgentString(params.getUa());
        webManager.loadUrl(params.getUrl());
        // Paired with detachActivity in onDestroy.
        LilithForumInternal.getInstance().attachActivity(this);
        // the player is in the forum: its server marks the notifications read
        LilithForumInternal.getInstance().quickLoginDismissRedPoint();
        // the permission tip is laid out clear of a notch
        NotchUtils.doHandleNotch(this, height -> {
            // PermissionCheck keeps these in static fields for laying out its tip.
            PermissionCheck.height = height;
            PermissionCheck.currentOrientation = getCurrentOrientation();
        });
        IntentFilter filter = new IntentFilter(Config.SENT_ACTION_RECEIVED_BROADCAST);
        // From Android 13 the receiver is registered as not exported, so only this app's
        // broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(shareReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(shareReceiver, filter);
        }
    }

    /** The page's router goes back if it can; else it answers false and the forum closes. */
    @Override
    public void onBackPressed() {
        // Back never calls super; whether the page goes back or the forum closes is left to the
        // page.
        webManager.getWebView().loadUrl(LilithForumCallbackHelper.backUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed on to the bridge along with this activity.
        forumBridge.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers go to the PermissionCheck singleton.
        PermissionCheck.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // elapsedRealtime keeps running through sleep and ignores changes to the wall clock.
        resumedAt = SystemClock.elapsedRealtime();
        webManager.onResume();
    }

    /** Each stay on the forum page is reported as the player's online time (seconds). */
    @Override
    protected void onPause() {
        super.onPause();
        webManager.onPause();
        try {
            // Integer division drops the part of a second, e.g. a stay of 2,900 ms reports 2 and
            // one under a second reports 0.
            LilithForumInternal.getInstance().reportOnlineTime(
                    new JSONObject().put("online_time", (SystemClock.elapsedRealtime() - resumedAt) / 1000));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered would throw, so both calls wait on
        // webManager.
        if (webManager != null) {
            unregisterReceiver(shareReceiver);
            webManager.onDestroy();
        }
        // Runs even after an early finish, so the internal side always drops this activity.
        LilithForumInternal.getInstance().detachActivity(this);
    }

    @Override
    public int getCurrentOrientation() {
        // This is the requested orientation, not the current one: -1 when nothing has been
        // requested.
        return getRequestedOrientation();
    }

    @Override
    public void setForumOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }
}
