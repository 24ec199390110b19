/*
 * Downloads one URL in fixed-size blocks into a BufferWriter and reports start, progress, success
 * or failure to a callback and a listener on a Looper. After Builder.build, applyConfig sets block
 * size, retry limit and minimum speed, then setTotalSize derives the block count and calls
 * startDownload, which lets the writer restore earlier progress. Loader threads take work from
 * acquireBlock and report through handleBlockResult and onBlockWritten; once the last block is
 * written and nothing is queued or in flight, finishDownload runs. The state moves from 0 to 1 and
 * then to 2 or 3 under the main lock, and finishDownload and failDownload refuse to run once it is
 * 2 or 3.
 */
package sh.lilith.lilithchat.lib.downloader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import sh.lilith.lilithchat.lib.util.CursorReader;

public class DownloadTask {

    public static abstract interface DownloadCallback {
        public void onSuccess(DownloadTask task, String url, String remotePath, long size, Bundle extra);

        public void onStart(DownloadTask task, String url, String remotePath, long size, double progress);

        public void onProgress(DownloadTask task, String url, String remotePath,
                               long size, double progress,
                               double speed /* bytes/s */);

        public void onFail(DownloadTask task, String url, String remotePath,
                           long size, double progress,
                           int errCode, String errMessage
        );
    }

    public static abstract interface Listener {
        public void onDownloadSuccess(String url, String remotePath, long size, Bundle extra);

        public void onDownloadStart(String url, String remotePath, long size, double progress);

        public void onDownloadProgress(String url, String remotePath,
                                       long size, double progress,
                                       double speed /* bytes/s */);

        public void onDownloadFail(String url, String remotePath,
                                   long size, double progress,
                                   int errCode, String errMessage
        );
    }

    public static interface QuerySizeListener {
        public void onQuerySuccess(long size);
        public void onQueryFail(int errCode, String errMessage);
    }

    public static final class Builder implements Buildable<DownloadTask>, Serializable {
        private URL url = null;
        private File file = null;
        private String fileName = null;
        private Listener listener = null;
        private Looper looper;
        private DownloadCallback callback;
        private String tag;
        private Config options = new Config();
        private String md5;

        /**
         * The file target is only set when a filename is given; otherwise build falls back to an
         * in-memory writer.
         */
        public Builder setFile(String dirName, String filename) {
            if (filename != null) file = new File(dirName, filename);
            return this;
        }

