package sh.lilith.lilithpsp.utils;

import android.content.Context;

import java.io.File;

/**
 * Where a compressed video is written before it is uploaded.
 */
public final class SdcardUtils {

    private SdcardUtils() {
    }

    /** In the app's cache (external when there is one). */
    public static String createTmpFilePathVideo(Context context) {
        File dir = context.getExternalCacheDir();
        return videoFile(dir != null ? dir : context.getCacheDir());
    }

    /** In the app's files dir. */
    public static String createTmpFilePathVideoFilesDir(Context context) {
        return videoFile(context.getFilesDir());
    }

    private static String videoFile(File dir) {
        return new File(dir, "psp_video_" + System.currentTimeMillis() + ".mp4").getPath();
    }
}
