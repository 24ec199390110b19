/*
 * Gathers the logged-in user's profile into one JS map for the UI. Guild and bubble configs nest
 * inside it as maps of their own, each built by its own toWritableMap.
 */
package sh.lilith.lilithchat.pojo;

import com.facebook.react.bridge.WritableMap;

import sh.lilith.lilithchat.react.WritableMapConvertible;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;

/** The logged-in chat user: the IM uid, the game's user id, and the profile shown with each message sent. */
public class UserInfo implements WritableMapConvertible {
    public long uid;
    public long id;
    /**
     * Starts true, so a user built without setting this field is sent with isShow true.
     */
    public boolean isShow = true;
    public String nickname;
    public String avatarUrl;
    public String avatarFrame;
    public String badgeUrl;
    public String subtitle;
    public int vipLevel;
    public GuildInfo guild;
    public BubbleConfig bubbleConfigs;

    @Override
    public WritableMap toWritableMap() {
        WritableMap map = RNBridgeUtils.createMap();
        // Both ids go as doubles since the map has no long type, and they are exact only up to
        // 2^53.
        map.putDouble("uid", uid);
        map.putDouble("id", id);
        map.putBoolean("isShow", isShow);
        map.putString("nickname", nickname);
        map.putString("avatarUrl", avatarUrl);
        map.putString("avatarFrame", avatarFrame);
        map.putString("badgeUrl", badgeUrl);
        map.putString("subtitle", subtitle);
        map.putInt("vipLevel", vipLevel);
        // A null guild or bubble config leaves its key out of the map entirely rather than sending
        // null, so JS sees it as undefined.
        if (guild != null) {
            map.putMap("guild", guild.toWritableMap());
        }
        if (bubbleConfigs != null) {
            map.putMap("bubbleConfigs", bubbleConfigs.toWritableMap());
        }
        return map;
    }
}
