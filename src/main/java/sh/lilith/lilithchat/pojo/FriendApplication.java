package sh.lilith.lilithchat.pojo;

import org.json.JSONObject;

/** A friend request the logged-in user sent that is not answered yet. */
public class FriendApplication {
    public long targetUid;
    public long timestamp;

    public static FriendApplication fromJson(JSONObject json) {
        FriendApplication application = new FriendApplication();
        application.targetUid = json.optLong("target_uid");
        application.timestamp = json.optLong("timestamp");
        return application;
    }
}
