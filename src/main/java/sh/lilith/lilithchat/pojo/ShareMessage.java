/*
 * Persists the state and timestamp of a shared item, keyed by share id and type, and converts it
 * to a React Native map.
 */
package sh.lilith.lilithchat.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.facebook.react.bridge.WritableMap;

import sh.lilith.lilithchat.react.ReactConvertible;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;

@Table(name = "share_messages2")
public class ShareMessage extends Model implements ReactConvertible {

		/**
		 * share_id and type form a unique group with REPLACE, so only one row is kept per pair.
		 */
		@Column(name = "share_id",
						uniqueGroups = "UNX_share_messages2",
						onUniqueConflicts = Column.ConflictAction.REPLACE)
		public long shareMessageId;
		@Column(name = "type",
						uniqueGroups = "UNX_share_messages2",
						onUniqueConflicts = Column.ConflictAction.REPLACE)
		public int type;
		@Column(name = "state")
		public int state;
		@Column(name = "timestamp")
		public long timestamp;
		public long localId;
		public int localFlag;

		@Override
		public WritableMap toWritableMap() {
				// Returns null if no map can be created; the share id and timestamp are stored as
				// doubles.
				WritableMap map = RNBridgeUtils.createMap();
				if (map == null) {
						return null;
				}

				map.putDouble("shareId", shareMessageId);
				map.putInt("type", type);
				map.putInt("state", state);
				map.putDouble("timestamp", timestamp);
				return map;
		}
}
