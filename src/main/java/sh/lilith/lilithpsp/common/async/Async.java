package sh.lilith.lilithpsp.common.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the support page's slow work (file copies, uploads, requests) off the main thread.
 */
public final class Async {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private Async() {
    }

    public static void run(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
