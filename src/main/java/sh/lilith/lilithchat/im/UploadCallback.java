package sh.lilith.lilithchat.im;

import sh.lilith.lilithchat.core.executor.BackgroundExecutor;
import sh.lilith.lilithchat.lib.util.FileCopier;
import sh.lilith.lilithchat.service.event.ChatEvent;

class UploadCallback
implements FileCopier.FileCopyCallback {

	final ImageUploadTask uploadTask;

	UploadCallback(ImageUploadTask task) {
		uploadTask = task;
	}

	@Override
	public void onChecked(boolean ok) {
		// When the check fails, the message content becomes imagePath. Listeners are notified
		// before storage is updated, and the image row is removed on the background executor.
		if (ok) {
			ChatMessageBroker.dispatchMessage(uploadTask.broker, uploadTask.message);
		} else {
			uploadTask.message.content = uploadTask.imagePath;
			uploadTask.broker.eventBus.post(ChatEvent.EventType.MSG_CONTENT_UPDATED, uploadTask.message);
			uploadTask.broker.messageStorage.update(uploadTask.message, new UploadResultCallback(this));
			BackgroundExecutor.execute(new DbRemoveTask(this));
		}
	}
}
