package sh.lilith.lilithpsp.common.network;

import org.json.JSONObject;

public interface IHttpCallback {
    /** The server's JSON answer. */
    void success(JSONObject result);

    /** No answer, an HTTP error or an answer that is not JSON. */
    void fail();
}
