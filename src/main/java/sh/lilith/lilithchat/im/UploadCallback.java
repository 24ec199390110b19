/*
 * Finishes an image upload after the file copy. On success the message is dispatched. On failure
 * its content is set to imagePath, the update is posted and stored, and its image record is
 * removed.
 */
package sh.lilith.lilithchat.im;

import sh.lilith.lilithchat.common.thread.BackgroundExecutor;
import sh.lilith.lilithchat.lib.util.FileCopier;
import sh.lilith.lilithchat.core.event.ChatEvent;

class UploadCallback
implements FileCopier.FileCopyCallback {

	final ImageUploadTask uploadTask;

	UploadCallback(ImageUploadTask task) {
		uploadTask = task;
	}

	@Override
	public void onResult(boolean ok) {
		if (ok) {
			ChatMessageBroker.dispatchMessage(uploadTask.broker, uploadTask.message);
		} else {
			uploadTask.message.content = uploadTask.imagePath;
			uploadTask.broker.eventBus.post(ChatEvent.EventType.MSG_CONTENT_UPDATED, uploadTask.message);
			uploadTask.broker.storage.updateMessage(uploadTask.message, null);
			// The image record is deleted on a background thread instead of inside this callback.
			BackgroundExecutor.execute(new DbRemoveTask(this));
		}
	}
}
