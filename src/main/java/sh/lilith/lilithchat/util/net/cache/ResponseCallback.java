package sh.lilith.lilithchat.util.net.cache;

/**
 * The answer of a cached call: its data (null on failure), whether it came from the cache, the seconds
 * it stays cached, the API error code (0: none) and message.
 */
public interface ResponseCallback<T> {
    void onResponse(T data, boolean hitCache, int ttl, int errorCode, String errorMsg);
}
