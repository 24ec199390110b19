package sh.lilith.lilithchat.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/** A user on the logged-in user's blacklist, as the chat server lists it. */
public class BlackUser {
    public long uid;
    public String nickname;
    public String avatarUrl;

    public static BlackUser fromJson(JSONObject json) {
        BlackUser user = new BlackUser();
        user.uid = json.optLong("uid");
        user.nickname = json.optString("nickname");
        user.avatarUrl = json.optString("avatar_url");
        return user;
    }

    public JSONObject toJson() {
        try {
            return new JSONObject().put("uid", uid).put("nickname", nickname).put("avatar_url", avatarUrl);
        } catch (JSONException e) {
            return null;
        }
    }
}
