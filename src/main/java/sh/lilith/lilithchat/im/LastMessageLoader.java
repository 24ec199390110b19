/*
 * Task body that looks up a conversation's last message id and loads that message from storage,
 * emitting a result keyed by the storage key. A missing conversation or an id of zero or less
 * emits a pair of two nulls right away. Otherwise ReadPositionCallback emits once the load
 * completes, first comparing the message with the position stored in positions.
 */
package sh.lilith.lilithchat.im;

import android.util.Pair;

import java.util.Map;

import sh.lilith.lilithchat.common.db.ConversationDao;
import sh.lilith.lilithchat.common.task.TaskBody;
import sh.lilith.lilithchat.common.task.TaskEmitter;
import sh.lilith.lilithchat.im.storage.ChatMessageStorageManagerCompat;
import sh.lilith.lilithchat.im.storage.MsgStorageKey;
import sh.lilith.lilithchat.pojo.ChatMessage;
import sh.lilith.lilithchat.pojo.ConversationMessage;

class LastMessageLoader
implements TaskBody<Pair<MsgStorageKey, Pair<ChatMessage, ChatMessage>>> {

	final MsgStorageKey key;
	final Map positions;

	LastMessageLoader(ChatMessageBroker broker, MsgStorageKey key, Map positions) {
		this.key = key;
		this.positions = positions;
	}

	@Override
	public void run(TaskEmitter<Pair<MsgStorageKey, Pair<ChatMessage, ChatMessage>>> result) {
		ConversationMessage msg = ConversationDao.findConversation(key.msgType, key.targetId);
		// An id of zero or below means no message is recorded, so nothing is loaded.
		if (msg == null || msg.lastMsgId <= 0) {
			Pair<ChatMessage, ChatMessage> pair = new Pair<ChatMessage, ChatMessage>(null, null);
			result.emit(new Pair<MsgStorageKey, Pair<ChatMessage, ChatMessage>>(key, pair));
			return;
		}
		ChatMessageStorageManagerCompat.getInstance().loadByIndex(key, msg.lastMsgId, new ReadPositionCallback(this, result));
	}
}
