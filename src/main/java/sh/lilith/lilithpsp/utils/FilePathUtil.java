package sh.lilith.lilithpsp.utils;

import android.content.Context;
import android.net.Uri;

import com.galnotra.sdk.common.util.FileUtils;

import java.io.File;

public final class FilePathUtil {

    private FilePathUtil() {
    }

    /** The file path of a picked file: a file uri's own, or the media store's for a content uri. */
    public static String getFilePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = FileUtils.uriToFile(context, uri);
        return file == null ? null : file.getPath();
    }
}
