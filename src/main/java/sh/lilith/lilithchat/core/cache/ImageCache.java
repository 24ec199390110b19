package sh.lilith.lilithchat.core.cache;

import android.graphics.Bitmap;

import sh.lilith.lilithchat.react.views.RCTImageCache;

/** The chat's image cache (RCTImageCache) under the name its uploaders use. */
public class ImageCache {
    private static final ImageCache INSTANCE = new ImageCache();

    public static ImageCache getInstance() {
        return INSTANCE;
    }

    public void put(String key, Bitmap bitmap) {
        RCTImageCache.getInstance().putBitmap(key, bitmap);
    }
}
