package sh.lilith.lilithchat.im.storage;

import java.util.List;
import java.util.Map;

import sh.lilith.lilithchat.pojo.ChatMessage;

/** The conversation-wide writes of a storage, and the callbacks of its writes. */
public interface IChatMessageStorageCallbacks {
    /** Drops the conversation's messages. */
    void deleteSession(MsgStorageKey key);

    /** Clears what the conversation's messages carry besides themselves (their ext json). */
    void clearSession(MsgStorageKey key);

    interface BatchCallback {
        void onBatchInserted(Map<MsgStorageKey, List<ChatMessage>> results);
    }

    /** Gets the stored message, or null when it could not be stored. */
    interface ImageUploadListener {
        void onResult(ChatMessage message);
    }
}
