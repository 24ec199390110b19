package sh.lilith.lilithchat.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import sh.lilith.lilithchat.base.log.AppLogger;
import sh.lilith.lilithchat.jni.LilithChatInternal;

/**
 * The chat's answers to the game, handed to the native IM core (LilithChatInternal.notifyNative), which
 * passes them on to the game: a JSON object whose "type" names what it is, under the seq of the game's
 * request it answers (0 when it answers none).
 */
public class SdkCallbacks {

    /** The messages the game asked for with nativeCallbackGetChatMessageList. */
    public static void sendMessageList(long seq, JSONArray messages) {
        JSONObject body = new JSONObject();
        try {
            body.put("list", messages);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send((int) seq, "message_list", body);
    }

    /** The result of a game action (nativeCallbackExecuteAction), with the request it answers. */
    public static void sendActionResult(int actionId, JSONObject request, JSONObject result) {
        JSONObject body = new JSONObject();
        try {
            body.put("action_id", actionId);
            body.put("request", request);
            body.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(0, "action_result", body);
    }

    /** The chat's state: 1 the user's data is loaded, 2 the session ended, 3 the user was logged out. */
    public static void notifyState(int state) {
        JSONObject body = new JSONObject();
        try {
            body.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(0, "state", body);
    }

    static void send(int seq, String type, JSONObject body) {
        try {
            body.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLogger.debug("to the game: %s", body);
        LilithChatInternal.notifyNative(seq, body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
