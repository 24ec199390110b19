package sh.lilith.lilithchat.sdk;

import java.util.Collections;

import sh.lilith.lilithchat.im.ChatMessageBroker;
import sh.lilith.lilithchat.im.storage.MsgStorageKey;

/**
 * A message the UI wants to show (by its server id) in the conversation open there: the IM core is asked
 * for the conversation's messages from that one on, which come to storage and the UI as received ones.
 */
public class ChatMessageLoader {
    public static void loadMessage(long serverMsgId) {
        MsgStorageKey key = ChatMessageBroker.getInstance().getCurrentKey();
        if (key != null && serverMsgId > 0) {
            ChatMessageBroker.getInstance().pullChatMessages(Collections.singletonMap(key, serverMsgId - 1), null, false);
        }
    }
}
