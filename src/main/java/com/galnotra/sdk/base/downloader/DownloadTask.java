/*
 * Splits one remote resource into fixed-size blocks, hands them out to download workers one at a
 * time, tracks which blocks are written, and reports start, progress, success and failure to
 * listeners on a Looper thread. The Builder fixes the URL, target, listeners and writer;
 * applyManagerConfig then sets block size and retry limits, and setInitInfo computes the block
 * count from the remote length and calls onDownloadStart, which restores resume state from the
 * writer and moves the task to downloading. getNextValidBlock hands out blocks,
 * finishDownloadBlock records each transfer result, and updateBlockFlag records each write,
 * advancing progress and completing the task. mBlockLock guards state and the block queue,
 * workingIndexSetLock separately guards the in-flight index set, and an optional SpeedInspector
 * thread fails the task when speed stays too low.
 */
package com.galnotra.sdk.base.downloader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadTask {
    private static final String TAG = "DownloadTask";

    /**
     * Task lifecycle; onDownloadSuccess and onDownloadFail act only from NEW or DOWNLOADING, so
     * SUCCEESS and FAIL are final and the first terminal outcome wins.
     */
    static final int STATE_NEW                          = 0;
    static final int STATE_DOWNLOADING                  = 1;
    static final int STATE_DOWNLOAD_SUCCEESS            = 2;
    static final int STATE_DOWNLOAD_FAIL                = 3;

    static final String POST_FIX_CFG = ".cfg";

    static final String POST_FIX_TMP = ".tmp";

    /**
     * Guards state, blockQueue and the progress fields; being reentrant lets onDownloadFail and
     * onDownloadSuccess run from methods that already hold it.
     */
    private final Lock mBlockLock = new ReentrantLock();

    /**
     * Blocks not yet confirmed written: NEW ones waiting for a retry or resumed from a gap, plus
     * DOWNLOADING and DOWNLOADED ones until updateBlockFlag removes them on a successful write.
     */
    private Queue<Block>                blockQueue;
    /**
     * Indexes handed out but not yet written, plus resumed gaps below maxDownloadedIndex; the size
     * estimates subtract these from the written range.
     */
    private Set<Long>                   workingIndexSet;

    private final Lock                  workingIndexSetLock = new ReentrantLock();
    private URL                         url;
    private Looper                      callbackLooper;
    private String                      identifier;
    private int                         maxBlockSize;
    private int                         maxDownloadRetryCount;
    private double                      minDownloadSpeed;

    private long totalLength        = 0;
    /**
     * Highest block index written so far, -1 when none; lower indexes can still be missing while
     * they sit in workingIndexSet.
     */
    private long maxDownloadedIndex = -1;
    private long totolBlockCount    = 0;
    private long writeConfigInterval = 0;

    /**
     * Last reported values; progress is only reported when the percent rises, and speed is
     * measured between reports.
     */
    private double lastNotifiedPercent = 0;
    private long lastNotifiedDownloadSize = 0;
    private long lastNotifiedTimeStamp = 0;

    private SpeedInspector  speedInspector;
    private BufferWriter    writer;

    /**
     * Volatile so SpeedInspector and the unlocked checks in finishDownloadBlock and
     * updateBlockFlag read the latest value.
     */
    volatile int state = STATE_NEW;

    Config config;

    /**
     * Volatile because the callback Runnables read and clear these on the callback Looper while
     * other threads may set them.
     */
    private volatile Listener listener;
    private volatile Listener2 listener2;


    /**
     * Only the Builder creates tasks; the timestamp gives a speed baseline before onDownloadStart
     * resets it.
     */
    private DownloadTask() {
        blockQueue          = new LinkedBlockingQueue<>();
        workingIndexSet     = new HashSet<>();
        lastNotifiedTimeStamp = System.currentTimeMillis();
        config = new Config();
    }

    private Looper getCallbackLooper() {
        return callbackLooper != null ? callbackLooper : Looper.getMainLooper();
    }

    /**
     * Must run before setInitInfo, since maxBlockSize feeds the block count there; a null config
     * leaves the limits at zero.
     */
    void applyManagerConfig(DownloadManager.Config config) {
        if (config != null) {
            maxBlockSize            = config.maxBlockSize;
            maxDownloadRetryCount   = config.maxBlockRetryCount;
            minDownloadSpeed        = config.minDownloadSpeed;
        }
    }

    /**
     * Example: totalLength 10,500,000 and maxBlockSize 1,048,576 give ceil(10.01) = 11 blocks, the
     * last one 14,240 bytes; a non-positive length leaves length and block count at 0, so
     * getNextValidBlock hands out nothing.
     */
    boolean setInitInfo(long totalLength) {
        if (totalLength > 0) {
            this.totalLength        = totalLength;
            this.totolBlockCount    = (long)Math.ceil(totalLength * 1.0 / this.maxBlockSize);
        }

        return onDownloadStart();
    }
    /**
     * Taking the lock keeps this write from landing in the middle of a locked read-check-act
     * sequence.
     */
    void setState(int state) {
        mBlockLock.lock();

        try {
            this.state = state;
        } finally {
            mBlockLock.unlock();
        }
    }
    /**
     * Two tasks match when they share the URL and the writer reports the same destination through
     * isSameWriter.
     */
    boolean isSameTask(DownloadTask task) {
        if (task != null && task.url != null && task.writer != null &&
                task.url.equals(this.url) &&
                task.writer.isSameWriter(this.writer)) {
            return true;
        }

        return false;
    }

    /**
     * Returns null unless the task is downloading or when every block has been handed out.
     * Example: a queue of block 3 (DOWNLOADING) and block 5 (NEW) returns block 5; a queue holding
     * only block 3 with maxDownloadedIndex 4 creates and queues block 5 if totolBlockCount exceeds
     * 5.
     */
    Block getNextValidBlock() {
        mBlockLock.lock();

        try {
            if (state != STATE_DOWNLOADING) {
                return null;
            }

            Block block = null;
            // 1. 优先从queue里拿到第一个状态为NEW的block，同时记录queue中的最大序号
            long maxIndex = -1;
            Iterator<Block> it = blockQueue.iterator();
            while(it.hasNext()) {
                Block e = it.next();
                if (e == null) {
                    continue;
                }
                if (maxIndex < e.index) {
                    maxIndex = e.index;
                }
                if (e.state == Block.STATE_NEW) {
                    block = e;
                    break;
                }
            }

            // 2. 如果其中所有的Block都处于downloading/downloaded状态
            if (block == null) {
                //2.1 拿到已下载的最大序号，维护到queue中
                maxIndex = Math.max(maxIndex, maxDownloadedIndex);
                // The highest queued or written index plus one is the next block never fetched;
                // stopping at totolBlockCount - 1 keeps indexes inside the file.
                if (maxIndex < (totolBlockCount - 1)) {
                    block = new Block(this, maxIndex + 1);
                    blockQueue.offer(block);
                }
            }

            if (block != null) {
                // startDownload moves the block to DOWNLOADING and counts the attempt; the index
                // is recorded as in flight so size estimates and the completion check see it.
                block.startDownload();

                workingIndexSetLock.lock();
                try {
                    workingIndexSet.add(block.index);
                } finally {
                    workingIndexSetLock.unlock();
                }
            }

            return block;
        } finally {
            mBlockLock.unlock();
        }
    }

    /**
     * Runs without mBlockLock. A failed transfer resets the block to NEW, so getNextValidBlock
     * picks it again from the queue; with maxDownloadRetryCount 3, the failure of the fourth
     * attempt (downloadTryCount 4) fails the task, with errCode -2 when no result was given.
     */
    boolean finishDownloadBlock(Block block, HttpDownloader.Result result) {
        if (state != STATE_DOWNLOADING || block == null) {
            return false;
        }

        boolean success = result != null && result.isSuccess();

        // The return value only says whether the block was DOWNLOADING; the retry check below
        // still runs when it was not.
        boolean ret = block.finishDownload(success);

        if (!success && block.downloadTryCount > maxDownloadRetryCount) {
            Error error = new Error();
            error.errCode = result == null ? -2 : result.errCode;
            error.errMsg = result == null ? "download over retry" : result.errMsg;
            onDownloadFail(error);
        }

        return ret;
    }

    /**
     * Records whether a block's write succeeded; a failed write fails the whole task with errCode
     * 20 instead of retrying.
     */
    void updateBlockFlag(Block block, boolean success) {
        if (state != STATE_DOWNLOADING) {
            return;
        }

        // The state is checked again under the lock because the task may have ended between the
        // quick check above and acquiring it.
        mBlockLock.lock();

        try {
            if (state != STATE_DOWNLOADING || block == null ||
                    block.index >= totolBlockCount || block.index < 0) {
                return;
            }

            if (success) {
                if (maxDownloadedIndex < block.index) {
                    maxDownloadedIndex = block.index;
                }

                workingIndexSetLock.lock();
                try {
                    workingIndexSet.remove(block.index);
                } finally {
                    workingIndexSetLock.unlock();
                }
                // Removal goes by object identity, since Block does not override equals.
                blockQueue.remove(block);
                // 更新进度并且通知调用方
                long downloadedSize = getDwnloadedSize();
                double percent = totalLength > 0 ? downloadedSize  * 100.0/ totalLength : 0;
                if (totalLength > 0) {
                    LOGD("downloaded progress: %.1f percents...", percent);
                }

                // Example for the speed below: 2,097,152 more bytes over 500 ms gives 4,194,304
                // bytes per second; the writer also gets a copy of the in-flight indexes so it
                // never iterates the live set.
                if (percent > lastNotifiedPercent) {
                    Set<Long> workingIndexes;
                    workingIndexes = new HashSet<>();
                    workingIndexSetLock.lock();
                    try {
                        workingIndexes.addAll(workingIndexSet);
                    } finally {
                        workingIndexSetLock.unlock();
                    }
                    this.writer.onDownloadUpdate(totalLength, maxDownloadedIndex, totolBlockCount, workingIndexes);

                    long now = System.currentTimeMillis();
                    long elapsed = now - lastNotifiedTimeStamp;

                    // With zero elapsed time the report is skipped and the last values stay, so
                    // the next report measures over the longer span.
                    if (elapsed > 0) {
                        double downloadSpeed = (downloadedSize - lastNotifiedDownloadSize) * 1000.0 /
                                        elapsed;
                        lastNotifiedPercent = percent;
                        lastNotifiedDownloadSize = downloadedSize;
                        lastNotifiedTimeStamp = now;

                        notifyDownloadProgress(percent / 100.0, downloadSpeed);
                    }
                }

                // Complete only when nothing waits, nothing is in flight and the last block index
                // has been written; any earlier gap keeps its index in workingIndexSet.
                if (blockQueue.isEmpty() &&
                        workingIndexSet.isEmpty() &&
                        maxDownloadedIndex == totolBlockCount -1) {

                    onDownloadSuccess();
                }

            } else {

                Error error = new Error();
                error.errCode = 20;
                error.errMsg = "writer buffer to local error, block index = " + block.index;
                onDownloadFail(error);
            }
        } finally {
            mBlockLock.unlock();
        }
    }

    /**
     * Estimates in whole blocks. Once the last block is written, each in-flight block subtracts
     * one full block from totalLength: with totalLength 10,500,000, blocks of 1,048,576 and one in
     * flight, the result is 9,451,424.
     */
    private long getDwnloadedSize() {
        if (maxDownloadedIndex == totolBlockCount - 1) {
            int workingCount;
            workingIndexSetLock.lock();
            try {
                workingCount = workingIndexSet.size();
            } finally {
                workingIndexSetLock.unlock();
            }
            return totalLength - workingCount * maxBlockSize;
        }

        return getDownloadedBlockCount() * maxBlockSize;
    }

    /**
     * Adds the bytes already received by blocks still downloading, giving SpeedInspector a finer
     * figure than whole blocks.
     */
    private long getAccurateDwnloadedSize() {
        // 已完成的块
        long finishedSize = getDwnloadedSize();

        mBlockLock.lock();

        try {
            // 拿到waiting的块，然后再遍历一下blockqueue中是STATE_DOWNLOADING state的，这些块都是downloading
            for (Block block : blockQueue) {
                if (block != null && block.state == Block.STATE_DOWNLOADING) {
                    finishedSize += block.downloadedLength;
                }
            }
        } finally {
            mBlockLock.unlock();
        }

        return finishedSize;
    }

    // 已下载的块个数
    private long getDownloadedBlockCount() {
        // Copying under the lock lets the counting loop run without holding it.
        Set<Long> workingIndexSetCopy = new HashSet<>();
        workingIndexSetLock.lock();
        try {
            workingIndexSetCopy.addAll(workingIndexSet);
        } finally {
            workingIndexSetLock.unlock();
        }

        int cnt = 0;
        for (Long index : workingIndexSetCopy) {
            if (index < maxDownloadedIndex) {
                cnt++;
            }
        }

        // Example: maxDownloadedIndex 4 and in-flight indexes {2, 6} count one gap below 4, giving
        // 5 - 1 = 4 blocks; with maxDownloadedIndex -1 the result is 0.
        return (maxDownloadedIndex + 1) - cnt;
    }

    /**
     * Runs once, from NEW; a null URL fails with errCode 3. The writer callback restores resume
     * state: maxDownloadedIndex and the recorded in-flight indexes inside [0, maxDownloadedIndex),
     * each re-queued once as a NEW block so getNextValidBlock fetches these gaps first, while
     * other indexes are dropped.
     */
    boolean onDownloadStart() {
        mBlockLock.lock();

        try {
            if (state != STATE_NEW) {
                return false;
            }

            if (url == null) {

                Error error = new Error();
                error.errCode = 3;
                error.errMsg = "url can't be null";
                onDownloadFail(error);
                return false;
            }

            Error error = writer.onDownloadStart(totalLength, totolBlockCount, maxBlockSize, new BufferWriter.WriterInitListener() {
                @Override
                public void onWriterInit(long maxDowndloadedIndex, Set<Long> workingIndexes) {
                    DownloadTask.this.maxDownloadedIndex = maxDowndloadedIndex;
                    if (workingIndexes != null && !workingIndexes.isEmpty()) {
                        for (Long index : workingIndexes) {
                            if (index >= 0 && index < DownloadTask.this.maxDownloadedIndex) {
                                boolean added;
                                DownloadTask.this.workingIndexSetLock.lock();
                                try {
                                    added = DownloadTask.this.workingIndexSet.add(index);
                                } finally {
                                    DownloadTask.this.workingIndexSetLock.unlock();
                                }
                                if (added) {
                                    DownloadTask.this.blockQueue.add(new Block(DownloadTask.this, index));
                                }
                            }
                        }
                    }
                }
            });

            if (error == null) {
                error = new Error();
                error.errCode = -1;
                error.errMsg = "download start result null";
            }

            if (!error.isSuccess()) {
                // Writer code 23 is treated as already complete; the state is still NEW, which
                // onDownloadSuccess accepts.
                if (error.errCode == 23) {
                    return onDownloadSuccess();
                }
                onDownloadFail(error);
                return false;
            }

            long downloadedSize = getDwnloadedSize();
            double percent = totalLength > 0 ? downloadedSize  * 100.0/ totalLength : 0;
            if (totalLength > 0) {
                LOGD("onDownloadStart, progress: %.1f percents...", percent);
            }
            lastNotifiedDownloadSize = downloadedSize;
            lastNotifiedTimeStamp = System.currentTimeMillis();

            // The state must be DOWNLOADING before SpeedInspector starts, because its loop ends as
            // soon as the state is anything else.
            state = STATE_DOWNLOADING;

            notifyDownloadStart(percent / 100.0);

            // The speed check runs only when a positive minimum speed is configured, starting from
            // the size already on disk.
            if (this.minDownloadSpeed > 0) {
                speedInspector = new SpeedInspector(downloadedSize);
                speedInspector.start();
            }

        } finally {
            mBlockLock.unlock();
        }

        return true;
    }

    /**
     * Also accepts NEW for the already-complete path from onDownloadStart; a writer error or null
     * result turns success into failure.
     */
    boolean onDownloadSuccess() {
        mBlockLock.lock();

        try {
            if (state != STATE_DOWNLOADING && state != STATE_NEW) {
                return false;
            }

            Error error = writer.onDownloadSuccess();

            if (error == null) {
                error = new Error();
                error.errCode = -1;
                error.errMsg = "writer success result null";
            }

            if (!error.isSuccess()) {
                onDownloadFail(error);
                return false;
            }

            state = STATE_DOWNLOAD_SUCCEESS;

            notifyDownloadSuccess(error.extra);
            LOGD("onDownloadSuccess, total write config interval is %d...", writeConfigInterval);

        } finally {
            mBlockLock.unlock();
        }
        return true;
    }

    /**
     * Only the first failure takes effect; later calls return false. Listeners get the writer's
     * error code and message rather than the incoming error's, with -1 and a null message when the
     * writer returns null.
     */
    boolean onDownloadFail(Error error) {
        mBlockLock.lock();

        try {

            if (state != STATE_DOWNLOADING && state != STATE_NEW) {
                return false;
            }

            state = STATE_DOWNLOAD_FAIL;

            // 更新进度
            long downloadedSize = getDwnloadedSize();
            double percent = totalLength > 0 ? downloadedSize  * 100.0/ totalLength : 0;

            Error writerError = writer.onDownloadFail(error);

            lastNotifiedPercent = percent;
            lastNotifiedDownloadSize = downloadedSize;
            lastNotifiedTimeStamp = System.currentTimeMillis();

            notifyDownloadFail(percent / 100.0, writerError == null ? -1 : writerError.errCode,
                    writerError == null ? null : writerError.errMsg);

            LOGRE("onDownloadFail, errCode = %d, percent = %.1f...", (writerError != null ? writerError.errCode : -1), percent);

        } finally {
            mBlockLock.unlock();
        }

        return true;
    }

    /**
     * Each notification posts a Runnable to the callback Looper through a new Handler; listener2
     * is called before listener, and fields such as url are read when the Runnable runs.
     */
    private void notifyDownloadStart(final double percent) {

        new Handler(getCallbackLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener2 != null) {
                    listener2.onDownloadStart(DownloadTask.this,
                                    DownloadTask.this.url != null ? DownloadTask.this.url.toString() : null,
                                    DownloadTask.this.writer.getTargetPath(),
                                    DownloadTask.this.totalLength,
                                    percent);
                }

                if (listener != null) {
                    listener.onDownloadStart(DownloadTask.this.url != null ? DownloadTask.this.url.toString() : null,
                                    DownloadTask.this.writer.getTargetPath(),
                                    DownloadTask.this.totalLength,
                                    percent);
                }
            }
        });
    }

    private void notifyDownloadProgress(final double percent, final double speed) {

        new Handler(getCallbackLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener2 != null) {
                    listener2.onDownloadProgress(DownloadTask.this,
                                    DownloadTask.this.url != null ? DownloadTask.this.url.toString() : null,
                                    DownloadTask.this.writer.getTargetPath(),
                                    DownloadTask.this.totalLength,
                                    percent,
                                    speed);
                }

                if (listener != null) {
                    listener.onDownloadProgress(DownloadTask.this.url != null ? DownloadTask.this.url.toString() : null,
                                    DownloadTask.this.writer.getTargetPath(),
                                    DownloadTask.this.totalLength,
                                    percent,
                                    speed);
                }
            }
        });
    }

    private void notifyDownloadSuccess(final Bundle extra) {

        new Handler(getCallbackLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener2 != null) {
                    listener2.onDownloadSuccess(DownloadTask.this,
                                    DownloadTask.this.url != null ? DownloadTask.this.url.toString() : null,
                                    DownloadTask.this.writer.getTargetPath(),
                                    DownloadTask.this.totalLength,
                                    extra);

                    // Listeners are cleared after a terminal callback, so no later notification
                    // reaches them.
                    setListener2(null);
                }

                if (listener != null) {
                    listener.onDownloadSuccess(DownloadTask.this.url != null ? DownloadTask.this.url.toString() : null,
                                    DownloadTask.this.writer.getTargetPath(),
                                    DownloadTask.this.totalLength,
                                    extra);
                    setListener(null);
                }
            }
        });
    }

    private void notifyDownloadFail(final double percent, final int errArr, final String errMsgArr) {

        new Handler(getCallbackLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener2 != null) {
                    listener2.onDownloadFail(DownloadTask.this,
                                    DownloadTask.this.url != null ? DownloadTask.this.url.toString() : null,
                                    DownloadTask.this.writer.getTargetPath(),
                                    DownloadTask.this.totalLength,
                                    percent,
                                    errArr,
                                    errMsgArr);
                    setListener2(null);
                }

                if (listener != null) {
                    listener.onDownloadFail(DownloadTask.this.url != null ? DownloadTask.this.url.toString() : null,
                                    DownloadTask.this.writer.getTargetPath(),
                                    DownloadTask.this.totalLength,
                                    percent,
                                    errArr,
                                    errMsgArr);
                    setListener(null);
                }
            }
        });
    }

    private static void LOGD(String fmt, Object... args) {
        Logger.d(TAG, String.format(fmt, args));
    }

    private static void LOGRE(String fmt, Object... args) {
        Logger.re(TAG, String.format(fmt, args));
    }

    /**
     * One byte range of the resource: startDownload moves it from NEW to DOWNLOADING, and
     * finishDownload moves it to DOWNLOADED or back to NEW.
     */
    static class Block {
        static final int STATE_NEW          = 0;
        static final int STATE_DOWNLOADING  = 1;
        static final int STATE_DOWNLOADED   = 2;

        long                index;
        int                 state;
        /**
         * Volatile because getAccurateDwnloadedSize reads it from the SpeedInspector thread.
         */
        volatile int        downloadedLength;
        int                 downloadTryCount;
        DownloadTask  task;

        Block(DownloadTask task, long index) {
            this.state = STATE_NEW;
            this.task = task;
            this.index = index;
            downloadTryCount = 0;
            downloadedLength = 0;
        }

        /**
         * Returns 0 for a missing task or an index outside the file; index is long, so the product
         * is computed in long. Example: block 2 with blocks of 1,048,576 starts at 2,097,152.
         */
        long getRangeStart() {
            if (task == null) {
                return 0;
            }
            if (index < 0 || index >= task.totolBlockCount) {
                return 0;
            }

            return index * task.maxBlockSize;
        }

        /**
         * Inclusive end, one below the next block's start or below totalLength for the last block:
         * block 2 ends at 3,145,727, and block 10 of a 10,500,000-byte file ends at 10,499,999.
         */
        long getRangeEnd() {
            if (task == null) {
                return 0;
            }
            if (index < 0 || index >= task.totolBlockCount) {
                return 0;
            }

            long ret = index < task.totolBlockCount - 1 ?
                    (index + 1) * task.maxBlockSize :
                    task.totalLength;

            return ret - 1;
        }

        /**
         * Returns false unless the block is DOWNLOADING; failure makes the block eligible again.
         */
        boolean finishDownload(boolean success) {
            if (state != STATE_DOWNLOADING) {
                return false;
            }
            state = success ? STATE_DOWNLOADED : STATE_NEW;
            return true;
        }

        boolean startDownload() {
            if (state != STATE_NEW) {
                return false;
            }

            state = STATE_DOWNLOADING;
            // Counted at each start, so finishDownloadBlock compares attempts made with
            // maxDownloadRetryCount.
            downloadTryCount++;
            return true;
        }
    }

    /**
     * Result of writer and task steps; errCode 0 means success, and extra is passed to success
     * listeners.
     */
    final static class Error {
        int     errCode;
        String  errMsg;
        Bundle  extra;

        static Error newSuccessResult() {
            Error result = new Error();
            result.errCode = 0;
            return result;
        }

        boolean isSuccess() {
            return this.errCode == 0;
        }
    }

    /**
     * Per-task options carrying allowUseMobile; apply copies from another Config and ignores null,
     * and checkValid accepts any value.
     */
    static final public class Config implements Serializable {
        private boolean allowUseMobile = false;


        public boolean isAllowUseMobile() {
            return allowUseMobile;
        }

        public Config setAllowUseMobile(boolean allowUseMobile) {
            this.allowUseMobile = allowUseMobile;
            return this;
        }

        public void apply(Config config) {
            if (config != null) {
                this.allowUseMobile = config.allowUseMobile;
            }
        }

        public boolean checkValid() {
            return true;
        }
    }

    /**
     * Collects task settings; build does not call checkValid, and a task built without a URL fails
     * in onDownloadStart with errCode 3.
     */
    public static final class Builder implements AbstractBuilder<DownloadTask>, Serializable {
        private URL         url             = null;
        private File        target          = null;
        private String      md5             = null;
        private Config      config;
        private Listener    listener;
        private Listener2   listener2;
        private Looper      callbackLooper;
        private String      identifier;

        public Builder() {
            listener = null;
            config = new Config();
        }

        public Builder setURL(String stringURL) {
            try {
                // A malformed URL is only printed, leaving url unchanged, so checkValid reports
                // false if no URL was set before.
                this.url = new URL(stringURL);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Builder setTargetFile(String targetFilePath) {
            this.target = new File(targetFilePath);
            return this;
        }

        /**
         * A null child leaves the target unchanged.
         */
        public Builder setTargetFile(String parent, String child) {
            if (child != null) {
                this.target = new File(parent, child);
            }
            return this;
        }

        public Builder applyConfig(Config config) {
            if (config != null) {
                this.config.apply(config);
            }
            return this;
        }

        public boolean checkValid() {
            return url != null && config.checkValid();
        }

        @Override
        public DownloadTask build() {
            DownloadTask task   = new DownloadTask();
            task.url = url;
            task.identifier = identifier;
            task.listener = listener;
            task.listener2 = listener2;
            // A target file selects a RandomAccessFileWriter; without one the task writes through
            // a ByteOutputWriter, and both get the optional md5.
            if (target != null) {
                task.writer = new RandomAccessFileWriter(this.target, this.md5);
            } else {
                task.writer = new ByteOutputWriter(this.md5);
            }

            if (callbackLooper != null) {
                task.callbackLooper = callbackLooper;
            } else {
                task.callbackLooper = Looper.getMainLooper();
            }

            // The option values are copied, so changing the builder's Config later does not affect
            // the built task.
            task.config.apply(config);

            return task;
        }

        public Builder setCallbackLooper(Looper callbackLooper) {
            this.callbackLooper = callbackLooper;
            return this;
        }

        public Builder setIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setListener2(Listener2 listener2) {
            this.listener2 = listener2;
            return this;
        }

        public Builder setMD5(String md5) {
            this.md5 = md5;
            return this;
        }

    }

    public String getIdentifier() {
        return identifier;
    }

    Listener2 getListener2() {
        return listener2;
    }

    Listener getListener() {
        return listener;
    }

    /**
     * Same events as Listener plus the task; percent is a fraction from 0 to 1 and speed is bytes
     * per second measured between progress reports.
     */
    public interface Listener2 {

        void onDownloadStart(DownloadTask task, String url, String path, long total, double percent);

        void onDownloadProgress(DownloadTask task, String url, String path, long total, double percent, double speed);

        void onDownloadSuccess(DownloadTask task, String url, String path, long total, Bundle extra);

        void onDownloadFail(DownloadTask task, String url, String path, long total, double percent, int errCode, String errMsg);
    }

    public interface Listener {

        void onDownloadStart(String url, String path, long total, double percent);

        void onDownloadProgress(String url, String path, long total, double percent, double speed);

        void onDownloadSuccess(String url, String path, long total, Bundle extra);

        void onDownloadFail(String url, String path, long total, double percent, int errCode, String errMsg);
    }

    public interface QuerySizeListener {

        void onQuerySuccess(long size);

        void onQueryFail(int errCode, String errMsg);
    }

    /**
     * Can be replaced while running; a terminal callback clears it after use.
     */
    public DownloadTask setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public DownloadTask setListener2(Listener2 listener2) {
        this.listener2 = listener2;
        return this;
    }

    public URL getUrl() {
        return this.url;
    }

    BufferWriter getWriter() {
        return this.writer;
    }

    /**
     * Every 500 ms samples the downloaded bytes, including partial blocks, and takes the change
     * divided by 0.5 s as the speed. It keeps the last 10 samples and fails the task with errCode
     * -2 when all 10 are below minDownloadSpeed, about 5 seconds of low speed; a single sample at
     * or above the minimum prevents failure.
     */
    private class SpeedInspector extends Thread {
        private static final long CALC_TIME_INTERVAL = 500L;
        private static final int SPEED_QUEUE_SIZE = 10;
        private long lastDownloadedSize;
        private Queue<Double> speedQueue;

        private SpeedInspector(long initDownloadedSize) {
            lastDownloadedSize = initDownloadedSize;
            speedQueue = new LinkedBlockingQueue<>(SPEED_QUEUE_SIZE);
        }

        @Override
        public void run() {
            while(!isInterrupted() && state == DownloadTask.STATE_DOWNLOADING) {
                try {
                    synchronized (this) {
                        wait(CALC_TIME_INTERVAL);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The task may have ended during the wait, so sampling stops before touching
                // progress.
                if (state != DownloadTask.STATE_DOWNLOADING) {
                    break;
                }
                long now = getAccurateDwnloadedSize();
                double speed = (now - lastDownloadedSize) / (CALC_TIME_INTERVAL / (float)1000);
                // 最多取CALC_TIME_INTERVAL * SPEED_QUEUE_SIZE时间内最快的下载速度
                while (speedQueue.size() >= SPEED_QUEUE_SIZE) {
                    // The queue is bounded at SPEED_QUEUE_SIZE, so without room the offer below
                    // would drop the new sample.
                    speedQueue.poll();
                }
                speedQueue.offer(speed);

                // No judgement until 10 samples exist, so the first few seconds never fail.
                if (speedQueue.size() == SPEED_QUEUE_SIZE) {
                    boolean tooLow = true;
                    Iterator<Double> it = speedQueue.iterator();
                    while(it.hasNext()) {
                        if (it.next() >= minDownloadSpeed) {
                            tooLow = false;
                            break;
                        }
                    }
                    if (tooLow) {
                        Error error = new Error();
                        error.errCode = -2;
                        error.errMsg = "download speed too low";
                        onDownloadFail(error);
                    }
                }

                lastDownloadedSize = now;
            }
        }
    }
}
