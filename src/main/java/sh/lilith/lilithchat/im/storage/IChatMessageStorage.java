package sh.lilith.lilithchat.im.storage;

import java.util.List;

import sh.lilith.lilithchat.pojo.ChatMessage;

/** A message storage: the memory one, the database one, and the manager that picks between them. */
public interface IChatMessageStorage extends IChatMessageSessionStorage, IChatMessageStorageCallbacks, IChatMessageStorageReadable {
    /** Stores a new message; the listener gets it with its index. */
    void saveMessage(ChatMessage message, ImageUploadListener listener);

    /** Stores a message at the index it carries. */
    void insertMessage(ChatMessage message);

    void updateMessage(ChatMessage message, ImageUploadListener listener);

    /** Stores a batch; the callback gets the stored messages of each conversation in order. */
    void updateMessages(List<ChatMessage> messages, BatchCallback callback);

    void removeMessage(ChatMessage message);

    void updateMessageField(MsgStorageKey key, IChatMessageIndex index, String field, long value);

    /** Reads count messages next to base, before it or after it. */
    void loadAround(MsgStorageKey key, ChatMessage base, int count, boolean before, ReadCallback callback);

    /** Reads the message whose server id is serverMsgId (null when there is none). */
    void loadByIndex(MsgStorageKey key, long serverMsgId, ReadCallback callback);
}