        /** The MD5 (hex) the downloaded file must have, else the download fails (code 24). */
        public Builder setMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        /**
         * A malformed string is only logged, leaving url as it was; if it stays null,
         * startDownload later fails with code 3.
         */
        public Builder setUrl(String urlString) {
            try {
                url = new URL(urlString);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Builder setFileName(String name) {
            fileName = name;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Copies the values rather than keeping the caller's Config, so later changes to that
         * object don't reach this builder; null is ignored.
         */
        public Builder setOptions(Config options) {
            if (options != null) this.options.copyFrom(options);
            return this;
        }

        /**
         * A file target selects FileBufferWriter, otherwise MemoryBufferWriter; with no looper the
         * main looper is used, so notifications run on the UI thread by default.
         */
        @Override
        public DownloadTask build() {
            DownloadTask result = new DownloadTask();
            result.url = url;
            result.tag = tag;
            result.listener = listener;
            result.callback = callback;
            result.md5 = md5;
            if (file != null) {
                result.writer = new FileBufferWriter(file, fileName);
            } else {
                result.writer = new MemoryBufferWriter(fileName);
            }
            if (looper != null) result.looper = looper;
            else result.looper = Looper.getMainLooper();
            result.options.copyFrom(options);
            return result;
        }
    }

    public static final class Config implements Serializable {
        private boolean enabled = false;

        public Config setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * A null source leaves the current flag untouched.
         */
        public void copyFrom(Config options) {
            if (options != null) this.enabled = options.enabled;
        }
    }

    /**
     * Code 0 means success. Codes used here: -1 for a null writer result, -2 for retries exhausted
     * or speed too low, 3 for a null url, 20 for a local write failure, and 23 for a download
     * treated as already complete, 24 for a file of another MD5 than the one asked for.
     */
    static final class Result {
        int code;
        String message;
        Bundle extra;

        static Result success() {
            Result r = new Result();
            r.code = 0;
            return r;
        }

        boolean isSuccess() {
            return code == 0;
        }
    }

    /**
     * Guards the state, the block queue and the progress counters; it is reentrant, so
     * finishDownload and failDownload can be called from methods that already hold it.
     */
    private final Lock lock = new ReentrantLock();
    private volatile Listener listener;
    private volatile DownloadCallback callback;
    private Looper looper;
    private URL url;
    private String md5;
    private BufferWriter writer;
    private SpeedMonitor speedMonitor;

    /**
     * Blocks handed out or waiting for another attempt; a block leaves the queue only once its
     * bytes are written.
     */
    private Queue<Block> blocks = new LinkedBlockingQueue<>();

    /**
     * Indices of blocks started but not yet written, plus gaps below doneIndex restored by the
     * writer at start; it has its own lock so byte counts can read it separately.
     */
    private Set<Long> inFlight = new HashSet<>();
    private final Lock inFlightLock = new ReentrantLock();
    private long totalSize = 0;
    /**
     * Highest block index written so far, or -1 before any block is written.
     */
    private long doneIndex = -1;
    /**
     * 全部块数
     */
    private long blockCount = 0;
    private long writeInterval = 0;

    private double lastPercent = 0;
    private long lastBytes = 0;
    private long lastTime = System.currentTimeMillis();
    private String tag;
    Config options = new Config();
    Listener getListener() {
        return listener;
    }

    private static void logDebug(String format, Object... objects) {
        Log.d("DownloadTask", String.format(format, objects));
    }

    private static void logInfo(String format, Object... objects) {
        Log.i("DownloadTask", String.format(format, objects));
    }

    /**
     * 已完成分块的字节数 + 下载中分块已接收的字节数
     */
    private long getCurrentBytes() {
        // Used by SpeedMonitor so partly received blocks count toward speed, not only fully
        // written ones.
        long result = getFinishedBytes();
        lock.lock();
        try {
            for (Block b : blocks) {
                if (b != null && b.state == 1) {
                    result += b.bytes;
                }
            }
        } finally {
            lock.unlock();
        }
        return result;
    }

    private Looper getLooper() {
        if (looper != null) return looper;
        return Looper.getMainLooper();
    }

    /**
     * 0..doneIndex 中不在 inFlight 内的分块数
     */
    private long countFinishedBlocks() {
        // Counts over a snapshot of inFlight so its lock is not held during the loop. Example:
        // doneIndex 5 with inFlight {2, 7} subtracts only index 2, giving 6 - 1 = 5 blocks.
        long inFlightUndone = 0;
        Set<Long> inFlight = new HashSet<>();
        inFlightLock.lock();
        try {
            inFlight.addAll(this.inFlight);
        } finally {
            inFlightLock.unlock();
        }

        for (long l : inFlight) {
            if (l < doneIndex) {
                inFlightUndone ++;
            }
        }

        return doneIndex + 1 - inFlightUndone;
    }

    /**
     * 成功写入文件的字节数
     */
    private long getFinishedBytes() {
        // Before setTotalSize sets a block count, doneIndex -1 equals blockCount - 1, so this
        // branch also applies and gives 0 for a fresh task with totalSize 0.
        if (doneIndex == blockCount - 1) {
            // last block, avoid unfilled block tail
            long inFlightCount = 0;
            inFlightLock.lock();
            try {
                inFlightCount = inFlight.size();
            } finally {
                inFlightLock.unlock();
            }
            // Subtracting from totalSize counts a short last block at its real size. Example:
            // totalSize 2500, blockSize 1000, blockCount 3, doneIndex 2 and block 0 still in
            // flight give 2500 - 1000 = 1500.
            return totalSize - inFlightCount * blockSize;
        } else {
            return countFinishedBlocks() * blockSize;
        }
    }

    /**
     * 取下一个待下载的分块, 没有时返回null
     */
    Block acquireBlock() {
        Block result = null;

        lock.lock();
        try {
            // Nothing is handed out unless the download is running, so a failed or finished task
            // stops its loaders.
            if (state != 1)
                return null;

            // maxIndex is only complete when the scan finds no waiting block, which is the one
            // case where it is used.
            long maxIndex = -1;
            for (Block b : blocks) {
                if (b != null) {
                    if (maxIndex < b.index) {
                        maxIndex = b.index;
                    }
                    if (b.state == 0) {
                        result = b;
                        break;
                    }
                }
            }

            if (result == null) {
                // New blocks continue after the highest index already queued or written. Example:
                // doneIndex 3, blocks 4 and 5 queued and downloading, blockCount 10: idx is 5 and
                // block 6 is created; once idx reaches blockCount - 1, null is returned.
                long idx = Math.max(maxIndex, doneIndex);
                if (idx < blockCount -1) {
                    result = new Block(this, idx + 1);
                    blocks.offer(result);
                }
            }

            if (result != null) {
                // begin raises retryCount, so retryCount counts attempts including the first.
                result.begin();
                inFlightLock.lock();
                try {
                    inFlight.add(result.index);
                } finally {
                    inFlightLock.unlock();
                }
            }
        } finally {
            lock.unlock();
        }

        return result;
    }

    boolean startDownload() {
        lock.lock();
        try {
            // Only a task in state 0 can start, so a second call returns false.
            if (state != 0) return false;
            if (url == null) {
                Result result = new Result();
                result.code = 3;
                result.message = "url can't be null";
                failDownload(result);
                return false;
            }

            final Result startResult = writer.start(totalSize, blockCount, blockSize, new BufferWriter.WriterInitListener() {
                @Override
                public void onWriterInit(long _doneIndex, Set<Long> gaps) {
                    // The writer reports the highest block already stored and the indices below it
                    // still missing; each missing index is queued once and marked in flight, so
                    // completion waits for it.
                    doneIndex = _doneIndex;
                    if (gaps != null && !gaps.isEmpty()) {
                        for (long l : gaps) {
                            // Indices from doneIndex up are skipped: doneIndex counts as stored
                            // and acquireBlock creates later ones on demand.
                            if (l >= 0 && l < doneIndex) {
                                boolean added = true;
                                inFlightLock.lock();
                                try {
                                    added = inFlight.add(l);
                                } finally {
                                    inFlightLock.unlock();
                                }
                                if (added) {
                                    blocks.add(new Block(DownloadTask.this, l));
                                }
                            }
                        }
                    }
                }
            });

            Result result = startResult;
            if (result == null) {
                result = new Result();
                result.code = -1;
                result.message = "download start result null";
            }

            if (!result.isSuccess()) {
                // 错误码 23 按下载完成处理
                if (result.code == 23) {
                    // finishDownload accepts state 0, so this path ends the task as successful
                    // without fetching any block.
                    return finishDownload();
                }

                failDownload(result);
                return false;
            }

            long currentBytes = getFinishedBytes();
            double progress = 0;
            if (totalSize > 0) progress = currentBytes * 100.0 / totalSize;

            if (totalSize > 0) logInfo("onDownloadStart, progress: %.1f percents...", progress);
            // State is set to 1 before the speed monitor starts, because its loop exits as soon as
            // state is not 1.
            state = 1;
            // Progress is passed as a fraction, so 40 percent becomes 0.4.
            notifyStart(progress / 100.0);

            // A minimum speed of 0 or less disables the speed check.
            if (minSpeed > 0) {
                speedMonitor = new SpeedMonitor(currentBytes);
                speedMonitor.start();
            }

            return true;
        } finally {
            lock.unlock();
        }
    }

    boolean finishDownload() {
        lock.lock();
        try {
            // State 0 is accepted for the code 23 path from startDownload.
            if (state != 0 && state != 1) return false;
            Result result = writer.finish();
            if (result == null) {
                result = new Result();
                result.code = -1;
                result.message = "writer success result null";
            }
            // The check runs only when an MD5 was requested and the writer returned an extra
            // bundle; the expected value is compared, ignoring case, with md5Of of the bundle's
            // "path" entry.
            if (result.isSuccess() && md5 != null && result.extra != null && !md5.equalsIgnoreCase(md5Of(result.extra.getString("path")))) {
                // On mismatch the written file is deleted before the task fails with code 24.
                new File(result.extra.getString("path")).delete();
                result = new Result();
                result.code = 24;
                result.message = "md5 mismatch";
            }
            if (!result.isSuccess()) {
                failDownload(result);
                return false;
            }
            state = 2;
            notifySuccess(result.extra);
            logInfo("onDownloadSuccess, total write config interval is %d...", writeInterval);
        } finally {
            lock.unlock();
        }

        return true;
    }

    void applyConfig(DownloadManager.TaskConfig c) {
        if (c != null) {
            // Must run before setTotalSize, which divides by blockSize to get the block count.
            this.blockSize = c.blockSize;
            this.maxRetry = c.maxRetry;
            this.minSpeed = c.minSpeed;
        }
    }

    boolean setTotalSize(long size) {
        if (size > 0) {
            totalSize = size;
            // Example: totalSize 2500 and blockSize 1000 give ceil(2.5) = 3 blocks. A size of 0 or
            // less leaves totalSize and blockCount as they were but still starts.
            blockCount = (long) Math.ceil(1.0 * totalSize / blockSize);
        }
        return startDownload();
    }

    boolean matches(DownloadTask task) {
        // Two tasks match when they fetch the same URL into the same writer target, as judged by
        // the writer's isSameTarget.
        return task != null
                && task.url != null && task.writer != null
                && task.url.equals(this.url) && task.writer.isSameTarget(this.writer);
    }

    boolean handleBlockResult(Block block, BlockLoader.LoadResult r) {
        boolean finished = false;
        if (state == 1 && block != null) {
            // complete only acts on a block in state 1; a failed block returns to state 0 and
            // stays queued, so acquireBlock hands it out again.
            finished = block.complete(r != null && r.isSuccess());

            // Because begin counts every attempt, maxRetry 3 lets a block be tried four times; the
            // fourth failure fails the task with the loader's code, or -2 when there is no result.
            if ((r == null || !r.isSuccess()) && block.retryCount > maxRetry) {
                // over retry count
                Result result = new Result();
                result.code = r == null ? -2 : r.code;
                result.message = r == null ? "download over retry" : r.message;
                failDownload(result);
            }
        }
        return finished;
    }

    // 0: 初始, 1: 下载中, 2: 成功, 3: 失败
    volatile int state = 0;
    private int blockSize;
    private int maxRetry;
    /**
     * B/s
     */
    private double minSpeed;

    void onBlockWritten(final Block block, boolean result) {
        // Checked once without the lock and again under it, since another thread may fail or
        // finish the task in between.
        if (state != 1) return;

        lock.lock();
        try {
            if (state != 1) return;

            // Out-of-range blocks are ignored without failing the task.
            if (block == null || block.index >= blockCount || block.index < 0) return;

            if (!result) {
                // 缓冲区写本地文件失败, 直接提示失败
                Result failure = new Result();
                failure.code = 20;
                failure.message = "writer buffer to local error, block index = " + block.index;
                failDownload(failure);
                return;
            }

            // doneIndex only moves up, so when blocks are written out of order the lower unwritten
            // ones stay tracked in inFlight.
            if (doneIndex < block.index) doneIndex = block.index;

            inFlightLock.lock();
            try {
                inFlight.remove(block.index);
            } finally {
                inFlightLock.unlock();
            }

            // Removing the block from both inFlight and the queue is what lets the completion
            // check below find them empty.
            blocks.remove(block);

            long currentBytes = getFinishedBytes();
            double percent = 0;
            if (totalSize > 0) percent = currentBytes * 100.0 / totalSize;
            if (totalSize > 0) logInfo("downloaded progress: %.1f percents...", percent);
            // Progress is saved and reported only when the percentage rises, so an unchanged value
            // causes no checkpoint or callback.
            if (percent > lastPercent) {
                Set<Long> inFlight = new HashSet<>();
                inFlightLock.lock();
                try {
                    inFlight.addAll(this.inFlight);
                } finally {
                    inFlightLock.unlock();
                }
                // The writer gets a copy, so later changes to inFlight do not alter the set it
                // received.
                writer.saveProgress(totalSize, doneIndex, blockCount, inFlight);

                long time = System.currentTimeMillis();
                double progress = 0;
                if (totalSize > 0) progress = percent;
                // Speed covers bytes finished since the last report. Example: 1,000,000 more bytes
                // over 2000 ms give 500,000 bytes per second.
                double speed = 1000.0 * (currentBytes - lastBytes) / (time - lastTime); // b/s

                lastPercent = percent;
                lastBytes = currentBytes;
                lastTime = time;

                notifyProgress(progress / 100.0, speed);
            }

            // 队列和 inFlight 都为空且最后一块已写完时结束下载
            if (blocks.isEmpty() && inFlight.isEmpty()
                    && doneIndex == blockCount -1) {
                // The lock is reentrant, so finishDownload can run here while it is still held.
                finishDownload();
            }
        } finally {
            lock.unlock();
        }
    }

    boolean failDownload(Result result) {
        lock.lock();
        try {
            // Returns false once the task has already succeeded or failed, so only the first
            // failure is reported.
            if (state != 1 && state != 0) return false;

            // State is set to 3 first so acquireBlock and onBlockWritten stop handling blocks.
            state = 3;
            long currentBytes = getFinishedBytes();
            double progress = 0;
            if (totalSize > 0) progress = currentBytes * 100.0 / totalSize;

            // The writer may replace the result; a null return is reported as code -1 with no
            // message.
            result = writer.fail(result);

            lastPercent = progress;
            lastBytes = currentBytes;
            lastTime = System.currentTimeMillis();

            notifyFail(progress / 100.0, result != null ? result.code : -1, result != null ? result.message : null);
            logDebug("onDownloadFail, errCode = %d, percent = %.1f...", result != null ? result.code : -1, progress);
        } finally {
            lock.unlock();
        }

        return true;
    }

    private DownloadTask() {}

    private static String md5Of(String path) {
        try {
            return CursorReader.readFile(new File(path));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    private void notifyStart(final double finalProgress) {
        // Each notification is posted to the task's looper, so handlers run on that thread rather
        // than the loader's; callback and listener are read when the message runs, not when it is
        // posted.
        new Handler(getLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart(DownloadTask.this, url != null ? url.toString() : null, writer.getName(), totalSize, finalProgress);
                }
                if (listener != null) {
                    listener.onDownloadStart(url != null ? url.toString() : null, writer.getName(), totalSize, finalProgress);
                }
            }
        });
    }

    private void notifyProgress(final double progress, final double speed) {
        new Handler(getLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onProgress(DownloadTask.this, url != null ? url.toString() : null, writer.getName(), totalSize, progress, speed);
                }
                if (listener != null) {
                    listener.onDownloadProgress(url != null ? url.toString() : null, writer.getName(), totalSize, progress, speed);
                }
            }
        });
    }

    private void notifySuccess(final Bundle extra) {
        new Handler(getLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(DownloadTask.this, url != null ? url.toString() : null, writer.getName(), totalSize, extra);
                    // Clearing callback and listener after the terminal call drops the task's
                    // references to them once it has ended.
                    setCallback(null);
                }
                if (listener != null) {
                    listener.onDownloadSuccess(url != null ? url.toString() : null, writer.getName(), totalSize, extra);
                    setListener(null);
                }
            }
        });
    }

    private void notifyFail(final double progress, final int errCode, final String errMessage) {
        new Handler(getLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFail(DownloadTask.this, url != null ? url.toString() : null, writer.getName(), totalSize, progress, errCode, errMessage);
                    setCallback(null);
                }
                if (listener != null) {
                    listener.onDownloadFail(url != null ? url.toString() : null, writer.getName(), totalSize, progress, errCode, errMessage);
                    setListener(null);
                }
            }
        });
    }

    public URL getUrl() {
        return url;
    }

    BufferWriter getWriter() {
        return writer;
    }

    public DownloadTask setCallback(DownloadCallback callback) {
        this.callback = callback;
        return this;
    }

    DownloadCallback getCallback() {
        return callback;
    }

    public DownloadTask setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    static class Block {
        Block(DownloadTask task, long index) {
            this.task = task;
            this.index = index;
            retryCount = 0;
            bytes = 0;
        }
        DownloadTask task;
        long index;
        int retryCount;
        volatile int bytes;
        // 0: 未下载, 1: 下载中, 2: 已完成
        int state = 0;

        /**
         * Offsets are byte positions from 0; an index outside the block range yields 0.
         */
        long getStartOffset() {
            if (task == null) return 0;
            if (index < 0 || index >= task.blockCount) return 0;
            return index * task.blockSize;
        }

        long getEndOffset() {
            if (task == null) return 0;
            if (index < 0 || index >= task.blockCount) return 0;
            // The end offset is inclusive and the last block stops at totalSize - 1. Example:
            // totalSize 2500, blockSize 1000: block 1 spans 1000..1999, block 2 spans 2000..2499.
            return index < task.blockCount - 1 ?
                    task.blockSize * (index + 1) - 1 : task.totalSize - 1;
        }

        boolean begin() {
            // Only a waiting block can begin, so a block already downloading or done is not handed
            // out twice.
            if (state != 0) return false;
            state = 1;
            retryCount += 1;
            return true;
        }

        boolean complete(boolean success) {
            // Returns false for a block not downloading, which handleBlockResult passes on as not
            // finished.
            if (state != 1) return false;
            if (success) {
                state = 2;
            } else {
                state = 0;
            }
            return true;
        }
    }

    /**
     * Watches download speed while the task runs and fails it with code -2 when all of the last 10
     * samples are below minSpeed.
     */
    private class SpeedMonitor extends Thread {
        private Queue<Double> speedSamples;
        private long lastBytes;

        private SpeedMonitor(long lastBytes) {
            this.lastBytes = lastBytes;
            speedSamples = new LinkedBlockingQueue<>(10);
        }

        @Override
        public void run() {
            while (!isInterrupted() && state == 1) {
                try {
                    synchronized (this) {
                        // The 500 ms wait timeout spaces the samples about half a second apart.
                        wait(500);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (state != 1) return;
                long currentBytes = getCurrentBytes();
                // Dividing by 0.5 turns the half-second delta into bytes per second. Example:
                // 20,000 new bytes give 40,000 B/s.
                double speed = (currentBytes - lastBytes) / 0.5f;
                // Keeps at most 10 samples, about the last five seconds.
                while (speedSamples.size() >= 10) {
                    speedSamples.poll();
                }
                speedSamples.offer(speed);
                // No verdict is made until 10 samples exist, so low speed cannot fail the task in
                // its first five seconds or so.
                if (speedSamples.size() == 10) {
                    boolean totalLow = true;
                    for (double d : speedSamples) {
                        if (d >= minSpeed) {
                            totalLow = false;
                            break;
                        }
                    }
                    if (totalLow) {
                        Result result = new Result();
                        result.code = -2;
                        result.message = "download speed too low";
                        failDownload(result);
                    }
                }
                // This lastBytes is the monitor's own field, separate from the task's progress
                // counter.
                lastBytes = currentBytes;
            }
        }
    }
}
