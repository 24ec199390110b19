package sh.lilith.lilithchat.im;

import android.util.Pair;

import java.util.Map;

import sh.lilith.lilithchat.common.db.ConversationListDao;
import sh.lilith.lilithchat.core.async.Result;
import sh.lilith.lilithchat.core.async.ResultListener;
import sh.lilith.lilithchat.im.storage.ChatMessageStorageManager;
import sh.lilith.lilithchat.im.storage.MessageKey;
import sh.lilith.lilithchat.pojo.ChatMessage;
import sh.lilith.lilithchat.pojo.ConversationMessage;

class LastMessageLoader
implements ResultListener<Pair<MessageKey, Pair<ChatMessage, ChatMessage>>> {

	final MessageKey key;
	final Map positions;

	LastMessageLoader(ChatMessageBroker broker, MessageKey key, Map positions) {
		this.key = key;
		this.positions = positions;
	}

	@Override
	public void load(Result<Pair<MessageKey, Pair<ChatMessage, ChatMessage>>> result) {
		ConversationMessage msg = ConversationListDao.query(key.ownerId, key.peerId);
		// No conversation row, or a last id of zero or less, completes at once with (key, (null,
		// null)) and never touches message storage.
		if (msg == null || msg.lastMsgId <= 0) {
			Pair<ChatMessage, ChatMessage> pair = new Pair<ChatMessage, ChatMessage>(null, null);
			result.setResult(new Pair<MessageKey, Pair<ChatMessage, ChatMessage>>(key, pair));
			return;
		}
		// Otherwise the result is set later by ReadPositionCallback once the last message is
		// loaded.
		ChatMessageStorageManager.getInstance().loadMessage(key, msg.lastMsgId, new ReadPositionCallback(this, result));
	}
}
