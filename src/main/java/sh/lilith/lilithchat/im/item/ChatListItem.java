package sh.lilith.lilithchat.im.item;

import sh.lilith.lilithchat.pojo.ChatMessage;

/** A row of the chat screen's message list: its message and what kind of row shows it. */
public class ChatListItem {
    public enum ItemType {
        SENT_MESSAGE, RECEIVED_MESSAGE, SENT_VOICE_MESSAGE, RECEIVED_VOICE_MESSAGE
    }

    private final ChatMessage message;

    public ChatListItem(ChatMessage message) {
        this.message = message;
    }

    public ChatMessage getChatMessage() {
        return message;
    }

    public ItemType getType() {
        boolean voice = message.getMessageContentType() == ChatMessage.FLAG_TYPE_VOICE;
        if (message.getOwnerFlag()) {
            return voice ? ItemType.SENT_VOICE_MESSAGE : ItemType.SENT_MESSAGE;
        }
        return voice ? ItemType.RECEIVED_VOICE_MESSAGE : ItemType.RECEIVED_MESSAGE;
    }
}
