package sh.lilith.lilithchat.pages.chat;

import android.os.Bundle;

import net.solrilor.android.lib.paginize.PageActivity;

import sh.lilith.lilithchat.jni.LilithChatInternal;
import sh.lilith.lilithchat.open.LilithChat;
import sh.lilith.lilithchat.open.ReactViewManager;

/**
 * Opens the chat's UI in a page activity at the place that the game's navigation bundle names (its type and
 * parameter, as nativeCallbackStartLilithChatUI builds it): the chat's view is made in the activity and shown
 * there, and the activity is one that closing the chat finishes.
 */
public class ChatUiLauncher {
    private final PageActivity activity;
    private final Bundle navBundle;

    private ChatUiLauncher(PageActivity activity, Bundle navBundle) {
        this.activity = activity;
        this.navBundle = navBundle;
    }

    public static ChatUiLauncher create(PageActivity activity, Bundle navBundle) {
        return new ChatUiLauncher(activity, navBundle);
    }

    public void show(boolean animated) {
        LilithChat.init(activity);
        LilithChatInternal.getInstance().addActivity(activity);
        ReactViewManager.getInstance().createReactView(new ReactViewManager.OnReactViewLifecycleCallback() {
            @Override
            public void onCreated() {
                ReactViewManager.getInstance().showReactView(navBundle);
            }
        });
    }
}
