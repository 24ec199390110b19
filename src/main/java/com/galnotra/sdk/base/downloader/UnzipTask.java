/*
 * Extracts a zip archive from a source file path into a destination directory and reports progress
 * and a final result to a listener on the main thread. A Builder fills the fields, then execute
 * runs doExecute on a new thread, or executeOnHandler posts it to a given handler. doExecute
 * checks the source and destination and streams each entry through writeFileFromZip. It adds up
 * compressed entry sizes against the archive's length and passes that fraction to onUnzipProgress,
 * which reports it only after it grows by at least 0.01.
 */
package com.galnotra.sdk.base.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipTask{

    private String source;

    private String dest;

    private boolean overwrite;

    private UnzipListener listener;

    /**
     * Read only at the start of doExecute, so clearing it makes a later run return without any
     * callback but does not stop a run in progress.
     */
    private boolean isAvaiable = true;

    /**
     * Fraction last passed to the listener; doExecute resets it to 0 so each run starts reporting
     * afresh.
     */
    private double lastNotifiedPercent;

    private UnzipTask() {
        // 限制在builder里面new实例
    }

    boolean isAvaiable() {
        return isAvaiable;
    }

    void setAvaiable(boolean avaiable) {
        this.isAvaiable = avaiable;
    }

    /**
     * Used as the progress denominator; a null source gives 0, though doExecute only gets here
     * after confirming the file exists.
     */
    public long getSourceLength() {
        if (source == null) {
            return 0;
        }
        File file = new File(source);
        return file.length();
    }

    private void onUnzipProgress(final double percent) {
        // Throttles callbacks: with 0.30 last reported, 0.305 is dropped and 0.31 is posted and
        // becomes the new baseline.
        if ((percent - lastNotifiedPercent) >= 0.01) { // 超过1%
            lastNotifiedPercent = percent;
            if (listener != null) {
                // Posting to the main looper means listener methods run on the UI thread,
                // whichever thread is extracting.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the listener may be replaced or cleared between
                        // posting and running.
                        if (listener != null) {
                            // Truncates to two decimals: 0.4567 becomes 45, then 0.45.
                            float mPercent = (int)(percent*100) / 100f; // 只取小数点后2位
                            listener.onUnzipProgress(mPercent, source, dest);
                        }
                    }
                });
            }
        }
    }

    /**
     * In doExecute, success sends code 0 with a null message, and every failure sends code 20.
     */
    private void onUnzipFinished(final boolean succ, final int errCode, final String errMsg) {
        if (listener != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onUnzipFinished(succ, source, dest, errCode, errMsg);
                    }
                }
            });
        }
    }

    public String getSource() {
        return this.source;
    }

    public String getDest() {
        return this.dest;
    }

    public boolean isOverwrite() {
        return this.overwrite;
    }

    /**
     * 清空文件夹下的所有目录或文件
     * @param file
     * @param rmRoot  是否要删除 file本身
     */
    private void emptyDir(File file, boolean rmRoot) {
        if (file == null) {
            return;
        }
        // Children are removed before their parent, since a directory must be empty before it can
        // be deleted.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if ((files != null) && (files.length > 0)) {
                for (File child : files) {
                    emptyDir(child, true);
                }
            }
        }
        if (rmRoot) {
            file.delete();
        }
    }

    /**
     * Returns true without reading when the file exists and overwrite is off, so that entry is
     * skipped but counted as a success; a failed delete or create returns false and fails the
     * whole run.
     */
    private boolean writeFileFromZip(ZipInputStream zipInputStream, File file)
            throws IOException {
        if (file == null) {
            return false;
        }
        if (file.exists() && overwrite) {
            if (!file.delete()) {
                return false;
            }
        }
        if (!file.exists()) {
            // Entries may name nested paths whose directory entries never appear in the archive,
            // so parents are created on demand.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.createNewFile()) {
                return false;
            }
        } else {
            return true;
        }
        FileOutputStream fos = null;
        byte[] buffer = new byte[8096];
        int size;
        try {
            fos = new FileOutputStream(file);
            // read returns -1 at the end of the current entry, so this copies one entry, not the
            // rest of the archive.
            while ((size = zipInputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, size);
            }
            fos.flush();
        } finally {
        	if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return true;

    }

    /**
     * Builds text like printStackTrace: the exception, one "  at " line per frame, then "Caused
     * by: " followed by the cause formatted the same way, recursing down the cause chain.
     */
    private static final String parseThrowableToString(Throwable e, String separator) {
		if (e == null) {
			return null;
		} else {
			StringBuilder stringbuilder = new StringBuilder();
			stringbuilder.append(e.toString()).append(separator);
			StackTraceElement[] stackTrace = e.getStackTrace();
			if (stackTrace != null) {
				for (int i = 0; i < stackTrace.length; i++) {
					stringbuilder.append("  at ").append(stackTrace[i].toString()).append(separator);
				}

			}
			Throwable throwable = e.getCause();
			if (throwable != null) {
				stringbuilder.append("Caused by: ");
				stringbuilder.append(parseThrowableToString(throwable, separator));
			}
			return stringbuilder.toString();
		}
	}

    private void doExecute(){
        if(!isAvaiable) {
            return;
        }

        lastNotifiedPercent = 0F;

        File srcFile = new File(source);
        if (!srcFile.exists()) {
            onUnzipFinished(false, 20, "source file not exists");
            return;
        }
        if (srcFile.isDirectory()) {
            onUnzipFinished(false, 20, "source file cant be dir");
            return;
        }
        long totalLen = getSourceLength();
        File destDirFile = new File(dest);
        // mkdirs also returns false when the directory already exists, so success is judged by
        // checking the directory afterwards.
        if (!destDirFile.exists() || !destDirFile.isDirectory()) {
            destDirFile.mkdirs();
        }
        if (!destDirFile.exists() || !destDirFile.isDirectory()) {
            onUnzipFinished(false, 20, "dest dir can't be created");
            return;
        }

        String zipName = null;

        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new FileInputStream(srcFile));
            ZipEntry zipEntry = null;
            long currentUzipLen = 0;
            boolean bUnzipFail = false;
            // Stops at the first entry that fails to write; entries already extracted stay on
            // disk.
            while ((bUnzipFail == false) && ((zipEntry = zis.getNextEntry()) != null)) {
                zipName = zipEntry.getName();
                boolean bResult = true;
                if (!zipEntry.isDirectory()) {
                    // Resolving both paths canonically turns an entry such as "../a.txt" into a
                    // path outside dest, which fails the run; the trailing separator stops a
                    // sibling such as "out2" from matching a dest named "out".
                    File outFile = new File(destDirFile, "/" + zipName);
                    // 条目路径不能跳出目标目录
                    String destPath = destDirFile.getCanonicalPath() + File.separator;
                    if (outFile.getCanonicalPath().startsWith(destPath)) {
                        bResult = writeFileFromZip(zis, outFile);
                    } else {
                        bResult = false;
                    }
                }
                // Skips any unread bytes of a directory or skipped entry so that getNextEntry
                // starts at the next header.
                zis.closeEntry();
                long compressedUnzipLen = zipEntry.getCompressedSize();
                if (!bResult) {
                    bUnzipFail = true;
                    break;
                }
                currentUzipLen += compressedUnzipLen;
                // Example: a 1000-byte archive with entries of 300 and 400 compressed bytes
                // reports 0.3 and then 0.7; headers are not counted, so the fraction stays below
                // 1.
                onUnzipProgress(((currentUzipLen * 1.0F) / totalLen));
            }

            if (bUnzipFail) {
                // zipName holds the entry that failed, since the loop breaks right after it.
                onUnzipFinished(false, 20, zipName+" write failed");
            } else {
                onUnzipFinished(true, 0, null);
            }

        } catch (FileNotFoundException e) {
        	e.printStackTrace();
            String errMsg = parseThrowableToString(e,"\n");
            onUnzipFinished(false, 20, errMsg);
        } catch (IOException e) {
        	e.printStackTrace();
            String errMsg = parseThrowableToString(e,"\n");
            onUnzipFinished(false, 20, errMsg);
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void execute() {
        // Each call starts its own thread and does not wait for an earlier run, and runs on one
        // task share lastNotifiedPercent.
        new Thread() {
            @Override
            public void run() {
                doExecute();
            }
        }.start();
    }

    public void executeOnHandler(Handler handler) {
        // A null handler means nothing runs and the listener is never called.
        if(handler == null) return;
        handler.post(new Runnable() {

            @Override
            public void run() {
                doExecute();
            }
        });
    }

    public UnzipListener getListener() {
        return listener;
    }

    public void setListener(UnzipListener listener) {
        this.listener = listener;
    }

    /**
     * percent is a fraction truncated to two decimals, not a value out of 100.
     */
    public interface UnzipListener {
        void onUnzipFinished(boolean succ, String srcFile, String destPath, int errCode, String msg);

        void onUnzipProgress(double percent, String srcFile, String destPath);
    }


    /**
     * Each setter writes straight into one task instance, and build returns that same object, so
     * setter calls after build still change the built task.
     */
    public static final class Builder {
        private UnzipTask task;

        public Builder() {
            task = new UnzipTask();
        }

        public Builder setSource(String source) {
            task.source = source;
            return this;
        }

        public Builder setDest(String dest) {
            task.dest = dest;
            return this;
        }

        public Builder setOverwrite(boolean overwrite) {
            task.overwrite = overwrite;
            return this;
        }

        public Builder setListener(UnzipListener listener) {
            task.listener = listener;
            return this;
        }

        public UnzipTask build() {
            return task;
        }

    }
}
