package sh.lilith.lilithchat.react.views.fastimage;

/** A FastImage source's cache rule (JS "cache"): immutable (the default), web (as HTTP headers say) or cacheOnly. */
public enum FastImageCacheControl {
    IMMUTABLE,
    WEB,
    CACHE_ONLY
}
