/*
 * Maps each conversation key (message type and target id) to an ArrayList, and every public method
 * is synchronized on the instance. Writes append messages and number them so each memory index
 * equals its list position; removal renumbers the tail to keep that true, and update and remove
 * find a message only through that index. Reads slice the list and pass the slice to a
 * ReadCallback through page, which reports each message and then the page's bounds.
 */
package sh.lilith.lilithchat.im.storage;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sh.lilith.lilithchat.im.ChatMessageCountCallback;
import sh.lilith.lilithchat.pojo.ChatMessage;

/**
 * The storage for messages kept only while the process runs: each conversation's messages in
 * arrival order, a message's index (type 0) being its position. A page by count starts at the
 * start index's position plus its offset, counted from the newest message when the start carries
 * no message (flag bit 1 clear).
 */
class ChatMessageMemoryStorage implements IChatMessageStorage {
    /**
     * Used only for its index factory.
     */
    private final IChatMessageStorageWriter writer;
    private final Map<MsgStorageKey, List<ChatMessage>> sessions = new HashMap<>();

    ChatMessageMemoryStorage(IChatMessageStorageWriter writer) {
        this.writer = writer;
    }

    /**
     * Creates and keeps an empty list for an unknown key, so reads through here also add an entry.
     */
    private List<ChatMessage> session(MsgStorageKey key) {
        List<ChatMessage> list = sessions.get(key);
        if (list == null) {
            list = new ArrayList<>();
            sessions.put(key, list);
        }
        return list;
    }

    private static MsgStorageKey keyOf(ChatMessage message) {
        return MsgStorageKey.of(message.msgType, message.targetId);
    }

    /**
     * Any index that is not of type 0 gives -1, which update and remove treat as not found.
     */
    private int position(ChatMessage message) {
        IChatMessageIndex index = message.getMessageIndex();
        return index.getType() == 0 ? (int) index.getIndex() : -1;
    }

    @Override
    public synchronized void init(Context context, long userId) {
        // Drops every conversation. The context and user id are not used.
        sessions.clear();
    }

    @Override
    public synchronized void saveMessage(ChatMessage message, ImageUploadListener listener) {
        insertMessage(message);
        if (listener != null) {
            listener.onResult(message);
        }
    }

    @Override
    public synchronized void insertMessage(ChatMessage message) {
        List<ChatMessage> list = session(keyOf(message));
        // Whatever index the message carried is replaced: it gets its position, such as 2 for a
        // conversation's third message, with flag 1 and offset 0.
        message.setMessageIndex(writer.getIndexFactory().createAbsoluteIndex(list.size(), 1, 0));
        list.add(message);
    }

    @Override
    public synchronized void updateMessage(ChatMessage message, ImageUploadListener listener) {
        List<ChatMessage> list = session(keyOf(message));
        int pos = position(message);
        // The position must also fall inside the current list. An index from before a removal may
        // now point at another message.
        boolean found = pos >= 0 && pos < list.size();
        if (found) {
            list.set(pos, message);
        }
        if (listener != null) {
            listener.onResult(found ? message : null);
        }
    }

    @Override
    public synchronized void updateMessages(List<ChatMessage> messages, BatchCallback callback) {
        // Every message is appended as new. The map groups them by conversation in the order
        // given.
        Map<MsgStorageKey, List<ChatMessage>> results = new HashMap<>();
        for (ChatMessage message : messages) {
            insertMessage(message);
            List<ChatMessage> stored = results.get(keyOf(message));
            if (stored == null) {
                stored = new ArrayList<>();
                results.put(keyOf(message), stored);
            }
            stored.add(message);
        }
        if (callback != null) {
            callback.onBatchInserted(results);
        }
    }

    @Override
    public synchronized void removeMessage(ChatMessage message) {
        List<ChatMessage> list = session(keyOf(message));
        int pos = position(message);
        if (pos >= 0 && pos < list.size()) {
            list.remove(pos);
            // Renumbers every message after the gap so indexes stay equal to positions. Removing
            // position 1 of 4 turns the former 2 and 3 into 1 and 2.
            for (int i = pos; i < list.size(); i++) {
                list.get(i).setMessageIndex(writer.getIndexFactory().createAbsoluteIndex(i, 1, 0));
            }
        }
    }

