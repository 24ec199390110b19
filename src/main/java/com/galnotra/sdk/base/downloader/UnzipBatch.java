/*
 * Groups UnzipTask items into a batch with two listener styles, an identifier and a finished flag.
 * Each item is appended with two flags, abort-after-fail and execute-serial;
 * shouldItemAbortAfterFailAt and shouldExecuteSerialAt read positions 0 and 1 of getArgsAt and
 * default to true. cancelFromIndex sets the finished flag and disables the remaining tasks, and
 * getTotalLength sums their source lengths.
 */
package com.galnotra.sdk.base.downloader;

/**
 * 
 * @hide
 */
public class UnzipBatch extends Batch<UnzipTask> {
    private String identifier;
    Listener mListener;
    Listener2 mListener2;

    public interface Listener {
        void onUnzipFinished(int index, int total, boolean unzipResult, int errorCode, String errorReason);

        void onUnzipProgress(int index, int total, double progress, String currentItemZipPath, String currentItem);
    }

    public interface Listener2 {
        void onUnzipFinished(UnzipBatch batch, int index, int total, boolean unzipResult, int errorCode,
                String errorReason);

        void onUnzipProgress(UnzipBatch batch, int index, int total, double progress, String currentItemZipPath,
                 String currentItem);
    }

    /**
     * 解压缩工作结束或被取消时置为 true
     */
    volatile boolean bFinished;
    long mUnzipedLength;

    public void appendItem(UnzipTask b) {
        // Both flags default to true: stop after a failure and run serially.
        appendItem(b, true, true);
    }

    public void appendItem(UnzipTask b, boolean abortAfterFail, boolean executeSerial) {
        super.appendItem(b, abortAfterFail, executeSerial);
    }

    public boolean shouldItemAbortAfterFailAt(int index) {
        Object[] objects = getArgsAt(index);
        // A missing argument or one that is not a Boolean falls back to true.
        if (objects != null && objects.length > 0) {
            Object obj = objects[0];
            if (obj instanceof Boolean) {
                return (Boolean) obj;
            }
        }

        return true;
    }

    public boolean shouldExecuteSerialAt(int index) {
        Object[] objects = getArgsAt(index);
        if (objects != null && objects.length > 1) {
            Object obj = objects[1];
            if (obj instanceof Boolean) {
                return (Boolean) obj;
            }
        }

        return true;
    }

    /**
     * 取消从 index 开始（含）之后的所有 task
     */
    public void cancelFromIndex(int index) {
        // The batch is marked finished even when the index is out of range and no task is changed.
        bFinished = true;
        int count = getItemCount();
        if (index >= count || index < 0) {
            return;
        }

        // Disables each task from index to the end, e.g. with 5 items and index 2, tasks 2, 3 and
        // 4 are marked unavailable.
        while (index < count) {
            UnzipTask unzipTask = getItemAt(index);
            if (unzipTask != null)
                unzipTask.setAvaiable(false);
            index++;
        }
    }

    public long getTotalLength() {
        int count = getItemCount();
        long totalLength = 0;
        // Null items are skipped, so they add nothing to the total.
        for (int i = 0; i < count; ++i) {
            UnzipTask unzipTask = getItemAt(i);
            if (unzipTask != null) {
                totalLength += unzipTask.getSourceLength();
            }
        }

        return totalLength;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setListener2(Listener2 listener2) {
        mListener2 = listener2;
    }
}
