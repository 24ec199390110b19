/*
 * Thin forwards from the forum module to shared helpers: MD5 through the SDK's EncryptUtils and
 * snackbars through the support module's Utils.
 */
package sh.lilith.lilithforum.utils;

import android.app.Activity;

import com.galnotra.sdk.common.util.EncryptUtils;
import com.google.android.material.snackbar.Snackbar;

public final class Utils {

    private Utils() {
    }

    /** 32 lower-case hex digits: the forum's request signatures. */
    public static String getMD5(String text) {
        return EncryptUtils.encryptMD5(text);
    }

    public static Snackbar makeSnackbar(Activity activity, String content) {
        return sh.lilith.lilithpsp.utils.Utils.makeSnackbar(activity, content);
    }
}
