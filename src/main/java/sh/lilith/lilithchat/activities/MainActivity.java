/*
 * Hosts the chat UI as a paginize PageActivity and ties the SDK's foreground and UI-tracking state
 * to this activity's lifecycle. onCreate closes at once if the SDK is not initialized. Otherwise
 * it marks the chat as in the foreground, shows the chat UI on first creation only, and reports
 * the UI as shown. onPause reports it hidden and resets the message broker only when the activity
 * is finishing, and onDestroy clears the foreground flag.
 */
package sh.lilith.lilithchat.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import net.solrilor.android.lib.paginize.PageActivity;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.base.context.ContextHelper;
import sh.lilith.lilithchat.core.page.PageProvider;
import sh.lilith.lilithchat.base.log.AppLogger;
import sh.lilith.lilithchat.pages.chat.ChatUiLauncher;
import sh.lilith.lilithchat.im.ChatMessageBroker;
import sh.lilith.lilithchat.jni.LilithChatInternal;
import sh.lilith.lilithchat.sdk.ChatUiTracker;
import sh.lilith.lilithchat.sdk.SdkConfig;

public class MainActivity extends BaseActivity2 implements PageProvider {
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before the activity uses it, so resource lookups here go
        // through ContextHelper's wrapper.
        super.attachBaseContext(ContextHelper.wrap(newBase));
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations on exit and, in onCreate, on entry, so the chat appears and disappears
        // without a transition.
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(0, 0);
        // An uninitialized SDK closes the activity right away; onDestroy still runs afterwards and
        // sets the foreground flag to false.
        if (!SdkConfig.getInstance().isInitialized()) {
            finish();
            return;
        }

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.lilithchat_sdk_color_00));
        }

        LilithChatInternal.setInForeground(true);
        // A non-null bundle means the activity is being recreated, so the launcher runs only on
        // the first creation.
        if (savedInstanceState == null) {
            ChatUiLauncher.create(this, getIntent().getBundleExtra("nav_to_lilith_chat_ui_bundle")).show(false);
        }

        ChatUiTracker.onUiShown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogger.info(">>>>>>> MainActivity destroyed!");
        LilithChatInternal.setInForeground(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a real finish ends the chat session; a plain pause, such as going to the
        // background, keeps the tracker and broker state.
        if (isFinishing()) {
            ChatUiTracker.onUiHidden();
            ChatMessageBroker.getInstance().reset();
        }
    }

    @Override
    public PageActivity getPageActivity() {
        return this;
    }
}
