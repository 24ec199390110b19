package com.galnotra.sdk.base.downloader;

import java.util.Set;

/**
 * Where a DownloadTask puts its blocks: a file (RandomAccessFileWriter) or memory (ByteOutputWriter).
 * The start/update calls carry the resume state (highest finished block and the blocks in progress).
 */
interface BufferWriter {

    String getTargetPath();

    boolean writeBuffer(DownloadManager.Buffer buffer);

    boolean isSameWriter(BufferWriter writer);

    DownloadTask.Error onDownloadStart(long length, long blockCount, long blockLength, WriterInitListener listener);

    DownloadTask.Error onDownloadUpdate(long length, long maxDownloadedIndex, long blockCount, Set<Long> workingIndexes);

    DownloadTask.Error onDownloadSuccess();

    DownloadTask.Error onDownloadFail(DownloadTask.Error error);

    interface WriterInitListener {
        void onWriterInit(long maxDownloadedIndex, Set<Long> workingIndexes);
    }
}
