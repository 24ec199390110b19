package sh.lilith.lilithchat.util.thread;

import android.os.Handler;
import android.os.HandlerThread;

/** A named thread that runs the posted work one piece at a time, in order. */
public class WorkerThread extends HandlerThread {
    private Handler handler;

    public WorkerThread(String name) {
        super(name);
    }

    @Override
    public synchronized void start() {
        super.start();
        handler = new Handler(getLooper());
    }

    /** Ends once the tasks posted are done. */
    public void shutdown() {
        quitSafely();
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
