/*
 * Builds a received friend request from a JSON object with uid, nickname, message and timestamp
 * keys. With org.json's opt getters, a missing number reads as 0 and a missing string as empty,
 * and neither throws.
 */
package sh.lilith.lilithchat.pojo;

import org.json.JSONObject;

/** A friend request the logged-in user received and has not answered. */
public class FriendRequest {
    public long uid;
    public String nickname;
    public String message;
    public long timestamp;

    public static FriendRequest fromJson(JSONObject json) {
        FriendRequest request = new FriendRequest();
        request.uid = json.optLong("uid");
        request.nickname = json.optString("nickname");
        request.message = json.optString("message");
        request.timestamp = json.optLong("timestamp");
        return request;
    }
}
