// Stand-in for the VideoCompressor library (com.vincent.videocompressor, not served here).
package com.vincent.videocompressor;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * STAND-IN for the video compressor, which re-encodes a video at a low bitrate. There is no codec
 * here: on a worker thread it writes the output file as a copy of the source and reports, on the
 * main thread as the library does, onStart, onProgress (percent of the bytes written) and then
 * onSuccess, or onFail when the source can't be read or the output can't be written.
 */
public final class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    private VideoCompress() {
    }

    public static void compressVideoLow(String srcPath, String destPath, CompressListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onStart);
        new Thread(() -> {
            boolean written = false;
            try {
                File src = new File(srcPath);
                long total = Math.max(1, src.length());
                long done = 0;
                try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(destPath)) {
                    byte[] buffer = new byte[64 * 1024];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        float percent = done * 100f / total;
                        main.post(() -> listener.onProgress(percent));
                    }
                }
                written = true;
            } catch (Exception e) {
                new File(String.valueOf(destPath)).delete();
            }
            main.post(written ? listener::onSuccess : listener::onFail);
        }, "VideoCompress").start();
    }
}