    @Override
    public synchronized void deleteSession(MsgStorageKey key) {
        sessions.remove(key);
    }

    @Override
    public synchronized void clearSession(MsgStorageKey key) {
        for (ChatMessage message : session(key)) {
            // Only the ext json is emptied. The messages themselves stay.
            message.extJson = "";
        }
    }

    @Override
    public synchronized void countMessages(MsgStorageKey key, ChatMessageCountCallback callback) {
        if (callback != null) {
            // containsKey keeps a count of an unknown conversation from creating an empty entry.
            callback.onCount(sessions.containsKey(key) ? sessions.get(key).size() : 0);
        }
    }

    @Override
    public synchronized void updateMessageField(MsgStorageKey key, IChatMessageIndex index, String field, long value) {
        List<ChatMessage> list = session(key);
        // Uses the raw index without checking its type. An out-of-range index or an unknown field
        // name changes nothing.
        int pos = (int) index.getIndex();
        if (pos < 0 || pos >= list.size()) {
            return;
        }
        ChatMessage message = list.get(pos);
        if ("flags".equals(field)) {
            message.setFlags(value);
        } else if ("msg_id".equals(field)) {
            message.serverMsgId = value;
        } else if ("timestamp".equals(field)) {
            message.timestamp = value;
        }
    }

    @Override
    public synchronized void queryMessages(MsgStorageKey key, IChatMessageRange range, ReadCallback callback) {
        List<ChatMessage> list = session(key);
        IChatMessageIndex start = range.getStart();
        int from;
        int to;
        // Count mode. Without the start's lowest flag bit, the base is the newest message: with 10
        // messages, offset -4 and count 5, from is 9 - 4 = 5 and to is 10, giving positions 5 to
        // 9.
        if ((range.getFlag() & 1) == 1) {
            int base = (start.getFlag() & 1) == 1 ? (int) start.getIndex() : list.size() - 1;
            from = base + start.getOffset();
            to = from + range.getCount();
        } else {
            from = (int) start.getIndex() + start.getOffset();
            // The end is inclusive, hence the +1.
            to = (int) range.getEnd().getIndex() + range.getEnd().getOffset() + 1;
        }
        // Both ends are clamped to the list, so an out-of-range request yields a shorter or empty
        // page.
        page(list, Math.max(0, from), Math.min(list.size(), to), callback);
    }

    @Override
    public synchronized void loadAround(MsgStorageKey key, ChatMessage base, int count, boolean before, ReadCallback callback) {
        List<ChatMessage> list = session(key);
        int pos = position(base);
        if (pos < 0) {
            page(list, 0, 0, callback);
        } else if (before) {
            // Before gives up to count messages ending with base and after gives up to count
            // starting with it: base at 5 with count 3 gives 3 to 5 or 5 to 7.
            page(list, Math.max(0, pos - count + 1), Math.min(list.size(), pos + 1), callback);
        } else {
            page(list, pos, Math.min(list.size(), pos + count), callback);
        }
    }

    @Override
    public synchronized void loadByIndex(MsgStorageKey key, long serverMsgId, ReadCallback callback) {
        if (callback == null) {
            return;
        }
        // Linear scan; the first message with that server id wins.
        for (ChatMessage message : session(key)) {
            if (message.serverMsgId == serverMsgId) {
                callback.onMessage(message);
                return;
            }
        }
        callback.onMessage(null);
    }

    private static void page(List<ChatMessage> list, int from, int to, ReadCallback callback) {
        if (callback == null) {
            return;
        }
        // Copies the slice, so the callback does not hold a view of the live list.
        List<ChatMessage> page = from < to ? new ArrayList<>(list.subList(from, to)) : new ArrayList<ChatMessage>();
        for (ChatMessage message : page) {
            callback.onMessage(message);
        }
        ChatMessagePagePosition position = new ChatMessagePagePosition();
        // An empty conversation gives a page that reaches both head and tail, with null first and
        // last.
        position.reachesHead = from == 0;
        position.reachesTail = to >= list.size();
        // Both local-validity flags are always set true here, and head and tail messages are left
        // null.
        position.isPreviousValidInLocal = true;
        position.isPostValidInLocal = true;
        callback.onPage(page.size(), page.isEmpty() ? null : page.get(0), page.isEmpty() ? null : page.get(page.size() - 1), position);
    }
}
