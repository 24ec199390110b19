package sh.lilith.lilithchat.im;

import android.util.Pair;

import sh.lilith.lilithchat.common.task.TaskEmitter;
import sh.lilith.lilithchat.im.storage.IChatMessageStorageReadable;
import sh.lilith.lilithchat.im.storage.MsgStorageKey;
import sh.lilith.lilithchat.pojo.ChatMessage;

class ReadPositionCallback
implements IChatMessageStorageReadable.ReadCallback {

	final LastMessageLoader loader;
	final TaskEmitter result;

	ReadPositionCallback(LastMessageLoader loader, TaskEmitter result) {
		this.loader = loader;
		this.result = result;
	}

	@Override
	public void onMessage(ChatMessage info) {
		if (info != null) {
			Long seqId = (Long)loader.positions.get(loader.key);
			// A positive stored position at or before the loaded message's server id completes
			// with null instead of a pair. For example, position 12 with server id 15 gives null.
			if (seqId != null && seqId > 0 && seqId <= info.serverMsgId) {
				result.emit(null);
				return;
			}
		}
		// A null message still completes, with a null first element.
		Pair<ChatMessage, ChatMessage> pair = new Pair<ChatMessage, ChatMessage>(info, null);
		result.emit(new Pair<MsgStorageKey, Pair<ChatMessage, ChatMessage>>(loader.key, pair));
	}

	@Override
	public void onPage(int count, ChatMessage first, ChatMessage last, IChatMessageStorageReadable.ChatMessagePagePosition position) {
		// ignore
	}
}
