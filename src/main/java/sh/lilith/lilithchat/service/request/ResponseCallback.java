package sh.lilith.lilithchat.service.request;

import org.json.JSONObject;

/** The answer of a chat server call: its data (null on failure), the API error code (0: none) and message. */
public interface ResponseCallback {
    void onResponse(JSONObject json, int errorCode, String errorMsg);
}
