/*
 * Downloads a URL with an HTTP GET through the shared client from HttpClientHolder, copies the
 * response body into an output stream, and retries failed attempts. The file entry point and the
 * listener-free entry point both funnel into downloadToStream, which closes the stream it is
 * given. When a listener is present, it gets progress after every buffer read, then either one
 * completion call or, if the final attempt fails, one error call.
 */
package sh.lilith.lilithchat.lib.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

import sh.lilith.lilithchat.common.http.HttpClientHolder;

public class DownloadHelper {

    public interface OnProgressUpdateListener {
        void onProgressUpdate(long progress, long total);
        void onError(Exception e);
        void onComplete();
    }

    /**
     * Passes no listener, so neither progress nor errors are reported; only the returned value
     * tells whether the download finished.
     */
    public static boolean download(String url, OutputStream stream, final int maxTry) {
        return downloadToStream(url, stream, maxTry, null);
    }

    /**
     * 从网络get方式下载到file
     * @param url
     * @param file
     * @param maxTry
     * @return true if success
     */
    public static boolean downloadToFile(String url, File file, final int maxTry, OnProgressUpdateListener listener) {
        try {
            // If the file cannot be opened, false is returned before any request is made, and the
            // listener is never called.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            return downloadToStream(url, fileOutputStream, maxTry, listener);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean downloadToStream(String url, OutputStream os, final int maxTry, OnProgressUpdateListener listener) {
        // A non-positive maxTry still gives one attempt; maxTry 3 runs the loop with _maxTry at 2,
        // 1 and 0.
        int _maxTry = maxTry;
        if (_maxTry <= 0) {
            _maxTry = 1;
        }

        Response response;
        InputStream is = null;
        int byteCount = 0;
        byte[] buffer = new byte[4196];

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        while (--_maxTry >= 0) {
            try {
                response = HttpClientHolder.getClient().newCall(request).execute();
                if (response.isSuccessful()) {
                    long total = 0;
                    long downloaded = 0;
                    // Without a Content-Length header, the total passed to the listener is 0.
                    total = Integer.parseInt(response.header("Content-Length", "0"));

                    is = response.body().byteStream();
                    while ((byteCount = is.read(buffer)) != -1) {
                        downloaded += byteCount;
                        if (listener != null) {
                            listener.onProgressUpdate(downloaded, total);
                        }
                        os.write(buffer, 0, byteCount);
                    }

                    if (listener != null) {
                        listener.onComplete();
                    }
                    // The caller's stream is closed here on success and again after the loop once
                    // every attempt has failed, so it cannot be reused afterwards.
                    IoUtil.closeQuietly(os);
                    return true;
                } else {
                    response.body().close();
                    // Only the final attempt reports the error; an HTTP failure passes null
                    // because there is no exception.
                    if (_maxTry == 0 && listener != null) {
                        listener.onError(null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (_maxTry == 0 && listener != null) {
                    listener.onError(e);
                }
            } finally {
                IoUtil.closeQuietly(is);
            }
        }
        IoUtil.closeQuietly(os);
        return false;
    }

}
