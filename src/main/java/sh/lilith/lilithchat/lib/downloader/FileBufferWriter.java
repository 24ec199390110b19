/*
 * Each download's writer uses one temp file, opened by start and sized to the whole download.
 * Loader threads pass their blocks to write, which puts each block at its own offset, and
 * saveProgress rewrites the progress file. At the end, finish renames the temp file to the final
 * name and deletes the progress file, while fail only closes the temp file so that both files stay
 * behind. The methods that touch the files are synchronized on the writer, so blocks written from
 * several threads never interleave a seek with another block's write.
 */
package sh.lilith.lilithchat.lib.downloader;

import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/**
 * Writes a download into its file: blocks go into "<file>.tmp", the progress into "<file>.cfg" ("size done
 * in-flight,..."), so that a download of the same size resumes where it stopped; the finished file takes the
 * file's name. A file of the size already there, with no progress beside it, is complete (code 23).
 */
class FileBufferWriter implements BufferWriter {
    private final File file;
    private final File tmp;
    private final File cfg;
    private final String fileName;
    private RandomAccessFile out;

    FileBufferWriter(File file, String fileName) {
        this.file = file;
        this.fileName = fileName;
        this.tmp = new File(file.getPath() + ".tmp");
        this.cfg = new File(file.getPath() + ".cfg");
    }

    @Override
    public boolean acceptsConfig(DownloadManager.WriteOptions options) {
        return true;
    }

    @Override
    public synchronized DownloadTask.Result start(long totalSize, long blockCount, long blockSize, WriterInitListener listener) {
        // File.length is 0 for a missing file, so a zero-size download with no file and no
        // progress file also returns 23.
        if (file.length() == totalSize && !cfg.exists()) {
            return result(23, "already downloaded");
        }
        try {
            file.getParentFile().mkdirs();
            if (cfg.exists() && tmp.exists()) {
                // For example, "1048576 3 5,6," splits into the size, the done index 3 and "5,6,";
                // with no blocks in flight the text ends in a space, which trim removes, so only
                // two pieces remain and the loop below runs zero times.
                String[] progress = new String(Files.readAllBytes(cfg.toPath()), StandardCharsets.UTF_8).trim().split(" ");
                // Saved progress counts only for a download of the same size; otherwise the
                // listener is never called.
                if (Long.parseLong(progress[0]) == totalSize) {
                    Set<Long> inFlight = new HashSet<>();
                    for (int i = 2; i < progress.length; i++) {
                        for (String index : progress[i].split(",")) {
                            // Empty pieces, such as one before a leading comma, are skipped.
                            if (!index.isEmpty()) {
                                inFlight.add(Long.parseLong(index));
                            }
                        }
                    }
                    listener.onWriterInit(Long.parseLong(progress[1]), inFlight);
                }
            }
            // Mode "rw" creates the temp file if it is missing and keeps its bytes if it exists.
            // setLength then makes it the full size, so any block offset falls inside it and
            // blocks from a resumed download stay in place.
            out = new RandomAccessFile(tmp, "rw");
            out.setLength(totalSize);
            return DownloadTask.Result.success();
        } catch (IOException | RuntimeException e) {
            return result(20, e.toString());
        }
    }

    @Override
    public synchronized boolean write(long offset, byte[] data) {
        try {
            // Before start opens the file, out is null, and the resulting exception makes write
            // return false.
            out.seek(offset);
            out.write(data);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    @Override
    public synchronized DownloadTask.Result saveProgress(long totalSize, long doneIndex, long blockCount, Set<Long> inFlight) {
        // The text is "size done " followed by each in-flight index with a trailing comma, which
        // is the layout start parses. Files.write replaces the whole file each time.
        StringBuilder text = new StringBuilder().append(totalSize).append(' ').append(doneIndex).append(' ');
        for (long index : inFlight) {
            text.append(index).append(',');
        }
        try {
            Files.write(cfg.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
            return DownloadTask.Result.success();
        } catch (IOException e) {
            return result(20, e.toString());
        }
    }

    @Override
    public synchronized DownloadTask.Result finish() {
        try {
            if (out != null) {
                out.close();
            }
            // An existing final file must be deleted before the rename. When no temp file exists,
            // nothing is moved and the existing file's path is reported.
            if (tmp.exists() && (file.exists() && !file.delete() || !tmp.renameTo(file))) {
                return result(20, "can't write " + file);
            }
            // With the progress file gone, the next start sees a complete file and returns 23.
            cfg.delete();
            DownloadTask.Result result = DownloadTask.Result.success();
            result.extra = new Bundle();
            result.extra.putString("path", file.getPath());
            return result;
        } catch (IOException e) {
            return result(20, e.toString());
        }
    }

    /** The progress stays, for the next try to resume. */
    @Override
    public synchronized DownloadTask.Result fail(DownloadTask.Result errResult) {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException ignored) {
            // the download failed already
        }
        return errResult;
    }

    @Override
    public String getName() {
        // A given fileName names a file in the same folder as the target; otherwise the name is
        // the target's own path.
        return fileName != null ? new File(file.getParentFile(), fileName).getPath() : file.getPath();
    }

    @Override
    public boolean isSameTarget(BufferWriter other) {
        return other instanceof FileBufferWriter && ((FileBufferWriter) other).file.equals(file);
    }

    static DownloadTask.Result result(int code, String message) {
        DownloadTask.Result result = new DownloadTask.Result();
        result.code = code;
        result.message = message;
        return result;
    }
}
