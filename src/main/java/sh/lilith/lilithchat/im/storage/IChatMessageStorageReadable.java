/*
 * The read side of a message storage: paging a conversation by range and counting its messages,
 * with results delivered through callbacks. A page's position can be turned into a React Native
 * map.
 */
package sh.lilith.lilithchat.im.storage;

import com.facebook.react.bridge.WritableMap;

import sh.lilith.lilithchat.im.ChatMessageCountCallback;
import sh.lilith.lilithchat.pojo.ChatMessage;
import sh.lilith.lilithchat.react.WritableMapConvertible;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;

public interface IChatMessageStorageReadable {
    void queryMessages(MsgStorageKey key, IChatMessageRange range, ReadCallback callback);

    void countMessages(MsgStorageKey key, ChatMessageCountCallback callback);

    /** Gets each message of a page in order, then the page. */
    interface ReadCallback {
        void onMessage(ChatMessage message);

        /**
         * count is the page size. first and last are null for an empty page in the memory storage.
         */
        void onPage(int count, ChatMessage first, ChatMessage last, ChatMessagePagePosition position);
    }

    /** Where a page stands in the conversation. */
    class ChatMessagePagePosition implements WritableMapConvertible {
        public boolean reachesHead;
        public boolean reachesTail;
        public boolean isPreviousValidInLocal;
        public boolean isPostValidInLocal;
        /**
         * Set only by storages that know them. The memory storage leaves both null.
         */
        public ChatMessage headMessage;
        public ChatMessage tailMessage;

        @Override
        public WritableMap toWritableMap() {
            // The four flags are always written. The head and tail entries are added only when
            // set, so a reader must treat them as optional.
            WritableMap map = RNBridgeUtils.createMap();
            map.putBoolean("reachesHead", reachesHead);
            map.putBoolean("reachesTail", reachesTail);
            map.putBoolean("isPreviousValidInLocal", isPreviousValidInLocal);
            map.putBoolean("isPostValidInLocal", isPostValidInLocal);
            if (headMessage != null) {
                map.putMap("headMessage", headMessage.toWritableMap());
            }
            if (tailMessage != null) {
                map.putMap("tailMessage", tailMessage.toWritableMap());
            }
            return map;
        }
    }
}
