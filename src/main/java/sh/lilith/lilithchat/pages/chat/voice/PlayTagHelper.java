package sh.lilith.lilithchat.pages.chat.voice;

import sh.lilith.lilithchat.im.storage.ChatMessageStorageManagerCompat;
import sh.lilith.lilithchat.lib.ui.PlayButton;
import sh.lilith.lilithchat.pojo.ChatMessage;

/** The play tags that the voice rows set on their buttons, and what playing marks. */
public class PlayTagHelper {
    /** The tag the row at the position set on its button (an empty one when it set none). */
    public static PlayTag getPlayTag(PlayButton button, int position) {
        Object tag = button.getTag();
        if (!(tag instanceof PlayTag)) {
            tag = new PlayTag();
            button.setTag(tag);
        }
        return (PlayTag) tag;
    }

    /** A received voice message that was played is read. */
    public static void markPlayed(ChatMessage message) {
        if (message.getMessageState() == ChatMessage.FLAG_STATE_UNREAD) {
            message.setMessageState(ChatMessage.FLAG_STATE_READ);
            ChatMessageStorageManagerCompat.getInstance().updateMessage(message, null);
        }
    }
}
