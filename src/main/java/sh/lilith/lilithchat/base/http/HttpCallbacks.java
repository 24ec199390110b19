package sh.lilith.lilithchat.base.http;

/** The callbacks of the chat's HTTP calls. */
public class HttpCallbacks {
    /** The data of an answer (null on failure), whether it came from the cache, the HTTP status and the API error. */
    public interface JsonCallback<T> {
        void onResult(T json, boolean fromCache, int statusCode, int errorCode, String errorMsg);
    }
}
