package sh.lilith.lilithchat.providers;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/** Hands the chat's files (pictures taken, images shown) to the camera app and the views as content uris. */
public class SDKFileProvider extends FileProvider {
    public static String authority(Context context) {
        return context.getPackageName() + ".lilithchat.fileprovider";
    }

    public static Uri getUriForFile(Context context, String path) {
        return getUriForFile(context, authority(context), new File(path));
    }
}
