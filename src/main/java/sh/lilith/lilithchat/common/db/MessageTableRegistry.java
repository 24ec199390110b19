/*
 * Reads and writes the rows of chat_msg_table_info that record each partition table of a
 * conversation, one row per message type, target id and partition. Every lookup except the
 * no-argument listAllTableInfos filters on KEY. The lookups fill their ? placeholders through args
 * and read rows through query. query loads each row into a new ChatMessageTableInfo and closes its
 * cursor even when loading throws. Ordering by partition_id lets callers walk partitions forward
 * or backward in time.
 */
package sh.lilith.lilithchat.common.db;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;
import java.util.List;

import sh.lilith.lilithchat.im.storage.MsgStorageKey;
import sh.lilith.lilithchat.pojo.ChatMessageTableInfo;

/**
 * The rows of chat_msg_table_info: one per partition table of a conversation, with its message
 * count and server id bounds.
 */
public class MessageTableRegistry {
    /**
     * The placeholders must get msg_type first and target_id second, the order in which args
     * writes them.
     */
    private static final String KEY = "msg_type=? AND target_id=?";

    /**
     * Saves a new registry row for one partition; its timestamp is set from partitionKey, the
     * partition's first time, not from the current clock.
     */
    public static ChatMessageTableInfo createTableInfo(MsgStorageKey key, long partitionKey, int partitionId, String tableName) {
        ChatMessageTableInfo info = new ChatMessageTableInfo();
        info.msgType = key.msgType;
        info.targetId = key.targetId;
        info.partitionId = partitionId;
        info.timestamp = partitionKey;
        info.tableName = tableName;
        info.save();
        return info;
    }

    public static ChatMessageTableInfo getTableInfo(MsgStorageKey key, int partitionId) {
        // When several rows match, only the first one the database returns is used; when none
        // match, null is returned.
        List<ChatMessageTableInfo> list = query(KEY + " AND partition_id=?", args(key, partitionId), null);
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<ChatMessageTableInfo> listAllTableInfos() {
        return query(null, null, "partition_id ASC");
    }

    public static List<ChatMessageTableInfo> listAllTableInfos(MsgStorageKey key) {
        return query(KEY, args(key), "partition_id ASC");
    }

    /** Ascending partitions when ascending, else descending (the order the reads walk them). */
    public static List<ChatMessageTableInfo> listTableInfos(MsgStorageKey key, boolean ascending) {
        return query(KEY, args(key), "partition_id " + (ascending ? "ASC" : "DESC"));
    }

    /** The partitions before partitionId, nearest first, when backwards; else those after it. */
    public static List<ChatMessageTableInfo> listAdjacentTableInfos(MsgStorageKey key, int partitionId, boolean backwards) {
        // Example: with partitionId 5, backwards gives 4, 3, 2 and so on, nearest first; forwards
        // gives 6, 7 and so on.
        return query(KEY + " AND partition_id" + (backwards ? "<?" : ">?"), args(key, partitionId),
                "partition_id " + (backwards ? "DESC" : "ASC"));
    }

    public static List<ChatMessageTableInfo> listTableInfosBetween(MsgStorageKey key, int fromPartition, int toPartition) {
        // Both bounds are excluded: from 2 to 5 yields partitions 3 and 4 only.
        return query(KEY + " AND partition_id>? AND partition_id<?", args(key, fromPartition, toPartition), "partition_id ASC");
    }

    public static List<ChatMessageTableInfo> listTableInfosByServerId(MsgStorageKey key, long serverMsgId) {
        // Matches rows whose stored min and max server ids enclose serverMsgId; more than one row
        // can match, and all are returned in partition order.
        return query(KEY + " AND min_msg_id<=? AND max_msg_id>=?", args(key, serverMsgId, serverMsgId), "partition_id ASC");
    }

    public static void deleteAll(MsgStorageKey key) {
        // Only the registry rows of the key are deleted here; no partition table is dropped by
        // this call.
        ActiveAndroid.getDatabase().delete("chat_msg_table_info", KEY, args(key));
    }

    /**
     * Example: args(key, 3, 7) gives {msgType, targetId, "3", "7"}; int partition ids widen to
     * long when passed in.
     */
    private static String[] args(MsgStorageKey key, long... more) {
        String[] args = new String[2 + more.length];
        args[0] = String.valueOf(key.msgType);
        args[1] = String.valueOf(key.targetId);
        for (int i = 0; i < more.length; i++) {
            args[2 + i] = String.valueOf(more[i]);
        }
        return args;
    }

    private static List<ChatMessageTableInfo> query(String selection, String[] args, String order) {
        List<ChatMessageTableInfo> list = new ArrayList<>();
        // A null column list selects every column, which loadFromCursor then reads.
        Cursor cursor = ActiveAndroid.getDatabase().query("chat_msg_table_info", null, selection, args, null, null, order);
        try {
            while (cursor.moveToNext()) {
                ChatMessageTableInfo info = new ChatMessageTableInfo();
                info.loadFromCursor(cursor);
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
