package sh.lilith.lilithchat.im;

import sh.lilith.lilithchat.common.db.ChatImageDAO;

class DbDeleteTask implements Runnable {

    final UploadResultCallback callback;

    DbDeleteTask(UploadResultCallback uploadResultCallback) {
        super();
        this.callback = uploadResultCallback;
    }

    @Override
    public void run() {
        ChatImageDAO.delete(callback.mediaCallback.message);
    }
}
