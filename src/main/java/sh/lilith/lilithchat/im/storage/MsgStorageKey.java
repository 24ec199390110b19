/*
 * An immutable key for one conversation, made only through of; equals and hashCode both use the
 * type and the target id, so keys built separately from the same pair find the same map entry.
 */
package sh.lilith.lilithchat.im.storage;

/** One conversation: the chat type and the target (user or group) id. */
public class MsgStorageKey {
    public final int msgType;
    public final long targetId;

    private MsgStorageKey(int msgType, long targetId) {
        this.msgType = msgType;
        this.targetId = targetId;
    }

    public static MsgStorageKey of(int msgType, long targetId) {
        return new MsgStorageKey(msgType, targetId);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MsgStorageKey && ((MsgStorageKey) o).msgType == msgType && ((MsgStorageKey) o).targetId == targetId;
    }

    @Override
    public int hashCode() {
        // For example, type 1 with target 5 hashes to 1 * 31 + 5 = 36.
        return msgType * 31 + Long.hashCode(targetId);
    }

    @Override
    public String toString() {
        return msgType + "_" + targetId;
    }
}
