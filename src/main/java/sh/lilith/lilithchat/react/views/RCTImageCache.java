package sh.lilith.lilithchat.react.views;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Images the chat has at hand, by their address (up to 16 MB): the image views show them without loading them
 * again, and an image just sent or uploaded is put here (ImageCache) so it is not downloaded again.
 */
public class RCTImageCache {
    private static final RCTImageCache INSTANCE = new RCTImageCache();
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static RCTImageCache getInstance() {
        return INSTANCE;
    }

    public boolean hasBitmap(String key) {
        return cache.get(key) != null;
    }

    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
