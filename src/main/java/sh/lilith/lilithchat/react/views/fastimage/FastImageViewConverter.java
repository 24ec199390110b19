package sh.lilith.lilithchat.react.views.fastimage;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.facebook.react.bridge.ReadableMap;

/** Reads the FastImage props that JS gives: the source's uri, priority and cache rule, and the resize mode. */
public class FastImageViewConverter {

    public static FastImageSource getImageSource(Context context, ReadableMap source) {
        return new FastImageSource(source.getString("uri"));
    }

    /** "low", "normal" (the default) or "high". */
    public static Priority getPriority(ReadableMap source) {
        String priority = source.hasKey("priority") ? source.getString("priority") : null;
        if ("low".equals(priority)) {
            return Priority.LOW;
        } else if ("high".equals(priority)) {
            return Priority.HIGH;
        }
        return Priority.NORMAL;
    }

    /** "immutable" (the default), "web" or "cacheOnly". */
    public static FastImageCacheControl getCacheControl(ReadableMap source) {
        String cache = source.hasKey("cache") ? source.getString("cache") : null;
        if ("web".equals(cache)) {
            return FastImageCacheControl.WEB;
        } else if ("cacheOnly".equals(cache)) {
            return FastImageCacheControl.CACHE_ONLY;
        }
        return FastImageCacheControl.IMMUTABLE;
    }

    /** "contain", "cover" (the default), "stretch" or "center". */
    public static ImageView.ScaleType getScaleType(String resizeMode) {
        if ("contain".equals(resizeMode)) {
            return ImageView.ScaleType.FIT_CENTER;
        } else if ("stretch".equals(resizeMode)) {
            return ImageView.ScaleType.FIT_XY;
        } else if ("center".equals(resizeMode)) {
            return ImageView.ScaleType.CENTER_INSIDE;
        }
        return ImageView.ScaleType.CENTER_CROP;
    }
}
