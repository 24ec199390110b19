package sh.lilith.lilithforum.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class LilithForumAPPUtils {

    private LilithForumAPPUtils() {
    }

    /** The game's extra info for the forum url: its UTF-8 bytes in url-safe base64. */
    public static String encodeString(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
