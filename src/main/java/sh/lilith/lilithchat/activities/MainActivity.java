package sh.lilith.lilithchat.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import net.solrilor.android.lib.paginize.PageActivity;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.core.context.ContextHelper;
import sh.lilith.lilithchat.core.page.PageProvider;
import sh.lilith.lilithchat.debug.log.Logger;
import sh.lilith.lilithchat.pages.chat.ChatUiLauncher;
import sh.lilith.lilithchat.im.ChatMessageBroker;
import sh.lilith.lilithchat.jni.LilithChatInternal;
import sh.lilith.lilithchat.sdk.SdkConfig2;
import sh.lilith.lilithchat.sdk.SdkEventNotifier;

public class MainActivity extends BaseActivity2 implements PageProvider {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextHelper.wrap(newBase));
    }

    @Override
    public void finish() {
        super.finish();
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
        if (!SdkConfig2.getInstance().isInitialized()) {
            finish();
            return;
        }

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.lilithchat_sdk_color_00));
        }

        LilithChatInternal.setEnabled(true);
        if (savedInstanceState == null) {
            ChatUiLauncher.create(this, getIntent().getBundleExtra("nav_to_lilith_chat_ui_bundle")).show(false);
        }

        SdkEventNotifier.onUiOpened();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(">>>>>>> MainActivity destroyed!");
        LilithChatInternal.setEnabled(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            SdkEventNotifier.onUiClosed();
            ChatMessageBroker.getInstance().release();
        }
    }

    @Override
    public PageActivity getPageActivity() {
        return this;
    }
}
