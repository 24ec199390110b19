package sh.lilith.lilithchat.base.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's background thread, which runs the posted work one piece at a time in order, and the hand-over
 * to the main thread. While the host is stopped (onStop to onStart), work for the main thread waits and
 * then runs in order.
 */
public class BackgroundTaskRunner {
    private static Handler background;
    private static final Handler ui = new Handler(Looper.getMainLooper());
    private static final List<Runnable> held = new ArrayList<>();
    private static boolean stopped;

    private static synchronized Handler background() {
        if (background == null) {
            HandlerThread thread = new HandlerThread("LilithChatBackground");
            thread.start();
            background = new Handler(thread.getLooper());
        }
        return background;
    }

    public static void post(Runnable task) {
        background().post(task);
    }

    public static void postDelayed(long delayMillis, Runnable task) {
        background().postDelayed(task, delayMillis);
    }

    public static synchronized void postToUi(Runnable task) {
        if (stopped) {
            held.add(task);
        } else {
            ui.post(task);
        }
    }

    public static void postToUiDelayed(long delayMillis, Runnable task) {
        final Runnable pending = task;
        ui.postDelayed(new Runnable() {
            @Override
            public void run() {
                postToUi(pending);
            }
        }, delayMillis);
    }

    public static synchronized void onStop() {
        stopped = true;
    }

    public static synchronized void onStart() {
        stopped = false;
        for (Runnable task : held) {
            ui.post(task);
        }
        held.clear();
    }
}
