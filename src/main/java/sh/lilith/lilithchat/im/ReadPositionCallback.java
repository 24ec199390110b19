package sh.lilith.lilithchat.im;

import android.util.Pair;

import sh.lilith.lilithchat.core.async.Result;
import sh.lilith.lilithchat.im.storage.ChatMessageReader;
import sh.lilith.lilithchat.im.storage.MessageKey;
import sh.lilith.lilithchat.pojo.ChatMessage;

class ReadPositionCallback
implements ChatMessageReader.MessageStorageListener {

	final LastMessageLoader loader;
	final Result result;

	ReadPositionCallback(LastMessageLoader loader, Result result) {
		this.loader = loader;
		this.result = result;
	}

	@Override
	public void onResult(ChatMessage info) {
		if (info != null) {
			Long seqId = (Long)loader.positions.get(loader.key);
			// A positive stored position at or beyond the loaded message's seqId completes with
			// null instead of a pair. For example, position 12 with seqId 15 gives null.
			if (seqId != null && seqId > 0 && seqId <= info.seqId) {
				result.setResult(null);
				return;
			}
		}
		// A null message still completes, with a null first element.
		Pair<ChatMessage, ChatMessage> pair = new Pair<ChatMessage, ChatMessage>(info, null);
		result.setResult(new Pair<MessageKey, Pair<ChatMessage, ChatMessage>>(loader.key, pair));
	}

	@Override
	public void onChanged(int opCode, ChatMessage oldValue, ChatMessage newValue, ChatMessageReader.MessageStorageInfo info) {
		// ignore
	}
}
