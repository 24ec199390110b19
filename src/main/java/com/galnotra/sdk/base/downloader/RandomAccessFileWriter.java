/*
 * Writes downloaded blocks into a "<target>.tmp" file beside the target, keeps resume state in a
 * "<target>.cfg" file, and on success renames the temp file to the target and optionally checks
 * its MD5. onDownloadStart must run first: it sets tempFile and configFile, restores or discards
 * earlier progress and reports it to the listener; until then writeBuffer returns false and
 * onDownloadUpdate returns an error. The config holds three or more 8-byte longs: total length,
 * highest downloaded block index, then working block indices, ended by -1. readConfigFile and
 * reset fill or clear configMaxDownloadedIndex and configWorkingIndexSet, which onDownloadStart
 * passes on.
 */
package com.galnotra.sdk.base.downloader;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Set;

/**
 * 
 * 
 * @hide
 */
class RandomAccessFileWriter implements BufferWriter {

    private static final String TAG = "RandomAccessFileWriter";

    private File target;
    private File tempFile;
    private File configFile;
    /**
     * Expected digest; null or empty skips the check in onDownloadSuccess.
     */
    private String md5;

    /**
     * Milliseconds spent in successful onDownloadUpdate calls, summed and logged on success.
     */
    private long writeConfigInterval;

    RandomAccessFileWriter(File target, String md5) {
        this.target = target;
        this.md5 = md5;
        this.writeConfigInterval = 0;
    }

    // config, which can be saved and restored when init the class
    private long configMaxDownloadedIndex = -1;
    /**
     * Block indices below configMaxDownloadedIndex restored from the config file.
     */
    private final Set<Long> configWorkingIndexSet = new HashSet<Long>();

    /**
     * Returns the restored state to "nothing downloaded": index -1 and no working blocks.
     */
    private void reset() {
        configMaxDownloadedIndex = -1;
        configWorkingIndexSet.clear();
    }

