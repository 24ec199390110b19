/*
 * Downloads a voice file from a URL to a local path on an AsyncTask and reports percent progress,
 * success or failure to a ProgressListener on the UI thread. startDownload builds and executes the
 * task. DownloadHelper calls back into the task from the background thread, and the task relays
 * those calls through publishProgress and onPostExecute. stopListening mutes progress and success
 * reports without stopping the transfer. getCacheFilePath maps a URL to a fixed file name, so
 * callers can check for an existing download before starting one.
 */
package sh.lilith.lilithchat.pages.chat.voice;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

import sh.lilith.lilithchat.base.log.AppLogger;
import sh.lilith.lilithchat.lib.util.DownloadHelper;
import sh.lilith.lilithchat.lib.util.FileUtils;

public class VoiceDownloader {

    public static class DownloadTask extends AsyncTask<String, Integer, Boolean> implements DownloadHelper.OnProgressUpdateListener {

        /**
         * Cleared by stopListening. It gates progress and success callbacks, but onPostExecute
         * still reports errors after it is cleared.
         */
        private boolean active = true;
        private ProgressListener listener;

        DownloadTask(ProgressListener listener) {
            this.listener = listener;
        }

        public void stopListening() {
            active = false;
        }

        @Override
        public void onError(Exception e) {
            if (e != null) {
                AppLogger.error("download voice file fail: \n" + e.getMessage());
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Expects the url and then the destination path, as startDownload passes them. With
            // fewer than two params the null result is reported as an error in onPostExecute.
            if (params != null && params.length >= 2) {
                String url = params[0];
                String destPath = params[1];
                File destFile = new File(destPath);

                boolean completed = DownloadHelper.downloadToFile(url, destFile, 2, this);
                // A failed download removes any partial file, so a later existence check does not
                // mistake it for a complete cache entry.
                if (!completed) {
                    if (destFile.exists()) {
                        destFile.delete();
                    }
                }

                return completed;
            }

            return null;
        }

        @Override
        public void onComplete() {
            // 完成结果在 onPostExecute 中通知
        }

        @Override
        public void onProgressUpdate(long progress, long total) {
            // Converts bytes to a percentage: 512 of 2048 bytes gives 25. A zero or negative total
            // publishes nothing.
            if (total > 0) {
                publishProgress((int) (progress * 100 / total));
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (listener != null && values != null && values.length > 0 && active) {
                listener.onProgressUpdate(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (listener == null) {
                return;
            }

            // AsyncTask does not call onPostExecute for a task cancelled through cancel, so in
            // that case the listener hears nothing.
            if (result != null && result) {
                if (active) {
                    listener.onComplete();
                }
            } else {
                listener.onError();
            }
        }
    }

    public interface ProgressListener {

        void onProgressUpdate(int progress);

        void onError();

        void onComplete();
    }

    public static DownloadTask startDownload(String url, String destPath, ProgressListener listener) {
        DownloadTask task = new DownloadTask(listener);
        task.execute(url, destPath);
        return task;
    }

    public static String getCacheFilePath(Context context, String url) {
        String path = FileUtils.getStorageDir(context, "cache/aud").getAbsolutePath();
        // The same URL always yields the same name. hashCode may be negative, which gives names
        // like a_-123.
        String fileName = "a_" + url.hashCode();
        return path + File.separator + fileName;
    }

    /**
     * 获取一个有效的本地音频缓存路径
     *
     * @param context context
     * @param src     待复制到缓存的文件
     * @param url     缓存文件名由这个url生成
     * @return 复制成功的时候返回文件缓存路径，否则返回null
     */
    public static String getValidCachePath(Context context, File src, String url) {
        String destPath = getCacheFilePath(context, url);
        if (FileUtils.copyFile(src.getAbsolutePath(), destPath)) {
            return destPath;
        }
        return null;
    }
}
