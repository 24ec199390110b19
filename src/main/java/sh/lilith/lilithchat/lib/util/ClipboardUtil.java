package sh.lilith.lilithchat.lib.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import sh.lilith.lilithchat.service.host.ActivityHolder;

/** The chat's clipboard and its image loading into views. */
public class ClipboardUtil {
    public static void copy(String text) {
        Context context = ActivityHolder.getContext();
        if (context != null && text != null) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("lilithchat", text));
        }
    }

    /** Shows the image of the address in the view, the placeholder until it is loaded (or when it fails). */
    public static void loadImage(ImageView view, String url, int placeholder) {
        Glide.with(view).load(url).placeholder(placeholder).error(placeholder).into(view);
    }
}
