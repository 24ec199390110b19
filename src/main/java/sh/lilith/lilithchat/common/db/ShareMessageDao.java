package sh.lilith.lilithchat.common.db;

import com.activeandroid.Cache;

import sh.lilith.lilithchat.pojo.ShareMessage;

/** The read state of the game's share cards in the chat (share_messages2 rows, one per share id and type). */
public class ShareMessageDao {
    public static void updateReadState(long shareId, int type, int state) {
        if (!Cache.isInitialized()) {
            return;
        }
        ShareMessage message = new ShareMessage();
        message.shareMessageId = shareId;
        message.type = type;
        message.state = state;
        message.timestamp = System.currentTimeMillis();
        message.save();
    }
}
