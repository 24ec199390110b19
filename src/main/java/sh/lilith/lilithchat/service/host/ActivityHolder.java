package sh.lilith.lilithchat.service.host;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/** The activity that hosts the chat (held weakly). */
public class ActivityHolder {
    private static volatile WeakReference<Activity> activity = new WeakReference<>(null);

    public static void setActivity(Activity host) {
        activity = new WeakReference<>(host);
    }

    public static Activity getActivity() {
        return activity.get();
    }

    /** The application context of the host, null before the chat has one. */
    public static Context getContext() {
        Activity host = activity.get();
        return host == null ? null : host.getApplicationContext();
    }
}
