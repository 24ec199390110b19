/*
 * Runnable that deletes the upload task's message from the chat image table, reaching the message
 * through its UploadCallback.
 */
package sh.lilith.lilithchat.im;

import sh.lilith.lilithchat.common.db.ChatImageDao;

class DbRemoveTask
implements Runnable {

	final UploadCallback callback;

	DbRemoveTask(UploadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		ChatImageDao.delete(callback.uploadTask.message);
	}
}
