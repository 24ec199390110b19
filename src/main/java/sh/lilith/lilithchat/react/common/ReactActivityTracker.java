package sh.lilith.lilithchat.react.common;

import android.app.Activity;

import sh.lilith.lilithchat.lifecycle.PauseHandler;
import sh.lilith.lilithchat.service.host.ActivityHolder;

/** The activity the chat's UI runs in becomes the chat's host; when it pauses, the UI gives up its input. */
public class ReactActivityTracker {
    private static final ReactActivityTracker INSTANCE = new ReactActivityTracker();

    public static ReactActivityTracker getInstance() {
        return INSTANCE;
    }

    public void attach(Activity activity) {
        ActivityHolder.setActivity(activity);
    }

    public void detach() {
        ActivityHolder.setActivity(null);
    }

    public void onPause() {
        PauseHandler.getInstance().onPause();
    }
}