    /**
     * Returns true only when the header matches the current download; each format mismatch resets
     * the restored state, while other read errors return false and leave the reset to
     * onDownloadStart.
     */
    private boolean readConfigFile(long totalLength, long countBlock) {
        if (configFile == null || !configFile.exists()) {
            return false;
        }

        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(configFile, "r");
            // total length, max downloaded index and the end mark, 8 bytes each
            if (raf.length() < 24L) {
                reset();
                return false;
            }

            final long configTotal = raf.readLong();
            // A config recorded for a different total length is discarded.
            if (configTotal != totalLength) {
                reset();
                return false;
            }

            // read the maxDownloadedIndex
            configMaxDownloadedIndex = raf.readLong();
            // The stored index must lie in [0, countBlock), e.g. with 5 blocks only 0..4 are
            // accepted.
            if (configMaxDownloadedIndex < 0 || configMaxDownloadedIndex >= countBlock) {
                reset();
                return false;
            }

            // read workingIndex only after the maxDownloadedIndex
            while (true) {
                // Entries outside [0, configMaxDownloadedIndex) are skipped rather than failing
                // the read; only -1 ends the list.
                long index = raf.readLong();
                if (index == -1L) {
                    return true;
                } else if (index >= 0 && index < configMaxDownloadedIndex) {
                    configWorkingIndexSet.add(index);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Running out of data before the -1 marker still counts as a valid config with the
            // indices read so far.
            if (e instanceof EOFException) {
                return true;
            }
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Writes the block's bytes into the temp file at the block's range.
     */
    @Override
    public boolean writeBuffer(DownloadManager.Buffer buffer) {
        if (buffer == null || buffer.block == null || buffer.block.task == null) {
            return false;
        }

        RandomAccessFile raf = null;
        try {
            // write to file
            if (tempFile != null && tempFile.exists() && !tempFile.isDirectory()) {
                raf = new RandomAccessFile(tempFile.getAbsolutePath(), "rw");
                long start = buffer.block.getRangeStart();
                long end = buffer.block.getRangeEnd();
                if (end >= start) {
                    raf.seek(start);
                    // The range is inclusive, e.g. start 0 and end 8095 writes 8096 bytes at
                    // offset 0, so buffer.buffer must hold at least that many bytes.
                    raf.write(buffer.buffer, 0, (int) (end - start + 1));
                    return true;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    @Override
    public boolean isSameWriter(BufferWriter another) {
        // Two writers match only when both are RandomAccessFileWriters with equal target File
        // objects.
        return (another instanceof RandomAccessFileWriter)
                && (target != null && target.equals(((RandomAccessFileWriter) another).target));
    }

    @Override
    public String getTargetPath() {
        return target != null ? target.getPath() : null;
    }

    @Override
    public DownloadTask.Error onDownloadStart(long length, long countBlock, long blockLength,
            WriterInitListener listener) {
        // check if the target file can create, the directory must be create first
        if (target == null) {
            DownloadTask.Error errorResult = new DownloadTask.Error();
            errorResult.errCode = 3;
            errorResult.errMsg = "download target path can't be null";
            return errorResult;
        }

        // An existing target is never overwritten; the start fails with code 23.
        if (target.exists()) {
            DownloadTask.Error errorResult = new DownloadTask.Error();
            errorResult.errCode = 23;
            errorResult.errMsg = "file already exists";
            return errorResult;
        }

        // create temp file
        File parentDir = target.getParentFile();
        // A path with no parent component, such as a bare file name, has no directory to hold the
        // temp files.
        if (parentDir == null) {
            DownloadTask.Error errorResult = new DownloadTask.Error();
            errorResult.errCode = 3;
            errorResult.errMsg = "writer success result null";
            return errorResult;
        }

        if (!parentDir.exists() && !parentDir.mkdirs()) {
            DownloadTask.Error errorResult = new DownloadTask.Error();
            errorResult.errCode = 20;
            errorResult.errMsg = "directory can't be created";
            return errorResult;
        }

        tempFile = new File(parentDir, target.getName() + ".tmp");
        configFile = new File(parentDir, target.getName() + ".cfg");

        // read the config file and get the max download index
        boolean readResult = false;
        // Resuming needs both files; either one alone means starting over.
        if (tempFile.exists() && configFile.exists()) {
            readResult = readConfigFile(length, countBlock);
            if (readResult) {
                // Bytes the temp file must already hold, e.g. blockLength 1000, 5 blocks, length
                // 4500: index 2 needs 3000 bytes, while the last index 4 needs the full 4500
                // because the last block may be shorter. A shorter temp file rejects the resume.
                long configLength = (configMaxDownloadedIndex != countBlock - 1) ? ((configMaxDownloadedIndex + 1) * blockLength)
                        : length;
                if (configLength > tempFile.length()) {
                    readResult = false;
                }
            }
        }

        if (!readResult) {
            reset();
        }

        // The listener gets -1 and an empty set on a fresh start, and receives a copy, so its set
        // is separate from the writer's.
        if (listener != null) {
            listener.onWriterInit(configMaxDownloadedIndex, new HashSet<Long>(configWorkingIndexSet));
        }

        if (!readResult) {
            // A fresh start removes leftovers; if either file survives deletion the start fails
            // with code 20.
            tempFile.delete();
            configFile.delete();
            if (tempFile.exists() || configFile.exists()) {
                DownloadTask.Error errorResult = new DownloadTask.Error();
                errorResult.errCode = 20;
                errorResult.errMsg = "temp or conf file exists";
                return errorResult;
            }
        }

        try {
            // For a resumed download the temp file already exists and nothing is created; a thrown
            // exception is ignored because the existence check below decides.
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!tempFile.exists()) {
            DownloadTask.Error errorResult = new DownloadTask.Error();
            errorResult.errCode = 20;
            errorResult.errMsg = "temp file can't be created";
            return errorResult;
        }

        return DownloadTask.Error.newSuccessResult();
    }

    @Override
    public DownloadTask.Error onDownloadUpdate(long length, long maxDownloadedIndex, long countBlock,
            Set<Long> workingIndexSet) {
        long startTimestamp = System.currentTimeMillis();
        if (configFile == null) {
            DownloadTask.Error errorResult = new DownloadTask.Error();
            errorResult.errCode = -1;
            errorResult.errMsg = "config file is null";
            return errorResult;
        }

        if (!configFile.exists()) {
            try {
                configFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!configFile.exists()) {
            DownloadTask.Error errorResult = new DownloadTask.Error();
            errorResult.errCode = -1;
            errorResult.errMsg = "config file not exists";
            return errorResult;
        }

        RandomAccessFile raf = null;
        try {
            // The length header is written only into an empty file and never rewritten; the rest
            // is rewritten from offset 8 and the file is then cut at the write position, so
            // entries left over from an earlier, longer list are dropped.
            raf = new RandomAccessFile(configFile, "rw");
            // write total length
            if (raf.length() == 0) {
                raf.writeLong(length);
            }

            // skip the total length
            raf.seek(8L);

            // update the maxDownloadedIndex of the config file
            if (maxDownloadedIndex >= 0 && maxDownloadedIndex < countBlock) {
                // write maxDownloadedIndex
                raf.writeLong(maxDownloadedIndex);
                // write workingIndex which only after the maxDownloadedIndex
                for (long l : workingIndexSet) {
                    // Uses the same filter as readConfigFile, so only indices below
                    // maxDownloadedIndex are stored.
                    if (l >= 0 && l < maxDownloadedIndex) {
                        raf.writeLong(l);
                    }
                }
                // write -1 to mark the end of workingIndexSet
                raf.writeLong(-1L);
                // reset file length
                raf.setLength(raf.getFilePointer());
                writeConfigInterval += (System.currentTimeMillis() - startTimestamp);
                return DownloadTask.Error.newSuccessResult();
            } else {
                // An out-of-range index, such as -1 before any block is finished, writes nothing
                // after the header and reports an error.
                DownloadTask.Error errorResult = new DownloadTask.Error();
                errorResult.errCode = -1;
                errorResult.errMsg = "config file format error";
                return errorResult;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only when an IOException interrupted writing.
        DownloadTask.Error errorResult = new DownloadTask.Error();
        errorResult.errCode = -1;
        errorResult.errMsg = "update config file failed";
        return errorResult;
    }

    @Override
    public DownloadTask.Error onDownloadSuccess() {
        // The rename is attempted only when the target is absent; if the target already exists it
        // is taken as the result and the temp file stays.
        if (!target.exists() && !tempFile.renameTo(target)) {
            DownloadTask.Error errorResult = new DownloadTask.Error();
            errorResult.errCode = 20;
            errorResult.errMsg = "temp file rename failed";
            return errorResult;
        }

        if (!target.exists()) {
            DownloadTask.Error errorResult = new DownloadTask.Error();
            errorResult.errCode = 20;
            errorResult.errMsg = "target file not found";
            return errorResult;
        }

        // 确认下载没有问题之后，删除配置文件
        if (configFile != null && configFile.exists()) {
            // The config is removed before the MD5 check, so a mismatch leaves no resume state
            // behind.
            configFile.delete();
        }

        // check md5
        if (md5 != null && md5.length() > 0) {
            long startTimestamp = System.currentTimeMillis();
            String checkMD5 = MD5Util.getFileMD5(target.getPath());
            LOGD("md5 check finished, consumption is %d...", System.currentTimeMillis() - startTimestamp);
            // Compared case-insensitively; a null digest from a failed read counts as a mismatch
            // and returns code 21 with the target file kept.
            if (!md5.equalsIgnoreCase(checkMD5)) {
                DownloadTask.Error errorResult = new DownloadTask.Error();
                errorResult.errCode = 21;
                errorResult.errMsg = "MD5 mismatch";
                return errorResult;
            }
        }

        LOGD("onDownloadSuccess, total write config interval is %d...", writeConfigInterval);
        return DownloadTask.Error.newSuccessResult();
    }

    @Override
    public DownloadTask.Error onDownloadFail(DownloadTask.Error result) {
        // Returns the given error unchanged and leaves the temp and config files in place for a
        // later resume.
        return result;
    }

    private static void LOGD(String format, Object... obj) {
        Logger.d(TAG, String.format(format, obj));
    }
}
