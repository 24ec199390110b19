package sh.lilith.lilithchat.im.storage;

import sh.lilith.lilithchat.im.ChatMessageCountCallback;
import sh.lilith.lilithchat.pojo.ChatMessage;

public interface IChatMessageStorageReadable {
    void queryMessages(MsgStorageKey key, IChatMessageRange range, ReadCallback callback);

    void countMessages(MsgStorageKey key, ChatMessageCountCallback callback);

    /** Gets each message of a page in order, then the page. */
    interface ReadCallback {
        void onMessage(ChatMessage message);

        void onPage(int count, ChatMessage first, ChatMessage last, ChatMessagePagePosition position);
    }

    /** Where a page stands in the conversation. */
    class ChatMessagePagePosition {
        public boolean reachesHead;
        public boolean reachesTail;
        public boolean isPreviousValidInLocal;
        public boolean isPostValidInLocal;
        public ChatMessage headMessage;
        public ChatMessage tailMessage;
    }
}
