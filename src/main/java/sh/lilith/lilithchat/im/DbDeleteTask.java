/*
 * Runnable that deletes the message's row from ChatImageDao; UploadResultCallback queues it on
 * BackgroundExecutor once the uploaded URL is recorded.
 */
package sh.lilith.lilithchat.im;

import sh.lilith.lilithchat.common.db.ChatImageDao;

class DbDeleteTask implements Runnable {

    final UploadResultCallback callback;

    DbDeleteTask(UploadResultCallback uploadResultCallback) {
        super();
        this.callback = uploadResultCallback;
    }

    @Override
    public void run() {
        ChatImageDao.delete(callback.mediaCallback.message);
    }
}
