package sh.lilith.lilithchat.lib.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/** The chat's files: pictures taken (temporary, ".imgcap" in the cache), images kept, images picked, voice files. */
public class FileUtils {
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalStorageAvailable() {
        return isExternalStorageMounted();
    }

    /** A folder of the chat's (its voice files: "cache/aud" ...), on the external storage when there is one. */
    public static File getStorageDir(Context context, String name) {
        File root = isExternalStorageMounted() && context.getExternalFilesDir(null) != null
                ? context.getExternalFilesDir(null) : context.getFilesDir();
        File dir = new File(root, "lilithchat/" + name);
        dir.mkdirs();
        return dir;
    }

    public static boolean copyFile(String source, String target) {
        return IoUtil.copyFile(new File(source), new File(target));
    }

    /** A new file for a picture about to be taken, deleted once it is sent. */
    public static String createCaptureFilePath(Context context) {
        File dir = new File(context.getCacheDir(), "lilithchat_images");
        dir.mkdirs();
        return new File(dir, UUID.randomUUID() + ".imgcap").getPath();
    }

    /** A new file for an image the chat keeps. */
    public static String createImageFilePath(Context context) {
        File dir = new File(context.getFilesDir(), "lilithchat_images");
        dir.mkdirs();
        return new File(dir, UUID.randomUUID() + ".jpg").getPath();
    }

    /** The path of a "file://" uri or of a plain path. */
    public static String resolvePath(String path) {
        return path != null && path.startsWith("file://") ? Uri.parse(path).getPath() : path;
    }

    /** The file of a picked image: a file uri's own file, or a content uri's content copied to a capture file. */
    public static File getFileFromUri(Context context, Uri uri) {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File copy = new File(createCaptureFilePath(context));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            IoUtil.copy(in, out);
            return copy;
        } catch (IOException e) {
            copy.delete();
            return null;
        }
    }
}
