package sh.lilith.lilithchat.core.memory;

import android.content.Context;

import com.bumptech.glide.Glide;

/** Frees the chat's memory when the system asks: the image cache gives back what the level calls for. */
public class MemoryTrimmer {
    public static void trim(Context context, int level) {
        if (context != null) {
            Glide.get(context).trimMemory(level);
        }
    }

    /** Frees all the image memory the chat holds. */
    public static void release(Context context) {
        if (context != null) {
            Glide.get(context).clearMemory();
        }
    }
}
