/*
 * Persists one conversation entry per pair of message type and sender id. An entry holds the last
 * message preview, unread and mention state, draft and settings, and converts to and from React
 * Native maps. fillFromReactMap and toWritableMap use the same keys for most fields. The unread
 * and notify indexes are also exposed as index objects rebuilt from the stored numbers. equals and
 * hashCode look only at msgType and senderId, matching the table's unique group.
 */
package sh.lilith.lilithchat.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import sh.lilith.lilithchat.im.storage.ChatMessageStorageManagerCompat;
import sh.lilith.lilithchat.im.storage.IChatMessageIndex;
import sh.lilith.lilithchat.lib.util.TimeAgoUtil;
import sh.lilith.lilithchat.react.ReactConvertible;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;

@Table(name = "conversation_message")
public class ConversationMessage extends Model implements ReactConvertible {

		/**
		 * msgType and senderId form a unique group with REPLACE, so saving a second row with the
		 * same pair replaces the first.
		 */
		@Column(name = "msg_type", uniqueGroups = "UNX_conversion_message", onUniqueConflicts = Column.ConflictAction.REPLACE)
		public int msgType;
		@Column(name = "sender_id", uniqueGroups = "UNX_conversion_message", onUniqueConflicts = Column.ConflictAction.REPLACE)
		public long senderId;
		@Column(name = "sender_name")
		public String senderName;
		@Column(name = "content_type")
		public int contentType;
		@Column(name = "content")
		public String content;
		@Column(name = "avatar_url")
		public String avatarUrl;
		@Column(name = "timestamp")
		public long timestamp = 0;
		@Column(name = "unread_count")
		public int unreadCount;
		@Column(name = "is_sticky")
		public boolean isSticky;
		/**
		 * The default of -1 counts as muted in isMuted until a setting is loaded.
		 */
		@Column(name = "recv_msg_setting")
		public int recvMsgSetting = -1;
		@Column(name = "notify_me")
		public boolean notifyMe;
		/**
		 * Starts at -1 until an index is bound through setNotifyStorageMessage or filled from a
		 * map.
		 */
		@Column(name = "notify_msg_index")
		public long notifyMeMsgIndex = -1;
		@Column(name = "notify_msg_index_list")
		public String notifyMsgIndexList;
		@Column(name = "notify_me_content")
		public String notifyMeContent;
		@Column(name = "unread_index")
		public long unreadIndex = -1;
		@Column(name = "draft")
		public String draft;
		@Column(name = "ext_setting")
		public long extSetting = 0;
		@Column(name = "uid")
		public long uid;
		@Column(name = "state")
		public int state = 1;
		@Column(name = "last_read_msg_id")
		public long lastReadMsgId = 0;
		@Column(name = "last_msg_id")
		public long lastMsgId = 0;
		@Column(name = "game_id", indexGroups = "IDX_conversion_message")
		public int gameId;
		@Column(name = "server_id", indexGroups = "IDX_conversion_message")
		public String serverId = "";
		@Column(name = "available")
		public int available = 1;
		@Column(name = "active_timestamp")
		public long activeTimestamp = 0;

		/**
		 * Overwrites every field it reads and leaves gameId, serverId and state as they are. The
		 * keys differ from the field names for notifyMeMsgIndex and notifyMeContent, which are
		 * read from notifyMsgIndex and notifyMsgContent.
		 */
		public void fillFromReactMap(ReadableMap readableMap) {
				msgType = RNBridgeUtils.getInt(readableMap, "msgType");
				senderId = RNBridgeUtils.getLong(readableMap, "senderId");
				senderName = RNBridgeUtils.getString(readableMap, "senderName");
				contentType = RNBridgeUtils.getInt(readableMap, "contentType");
				content = RNBridgeUtils.getString(readableMap, "content");
				avatarUrl = RNBridgeUtils.getString(readableMap, "avatarUrl");
				timestamp = RNBridgeUtils.getLong(readableMap, "timestamp");
				unreadCount = RNBridgeUtils.getInt(readableMap, "unreadCount");
				isSticky = RNBridgeUtils.getBoolean(readableMap, "isSticky");
				recvMsgSetting = RNBridgeUtils.getInt(readableMap, "recvMsgSetting");
				notifyMe = RNBridgeUtils.getBoolean(readableMap, "notifyMe");
				notifyMeMsgIndex = RNBridgeUtils.getLong(readableMap, "notifyMsgIndex");
				notifyMeContent = RNBridgeUtils.getString(readableMap, "notifyMsgContent");
				unreadIndex = RNBridgeUtils.getLong(readableMap, "unreadIndex");
				draft = RNBridgeUtils.getString(readableMap, "draft");
				extSetting = RNBridgeUtils.getLong(readableMap, "extSetting");
				uid = RNBridgeUtils.getLong(readableMap, "uid");
				lastReadMsgId = RNBridgeUtils.getLong(readableMap, "lastReadMsgId");
				lastMsgId = RNBridgeUtils.getLong(readableMap, "lastMsgId");
				// The current available value and an empty string are passed as the fallback
				// arguments for these two keys.
				available = RNBridgeUtils.optInt(readableMap, "available", available);
				notifyMsgIndexList = RNBridgeUtils.optString(readableMap, "notifyMsgIndexList", "");
				activeTimestamp = RNBridgeUtils.getLong(readableMap, "activeTimestamp");
		}

