package sh.lilith.lilithchat.common.db;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;

import sh.lilith.lilithchat.pojo.ChatImage;
import sh.lilith.lilithchat.pojo.ChatMessage;

/** The images of the user's conversations (chat_image rows), each tied to its message by the message's index. */
public class ChatImageDao {
    public static void save(ChatMessage message, String url) {
        if (!Cache.isInitialized() || message.getMessageIndex() == null) {
            return;
        }
        ChatImage image = new ChatImage();
        image.msgType = message.msgType;
        image.targetId = message.targetId;
        image.bindStorageMessage(message.getMessageIndex());
        image.url = url;
        image.timestamp = message.timestamp;
        image.save();
    }

    public static void delete(ChatMessage message) {
        if (!Cache.isInitialized() || message.getMessageIndex() == null) {
            return;
        }
        ActiveAndroid.getDatabase().delete("chat_image", "msg_type=? AND target_id=? AND msg_index=?", new String[]{
                String.valueOf(message.msgType), String.valueOf(message.targetId), String.valueOf(message.getMessageIndex().getIndex())});
    }
}
