/*
 * Keeps a whole download in one byte array: start allocates it at the full size, write copies each
 * block to its offset, finish hands the array over, and fail drops it. saveProgress stores
 * nothing, so these downloads never resume.
 */
package sh.lilith.lilithchat.lib.downloader;

import android.os.Bundle;

import java.util.Set;

/** Writes a download into memory (up to 16 MB); the finished bytes come as the "data" of the success. */
class MemoryBufferWriter implements BufferWriter {
    private static final long MAX_SIZE = 16 * 1024 * 1024;
    private final String name;
    private byte[] buffer;

    MemoryBufferWriter(String name) {
        this.name = name;
    }

    @Override
    public boolean acceptsConfig(DownloadManager.WriteOptions options) {
        // 16 MB is 16,777,216 bytes, which is well within int range, so the int cast in start
        // holds for every size accepted here.
        return options.totalSize <= MAX_SIZE;
    }

    @Override
    public synchronized DownloadTask.Result start(long totalSize, long blockCount, long blockSize, WriterInitListener listener) {
        buffer = new byte[(int) totalSize];
        return DownloadTask.Result.success();
    }

    @Override
    public synchronized boolean write(long offset, byte[] data) {
        // Rejects a block that would fall outside the buffer: with 1000 bytes, offset 900 plus 200
        // bytes reaches 1100, so write returns false.
        if (offset < 0 || offset + data.length > buffer.length) {
            return false;
        }
        System.arraycopy(data, 0, buffer, (int) offset, data.length);
        return true;
    }

    @Override
    public DownloadTask.Result saveProgress(long totalSize, long doneIndex, long blockCount, Set<Long> inFlight) {
        return DownloadTask.Result.success();
    }

    @Override
    public synchronized DownloadTask.Result finish() {
        DownloadTask.Result result = DownloadTask.Result.success();
        result.extra = new Bundle();
        result.extra.putByteArray("data", buffer);
        return result;
    }

    @Override
    public DownloadTask.Result fail(DownloadTask.Result errResult) {
        buffer = null;
        return errResult;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isSameTarget(BufferWriter other) {
        // Only this same instance counts as the same target, so two separate memory downloads
        // never match each other.
        return other == this;
    }
}