		public void setUnreadStorageMessage(final IChatMessageIndex messageIndex) {
				// A null index is ignored, keeping the previous unreadIndex.
				if (messageIndex == null) {
						return;
				}
				this.unreadIndex = messageIndex.getIndex();
		}

		public IChatMessageIndex getUnreadStorageMessage() {
				// Rebuilds an index object from unreadIndex on each call.
				return ChatMessageStorageManagerCompat.getInstance().getIndexFactory().createFlaggedIndex(unreadIndex, 1, 0);
		}

		public void setNotifyStorageMessage(final IChatMessageIndex messageIndex) {
				// A null index is ignored, keeping the previous notifyMeMsgIndex.
				if (messageIndex == null) {
						return;
				}
				this.notifyMeMsgIndex = messageIndex.getIndex();
		}

		public IChatMessageIndex getNotifyStorageMessage() {
				return ChatMessageStorageManagerCompat.getInstance().getIndexFactory().createFlaggedIndex(notifyMeMsgIndex, 1, 0);
		}

		@Override
		public WritableMap toWritableMap() {
				// Returns null if no map can be created. Long fields are stored as doubles because
				// WritableMap has no long type. timesAgo is derived from timestamp by TimeAgoUtil
				// on each call and has no stored field. gameId, serverId and state are not
				// included.
				WritableMap map = RNBridgeUtils.createMap();
				if (map == null) {
						return null;
				}

				map.putInt("msgType", msgType);
				map.putDouble("senderId", senderId);
				map.putString("senderName", senderName);
				map.putInt("contentType", contentType);
				map.putString("content", content);
				map.putString("avatarUrl", avatarUrl);
				map.putDouble("timestamp", timestamp);
				map.putInt("unreadCount", unreadCount);
				map.putBoolean("isSticky", isSticky);
				map.putInt("recvMsgSetting", recvMsgSetting);
				map.putBoolean("notifyMe", notifyMe);
				map.putDouble("notifyMsgIndex", notifyMeMsgIndex);
				map.putString("notifyMsgContent", notifyMeContent);
				map.putDouble("unreadIndex", unreadIndex);
				map.putString("draft", draft);
				map.putDouble("extSetting", extSetting);
				map.putDouble("uid", uid);
				map.putDouble("lastReadMsgId", lastReadMsgId);
				map.putDouble("lastMsgId", lastMsgId);
				map.putString("timesAgo", TimeAgoUtil.format(timestamp));
				map.putInt("available", available);
				map.putString("notifyMsgIndexList", notifyMsgIndexList);
				map.putDouble("activeTimestamp", activeTimestamp);

				return map;
		}

		public boolean isMuted() {
				// Zero or any negative value counts as muted. Example: the default -1 and 0 are
				// muted, while 1 is not.
				return recvMsgSetting <= 0;
		}

		@Override
		public boolean equals(Object obj) {
				if (this == obj) {
						return true;
				}

				// Requires an exact class match, so an instance of a subclass never equals a
				// ConversationMessage.
				if (obj == null || ConversationMessage.class != obj.getClass()) {
						return false;
				}

				ConversationMessage other = (ConversationMessage) obj;
				if (this.msgType != other.msgType) {
						return false;
				}
				if (this.senderId != other.senderId) {
						return false;
				}

				return true;
		}

		@Override
		public int hashCode() {
				// Combines the same two fields as equals. Example: msgType 2 and senderId 100 give
				// 2 * 31 + 100 = 162; the long sum is cast to int, which drops its high 32 bits
				// for large ids.
				return (int) (msgType * 31L + senderId);
		}
}
