/*
 * Stores a friend request the user sent as an ActiveAndroid row and moves it to and from JS maps.
 * It is keyed by toUid where NewFriendReq uses uid; the other five fields share their names and
 * keys with NewFriendReq.
 */
package sh.lilith.lilithchat.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import sh.lilith.lilithchat.react.WritableMapConvertible;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;

/** A friend request the user sent (to toUid), with its state. One row per user. */
@Table(name = "new_friend_req_to_others")
public class NewFriendReqToOthers extends Model implements WritableMapConvertible {
    /**
     * This column is unique on its own. A second request saved to the same toUid replaces the
     * first row under SQLite's REPLACE rule, so each recipient keeps only the latest request and
     * status.
     */
    @Column(name = "to_uid", uniqueGroups = "UNX_new_friend_req_to_others", onUniqueConflicts = Column.ConflictAction.REPLACE)
    public long toUid;
    @Column(name = "nickname")
    public String nickname;
    @Column(name = "avatar_url")
    public String avatarUrl;
    @Column(name = "message")
    public String message;
    @Column(name = "status")
    public int status;
    @Column(name = "timestamp")
    public long timestamp;

    public void fromReadableMap(ReadableMap map) {
        // Reads "toUid", the key toWritableMap writes. A NewFriendReq map carries "uid" here
        // instead, so maps of the two classes are not interchangeable.
        toUid = RNBridgeUtils.getLong(map, "toUid");
        nickname = RNBridgeUtils.getString(map, "nickname");
        avatarUrl = RNBridgeUtils.getString(map, "avatarUrl");
        message = RNBridgeUtils.getString(map, "message");
        status = RNBridgeUtils.getInt(map, "status");
        timestamp = RNBridgeUtils.getLong(map, "timestamp");
    }

    @Override
    public WritableMap toWritableMap() {
        WritableMap map = RNBridgeUtils.createMap();
        // toUid and timestamp go as doubles because the map has no long, and they stay exact up to
        // 2^53.
        map.putDouble("toUid", toUid);
        map.putString("nickname", nickname);
        map.putString("avatarUrl", avatarUrl);
        map.putString("message", message);
        map.putInt("status", status);
        map.putDouble("timestamp", timestamp);
        return map;
    }
}
