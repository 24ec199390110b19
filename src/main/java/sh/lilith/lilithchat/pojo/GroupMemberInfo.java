/*
 * Persists one member's nickname and title within one group, one row per pair of user id and group
 * id. It converts that row to and from React Native maps.
 */
package sh.lilith.lilithchat.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import sh.lilith.lilithchat.react.ReactConvertible;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;

@Table(name = "group_member_info2")
public class GroupMemberInfo extends Model implements ReactConvertible {

		/**
		 * userId and groupId form a unique group with REPLACE, so saving the same member of the
		 * same group again replaces the earlier row.
		 */
		@Column(name = "user_id",
						uniqueGroups = "UNQ_group_member_info2",
						onUniqueConflicts = Column.ConflictAction.REPLACE)
		public long userId;
		@Column(name = "group_id",
						uniqueGroups = "UNQ_group_member_info2",
						onUniqueConflicts = Column.ConflictAction.REPLACE)
		public long groupId;
		@Column(name = "nickname")
		public String nickname;
		@Column(name = "title")
		public String title;
		@Column(name = "timestamp")
		public long timestamp;
		/**
		 * gameId and serverId share the IDX_group_member_info2 index; neither is filled from nor
		 * written to React maps.
		 */
		@Column(name = "game_id", indexGroups = "IDX_group_member_info2")
		public int gameId;
		@Column(name = "server_id", indexGroups = "IDX_group_member_info2")
		public String serverId = "";

		/**
		 * Overwrites the five mapped fields from the map, using the same keys that toWritableMap
		 * writes.
		 */
		public void fillFromReactMap(ReadableMap readableMap) {
				this.userId = RNBridgeUtils.getLong(readableMap, "userId");
				this.groupId = RNBridgeUtils.getLong(readableMap, "groupId");
				this.nickname = RNBridgeUtils.getString(readableMap, "nickname");
				this.title = RNBridgeUtils.getString(readableMap, "title");
				this.timestamp = RNBridgeUtils.getLong(readableMap, "timestamp");
		}

		@Override
		public WritableMap toWritableMap() {
				// Returns null if no map can be created; the ids and the timestamp are stored as
				// doubles since WritableMap has no long type.
				WritableMap map = RNBridgeUtils.createMap();
				if (map == null) {
						return null;
				}

				map.putDouble("userId", userId);
				map.putDouble("groupId", groupId);
				map.putString("nickname", nickname);
				map.putString("title", title);
				map.putDouble("timestamp", timestamp);
				return map;
		}
}
