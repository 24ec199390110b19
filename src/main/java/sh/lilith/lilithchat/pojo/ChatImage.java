/*
 * Persists one chat image record in the chat_image table and converts it to a React Native map for
 * the JS side. The image is linked to a stored message only through msgIndex. bindStorageMessage
 * writes that number, and getStorageMessage turns it back into an index object.
 */
package sh.lilith.lilithchat.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.facebook.react.bridge.WritableMap;

import sh.lilith.lilithchat.im.storage.ChatMessageStorageManagerCompat;
import sh.lilith.lilithchat.im.storage.IChatMessageIndex;
import sh.lilith.lilithchat.react.ReactConvertible;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;

@Table(name = "chat_image")
public class ChatImage extends Model implements ReactConvertible {
		@Column(name = "show_origin")
		public int showOrigin;
		@Column(name = "timestamp")
		public long timestamp;
		@Column(name = "url")
		public String url;
		/**
		 * gameId, msgType, targetId and serverId share the IDX_chat_image composite index.
		 */
		@Column(indexGroups = "IDX_chat_image", name = "game_id")
		public int gameId;
		@Column(indexGroups = "IDX_chat_image", name = "msg_type")
		public int msgType;
		@Column(indexGroups = "IDX_chat_image", name = "target_id")
		public long targetId;
		@Column(indexGroups = "IDX_chat_image", name = "server_id")
		public String serverId = "";
		@Column(name = "msg_index")
		public long msgIndex;

		public void bindStorageMessage(final IChatMessageIndex messageIndex) {
				// A null index leaves the current msgIndex untouched.
				if (messageIndex == null) {
						return;
				}
				this.msgIndex = messageIndex.getIndex();
		}

		@Override
		public WritableMap toWritableMap() {
				// Returns null when no map can be created. Long fields are stored as doubles
				// because WritableMap has no long type, so values above 2^53 lose precision;
				// gameId and serverId are not exported.
				WritableMap writableMap = RNBridgeUtils.createMap();
				if (writableMap == null) {
						return null;
				}
				writableMap.putInt("msgType", msgType);
				writableMap.putDouble("targetId", targetId);
				writableMap.putDouble("msgIndex", msgIndex);
				writableMap.putString("url", url);
				writableMap.putDouble("timestamp", timestamp);
				writableMap.putInt("showOrigin", showOrigin);
				return writableMap;
		}

		public IChatMessageIndex getStorageMessage() {
				// Builds a fresh index object from the stored number on each call rather than
				// keeping one.
				return ChatMessageStorageManagerCompat.getInstance().getIndexFactory().createFlaggedIndex(msgIndex, 1, 0);
		}
}
