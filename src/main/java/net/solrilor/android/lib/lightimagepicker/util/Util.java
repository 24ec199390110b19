/*
 * Small helpers for files and UI. copyFile streams one file into another through a 4 KB buffer and
 * reports the outcome as a boolean. closeQuietly closes a stream and swallows any error. showToast
 * shows a short toast from any thread, handing the work to the UI thread when it is called from
 * another thread.
 */
package net.solrilor.android.lib.lightimagepicker.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Util {
    /**
     * Returns false for a null or missing source, a null target, or any IOException while copying.
     * FileOutputStream creates or truncates the target, so a failed copy can leave a partial file.
     */
    public static boolean copyFile(File sourceFile, File targetFile) {
        if (sourceFile == null || !sourceFile.exists() || targetFile == null) {
            return false;
        }

        InputStream fin = null;
        OutputStream fout = null;
        try {
            fin = new FileInputStream(sourceFile);
            fout = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024 * 4];
            int len;
            while ((len = fin.read(buffer)) != -1) {
                fout.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed on success and on failure; closeQuietly skips a stream that
            // is still null because opening it failed.
            closeQuietly(fin);
            closeQuietly(fout);
        }
        return true;
    }

    public static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showToast(final Context context, final String message) {
        // A thread without a looper gets null from myLooper, which never equals the main looper,
        // so it takes the posting branch.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            Async.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
