/*
 * Collects a downloaded file in memory: each buffer's bytes are copied into one array at its
 * block's range, and on success the array is checked against the expected MD5 and handed back in
 * the result's extra Bundle under "output". onDownloadStart must run first, since it allocates the
 * array that writeBuffer fills; it also reports the kept progress marker and working block set to
 * the init listener. Progress updates only record that state and do not touch the bytes.
 */
package com.galnotra.sdk.base.downloader;

import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

class ByteOutputWriter implements BufferWriter {

    private byte[] output;
    private String md5;
    private static final String TAG = "ByteOutputWriter";

    private final Set<Long> configWorkingIndexSet = new HashSet<Long>();
    private long configMaxDownloadedIndex = -1;

    ByteOutputWriter(String md5) {
        this.md5 = md5;
    }

    /**
     * Reallocates the array and resets progress when there is no array, its length differs from
     * the file length, or the recorded max index lies outside 0 to blockNum-1; a fresh writer
     * holds -1, so its first start always takes this path.
     */
    private boolean checkConfigValid(long max, long blockNum) {
        if (output == null || output.length != max
                || configMaxDownloadedIndex < 0 || configMaxDownloadedIndex >= blockNum) {
            output = new byte[(int) max];
            configMaxDownloadedIndex = -1;
            configWorkingIndexSet.clear();
            return false;
        }
        return true;
    }

    @Override
    public String getTargetPath() {
        return null;
    }

    @Override
    public boolean writeBuffer(DownloadManager.Buffer buffer) {
        if (buffer != null && buffer.block != null && buffer.block.task != null) {
            int start = (int) buffer.block.getRangeStart();
            int end = (int) buffer.block.getRangeEnd();
            // Blocks whose inclusive range does not fit inside the array are rejected; for
            // example, range 100..199 copies 100 bytes taken from buffer indexes 0 to 99.
            if (end >= start && start >= 0 && end < output.length) {
                for (int i = start; i <= end; ++i) {
                    output[i] = buffer.buffer[i - start];
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSameWriter(BufferWriter writer) {
        return (writer instanceof ByteOutputWriter);
    }

    @Override
    public DownloadTask.Error onDownloadStart(long fileLen, long blockNum, long firstConfigIndex, WriterInitListener listener) {
        checkConfigValid(fileLen, blockNum);
        if (listener != null) {
            listener.onWriterInit(configMaxDownloadedIndex, new HashSet<Long>(configWorkingIndexSet));
        }
        return DownloadTask.Error.newSuccessResult();
    }

    @Override
    public DownloadTask.Error onDownloadUpdate(long fileLen, long maxFinishedIndex, long firstConfigIndex, Set<Long> workingIndexs) {
        configMaxDownloadedIndex = maxFinishedIndex;
        if (workingIndexs != null) {
            configWorkingIndexSet.addAll(workingIndexs);
        }

        return DownloadTask.Error.newSuccessResult();
    }

    @Override
    public DownloadTask.Error onDownloadSuccess() {
        // The checksum step is skipped when no expected MD5 was given.
        if (md5 != null && md5.length() > 0) {
            long timeStamp = System.currentTimeMillis();
            String bufMd5 = MD5Util.getBufferMD5(output);
            LOGD("md5 check finished, consumption is %d...", (System.currentTimeMillis() - timeStamp));
            if (!md5.equalsIgnoreCase(bufMd5)) {
                DownloadTask.Error error = new DownloadTask.Error();
                error.errCode = 21;
                error.errMsg = "MD5 mismatch";
                return error;
            }
        }

        DownloadTask.Error error = DownloadTask.Error.newSuccessResult();
        if (output != null && output.length > 0) {
            error.extra = new Bundle();
            error.extra.putByteArray("output", output);
            // Dropping the reference leaves the array only in the Bundle, and a later
            // onDownloadStart sees null and allocates a new one.
            output = null;
        }
        return error;
    }

    @Override
    public DownloadTask.Error onDownloadFail(DownloadTask.Error error) {
        return error;
    }

    private static void LOGD(String fmt, Object... args) {
        Logger.d(TAG, String.format(fmt, args));
    }

}
