/*
 * Records one partition of stored chat messages for a conversation, keyed by message type, target
 * and partition. It also holds the name of the table that stores those messages, their id range
 * and their count. compareTo orders records of the same conversation by partition number.
 */
package sh.lilith.lilithchat.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import sh.lilith.lilithchat.im.storage.TableInfoComparable;

@Table(name = "chat_msg_table_info")
public class ChatMessageTableInfo extends Model implements TableInfoComparable<ChatMessageTableInfo>{

				/**
				 * msgType, targetId, partitionId and timestamp form one unique group with REPLACE,
				 * so saving a record whose four values match an existing row replaces that row.
				 */
				@Column(name = "msg_type",
								indexGroups = {
												"IDX_chat_msg_table_info1",
												"IDX_chat_msg_table_info2"
								},
								uniqueGroups = "UNX_chat_msg_table_info",
								onUniqueConflicts = Column.ConflictAction.REPLACE)
				public int msgType;
				@Column(name = "target_id",
								indexGroups = {
												"IDX_chat_msg_table_info1",
												"IDX_chat_msg_table_info2"
								},
								uniqueGroups = "UNX_chat_msg_table_info",
								onUniqueConflicts = Column.ConflictAction.REPLACE)
				public long targetId;
				@Column(name = "partition_id",
								indexGroups = "IDX_chat_msg_table_info2",
								uniqueGroups = "UNX_chat_msg_table_info",
								onUniqueConflicts = Column.ConflictAction.REPLACE)
				public int partitionId;
				@Column(name = "timestamp",
								indexGroups = "IDX_chat_msg_table_info1",
								uniqueGroups = "UNX_chat_msg_table_info",
								onUniqueConflicts = Column.ConflictAction.REPLACE)
				public long timestamp;
				@Column(name = "table_name")
				public String tableName;

				/**
				 * Ids of -1 and a count of zero are the values before any message is recorded.
				 */
				@Column(name = "min_msg_id", indexGroups = "IDX_chat_msg_table_info")
				public long minMessageId = -1;
				@Column(name = "max_msg_id", indexGroups = "IDX_chat_msg_table_info")
				public long maxMessageId = -1;
				@Column(name = "msg_count")
				public int messageCount = 0;

				@Override
				public int compareTo(ChatMessageTableInfo tableInfo) {
								// A record of another type or target gets Integer.MAX_VALUE
								// whichever side is compared, so this method gives it no order;
								// only records of one conversation are ranked.
								if (this.msgType != tableInfo.msgType || this.targetId != tableInfo.targetId) {
												return Integer.MAX_VALUE;
								}
								// Example: partition 3 against partition 5 gives -1, so 3 sorts
								// first; the timestamp plays no part in the order.
								if (this.partitionId > tableInfo.partitionId) {
												return 1;
								} else if (this.partitionId < tableInfo.partitionId) {
												return -1;
								} else {
												return 0;
								}
				}
}
