package sh.lilith.lilithchat.core.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Images the chat has at hand, by their address (up to 16 MB), so an image just sent is not downloaded again. */
public class ImageCache {
    private static final ImageCache INSTANCE = new ImageCache();
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static ImageCache getInstance() {
        return INSTANCE;
    }

    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
