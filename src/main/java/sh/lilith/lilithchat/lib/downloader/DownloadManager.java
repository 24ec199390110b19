package sh.lilith.lilithchat.lib.downloader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chat's downloads (JS bundles, files): a task enqueued learns its file's size, is started by its writer
 * (which may restore earlier progress), and its blocks are loaded by up to LOADERS threads at once, each
 * block written by the task's writer; a task equal to one running (same address and target) is not run
 * twice. Error codes: 2 the size is unknown, 21 the writer can't take the file.
 */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    private static final int LOADERS = 3;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final List<DownloadTask> running = new CopyOnWriteArrayList<>();
    private final TaskConfig config = new TaskConfig();

    /** How tasks download: block size (bytes), tries per block, lowest speed (B/s, 0: any). */
    static final class TaskConfig {
        int blockSize = 256 * 1024;
        int maxRetry = 3;
        double minSpeed = 0;
    }

    /** What a writer is asked to take: a file of this size. */
    static final class WriteOptions {
        final long totalSize;

        WriteOptions(long totalSize) {
            this.totalSize = totalSize;
        }
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void enqueue(final DownloadTask task) {
        for (DownloadTask other : running) {
            if (other.matches(task)) {
                return;
            }
        }
        running.add(task);
        threads.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(task);
                } finally {
                    running.remove(task);
                }
            }
        });
    }

    private void download(final DownloadTask task) {
        task.applyConfig(config);
        long size = task.getUrl() == null ? 0 : BlockLoader.querySize(task.getUrl());
        if (size < 0) {
            fail(task, 2, "the size of " + task.getUrl() + " is unknown");
            return;
        }
        if (!task.getWriter().acceptsConfig(new WriteOptions(size))) {
            fail(task, 21, "the writer can't take " + size + " bytes");
            return;
        }
        if (!task.setTotalSize(size) || task.state != 1) {
            return;
        }
        Thread[] loaders = new Thread[LOADERS];
        for (int i = 0; i < LOADERS; i++) {
            loaders[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (DownloadTask.Block block; (block = task.acquireBlock()) != null; ) {
                        BlockLoader.LoadResult result = BlockLoader.load(task.getUrl(), block.getStartOffset(), block.getEndOffset());
                        if (task.handleBlockResult(block, result) && result.isSuccess()) {
                            task.onBlockWritten(block, task.getWriter().write(block.getStartOffset(), result.data));
                        }
                    }
                }
            }, "LilithChatDownload");
            loaders[i].start();
        }
        for (Thread loader : loaders) {
            try {
                loader.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void fail(DownloadTask task, int code, String message) {
        DownloadTask.Result result = new DownloadTask.Result();
        result.code = code;
        result.message = message;
        task.failDownload(result);
    }
}
