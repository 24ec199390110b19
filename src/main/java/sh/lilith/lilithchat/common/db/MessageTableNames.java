package sh.lilith.lilithchat.common.db;

import sh.lilith.lilithchat.im.storage.IChatMessageIndex;
import sh.lilith.lilithchat.im.storage.MsgStorageKey;

/**
 * Names and positions of the message partition tables. A conversation's messages are split by
 * time into partitions of {@link #PARTITION_SPAN} ms; a stored message's index holds its partition
 * in bits 32-48 and its row id below, and has the database type (2) above.
 */
public class MessageTableNames {
    public static final long PARTITION_SPAN = 30L * 24 * 3600 * 1000;
    private static final long INDEX_MASK = 0x1ffffffffffffL;

    /** A stored message's partition and row id in that partition's table. */
    public static class MessageIndex {
        public final int partitionId;
        public final long rowId;

        public MessageIndex(int partitionId, long rowId) {
            this.partitionId = partitionId;
            this.rowId = rowId;
        }
    }

    public static int partitionOf(long timestamp) {
        return (int) (timestamp / PARTITION_SPAN);
    }

    /** The first time of the partition. */
    public static long partitionKey(int partitionId) {
        return partitionId * PARTITION_SPAN;
    }

    public static String tableName(MsgStorageKey key, long partitionKey) {
        return "chat_msg_" + key.msgType + "_" + key.targetId + "_" + partitionKey;
    }

    public static String indexName(String column) {
        return column;
    }

    public static long encode(MessageIndex index) {
        return (2L << 49) | ((long) index.partitionId << 32) | index.rowId;
    }

    public static MessageIndex toMessageIndex(IChatMessageIndex index) {
        return toMessageIndex(index.getIndex());
    }

    public static MessageIndex toMessageIndex(long index) {
        index &= INDEX_MASK;
        return new MessageIndex((int) (index >>> 32), index & 0xffffffffL);
    }
}
