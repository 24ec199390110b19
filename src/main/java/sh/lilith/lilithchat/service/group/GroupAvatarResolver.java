package sh.lilith.lilithchat.service.group;

import org.json.JSONObject;

/** The avatar a group or channel shows: its own, else the avatar of its owner. */
public class GroupAvatarResolver {
    public static String resolveAvatar(JSONObject info) {
        String avatar = info.optString("avatar_url");
        if (avatar.isEmpty()) {
            JSONObject owner = info.optJSONObject("owner");
            avatar = owner == null ? "" : owner.optString("avatar_url");
        }
        return avatar;
    }
}
