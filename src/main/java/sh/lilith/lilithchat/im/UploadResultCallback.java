package sh.lilith.lilithchat.im;

import sh.lilith.lilithchat.core.event.ChatEvent.EventType;
import sh.lilith.lilithchat.support.concurrent.TaskExecutor;
import sh.lilith.lilithchat.lib.util.UploadHelper.UploadResultListener;

class UploadResultCallback implements UploadResultListener {

    final MediaUploadCallback mediaCallback;
    final String uploadedUrl;

    UploadResultCallback(MediaUploadCallback upload, String uploadedUrl) {
        super();
        this.mediaCallback = upload;
        this.uploadedUrl = uploadedUrl;
    }

    @Override
    public void onUploadResult(boolean exists) {
        if (exists)
            mediaCallback.broker.onUploadFailed(mediaCallback.message);
        else {
            mediaCallback.message.content = uploadedUrl;
            mediaCallback.broker.eventBus.post(EventType.MSG_CONTENT_UPDATED, mediaCallback.message);

            mediaCallback.broker.storage.update(mediaCallback.message, new ImageUploadCallback(this));

            TaskExecutor.execute(new DbDeleteTask(this));
        }
    }
}
