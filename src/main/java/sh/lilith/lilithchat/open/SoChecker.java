/*
 * Unpacks native libraries shipped as zip assets on x86 and x86_64 devices and reports the outcome
 * on the main thread. extractSoLibs decides the case: a Chrome OS channel property or any other
 * ABI reports false at once, and an existing so.lock marker in unzipDir reports true. Otherwise,
 * the zip assets under soDir/x86 are copied into unzipDir on a background executor, file.zip is
 * unzipped there and the marker is written. The listener gets true only when the marker already
 * existed or the unzip just succeeded.
 */
package sh.lilith.lilithchat.open;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import com.galnotra.sdk.common.util.CommandUtils;
import com.galnotra.sdk.common.util.DeviceUtils;

import sh.lilith.lilithchat.base.zip.ZipUtil;
import sh.lilith.lilithchat.common.thread.BackgroundExecutor;
import sh.lilith.lilithchat.lib.util.IoUtil;

class SoChecker {
    /**
     * Weak, so a pending background extraction does not keep the context alive; getContext returns
     * null once the context is collected.
     */
    private WeakReference<Context> contextRef;
    private final String soDir;
    private final String unzipDir;

    SoChecker(Context context, String soDir, String unzipDir, SoCheckerListener listener) {
        contextRef = new WeakReference<>(context);
        this.soDir = soDir;
        this.unzipDir = unzipDir;
        this.listener = listener;
    }

    private Context getContext() {
        if (contextRef == null) {
            return null;
        } else {
            return contextRef.get();
        }
    }

    interface SoCheckerListener {
        void onSoChecked(boolean extracted);
    }

    /**
     * Posts to the main looper so the callback runs on the UI thread, whether this is called from
     * the caller's thread or from the background task.
     */
    private void notifyListener(final boolean extractsoLibs) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSoChecked(extractsoLibs);
                }
            }
        });
    }

    private SoCheckerListener listener;

    /**
     * Returns false for a null stream, which is what a failed asset open produces, so one
     * unreadable asset aborts the whole extraction. With overwrite true the file is opened without
     * append, replacing any leftover copy; with false, new bytes are appended.
     */
    private boolean copyStream(InputStream inputStream, File newFile, boolean overwrite) {
        if (inputStream == null || newFile == null) {
            return false;
        }

        if (!newFile.exists()) {
            File folder = newFile.getParentFile();
            if (folder != null && !folder.exists()) {
                folder.mkdirs();
            }
            try {
                folder.createNewFile();
            } catch (IOException e) {
                // nothing
            }
        }

        OutputStream fos = null;
        try {
            fos = new FileOutputStream(newFile, !overwrite);
            byte[] buffer = new byte[8096];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // nothing
                }
            }
        }
    }

    public void extractSoLibs() {

        String cpu = DeviceUtils.retrieveDeviceAbi();
        if (cpu != null) {
            Log.e("DDD", cpu);
        }
        if ("x86".equals(cpu) || "x86_64".equals(cpu)) {

            // A non-empty Chrome OS channel property skips extraction and reports false.
            if (!TextUtils.isEmpty(CommandUtils.getProperty("ro.boot.chromeos_channel"))) {
                notifyListener(false);
                return;
            }

            final Context context = getContext();
            if (context != null) {
                final File x86Dir = new File(soDir, "x86");
                final File unzipDirFile = new File(unzipDir);
                // The marker is written only after a successful unzip, so its presence means an
                // earlier run already finished the work.
                if (new File(unzipDirFile, "so.lock").exists()) {
                    notifyListener(true);
                    return;
                }
                final AssetManager assets = context.getAssets();
                try {
                    // Asset paths are relative, so soDir names a directory inside the app's
                    // assets, not one on disk.
                    final String[] fileNames = assets.list(x86Dir.getPath());
                    if (fileNames != null) {
                        // Copying and unzipping run off the calling thread; because of the return
                        // that follows, the listener is notified only by this task in this case.
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                boolean success = true;
                                for (String fileName : fileNames) {
                                    if (fileName.endsWith(".zip")) {
                                        InputStream zipIs = null;
                                        try {
                                            zipIs = assets.open(new File(x86Dir, fileName).getPath());
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        boolean copied = copyStream(zipIs, new File(unzipDirFile, fileName), true);
                                        IoUtil.closeQuietly(zipIs);
                                        if (!copied) {
                                            success = false;
                                            break;
                                        }
                                    }
                                }
                                if (success) {
                                    try {
                                        // Every .zip asset is copied, but only file.zip is
                                        // extracted; an IOException leaves no marker, so the next
                                        // call tries again.
                                        ZipUtil.unzip(unzipDirFile + "/file.zip", unzipDir);
                                        new File(unzipDirFile, "so.lock").createNewFile();
                                        notifyListener(true);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        notifyListener(false);
                                    }
                                } else {
                                    notifyListener(false);
                                }
                            }
                        });
                        return;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached for other ABIs, a collected context, a null asset list or a failed asset
        // listing.
        notifyListener(false);
    }
}
