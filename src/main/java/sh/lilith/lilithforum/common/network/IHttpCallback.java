package sh.lilith.lilithforum.common.network;

public interface IHttpCallback {
    /** The answer's text, "" when there was none (no connection or an HTTP error). */
    void onResponse(String response);
}
