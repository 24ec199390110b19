/*
 * Contract for the sink a DownloadTask fills: start reports restored progress through
 * WriterInitListener, write stores block bytes at their offsets, saveProgress checkpoints the done
 * index and unfinished blocks, and finish or fail closes the target.
 */
package sh.lilith.lilithchat.lib.downloader;

import java.util.Set;

interface BufferWriter {
    interface WriterInitListener {
        public void onWriterInit(long doneIndex, Set<Long> inFlight);
    }

    boolean acceptsConfig(DownloadManager.WriteOptions options);

    DownloadTask.Result start(long totalSize, long blockCount, long blockSize, WriterInitListener listener);

    /** Writes a loaded block's bytes at its offset; false when it can't. */
    boolean write(long offset, byte[] data);

    DownloadTask.Result saveProgress(long totalSize, long doneIndex, long blockCount, Set<Long> inFlight);

    DownloadTask.Result finish();

    DownloadTask.Result fail(DownloadTask.Result errResult);

    String getName();

    boolean isSameTarget(BufferWriter other);
}
