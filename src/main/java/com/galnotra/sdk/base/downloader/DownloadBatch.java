/*
 * A batch of download tasks in append order, where each task carries a flag saying whether its
 * failure should abort the rest. Two listener styles report events by batch and task index, the
 * second also passing the batch itself. Downloaded byte arrays can be kept per task index in
 * mBufferMap, and bFinished is volatile so a cancel made on one thread is seen by others.
 */
package com.galnotra.sdk.base.downloader;

import java.util.HashMap;
import java.util.Map;

public class DownloadBatch extends Batch<DownloadTask> {

    long mDownloadedLength;
    Listener mListener;
    Listener2 mListener2;
    volatile boolean bFinished;

    private String identifier;

    final Map<Integer, byte[]> mBufferMap = new HashMap<Integer, byte[]>();

    public void appendItem(DownloadTask item) {
        // Tasks appended without a flag default to aborting the batch after a failure.
        appendItem(item, true);
    }

    public void appendItem(DownloadTask item, boolean abortAfterFail) {
        super.appendItem(item, abortAfterFail);
    }

    public boolean shouldItemAbortAfterFailAt(int index) {
        // The flag is the first stored argument; when it is missing or not a Boolean, as for an
        // out-of-range index, this falls back to true.
        Object[] args = getArgsAt(index);
        if (args != null && args.length > 0 && args[0] instanceof Boolean) {
            return (Boolean) args[0];
        }
        return true;
    }

    public byte[] getBufferAt(int index) {
        return mBufferMap.get(index);
    }

    /**
     * 取消某个任务后面的所有任务（包括该任务自身）
     */
    public void cancelFromIndex(int from) {
        // The batch is marked finished even when from is out of range, in which case no task
        // changes; otherwise each task from that index to the end is set to state 3.
        bFinished = true;
        int itemCount = getItemCount();
        if (from < itemCount && from >= 0) {
            for (int i = from; i < itemCount; ++i) {
                DownloadTask task = getItemAt(i);
                if (task != null) {
                    task.setState(3);
                }
            }
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public interface Listener {
        void onDownloadStart(int batchIndex, int taskIndex, long dlTotal);
        void onDownloadProgress(int batchIndex, int taskIndex, long dlLen,
                                long dlTotal, double downloadSpeed, String downloadSpeedStr, String percentStr);
        void onDownloadSuccess(int batchIndex, int taskIndex, long dlLen);
        void onDownloadFail(int batchIndex, int taskIndex, long dlLen, int errCode, String errMsg);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }


    public interface Listener2 {
        void onDownloadStart(DownloadBatch batch, int batchIndex, int taskIndex, long dlTotal);
        void onDownloadProgress(DownloadBatch batch, int batchIndex, int taskIndex, long dlLen,
                                long dlTotal, double downloadSpeed, String downloadSpeedStr, String percentStr);
        void onDownloadSuccess(DownloadBatch batch, int batchIndex, int taskIndex, long dlLen);
        void onDownloadFail(DownloadBatch batch, int batchIndex, int taskIndex, long dlLen, int errCode, String errMsg);
    }

    public void setListener2(Listener2 listener2) {
        mListener2 = listener2;
    }

}
