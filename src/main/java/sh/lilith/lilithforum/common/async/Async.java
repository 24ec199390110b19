package sh.lilith.lilithforum.common.async;

import com.galnotra.sdk.common.util.UiThreadKt;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The forum's background work (requests, file copies, saves) and its hand-over to the main thread.
 */
public final class Async {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private Async() {
    }

    public static void run(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        UiThreadKt.runOnUiThread(runnable);
    }
}
