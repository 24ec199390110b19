/*
 * Receives FileCopier's answer for an uploaded file. When exists is true, the upload is marked
 * failed. Otherwise the message content becomes the uploaded URL, which is announced, stored, and
 * followed by a background delete of the image row.
 */
package sh.lilith.lilithchat.im;

import sh.lilith.lilithchat.core.event.ChatEvent.EventType;
import sh.lilith.lilithchat.common.thread.BackgroundExecutor;
import sh.lilith.lilithchat.lib.util.FileCopier;

class UploadResultCallback implements FileCopier.FileCopyCallback {

    final MediaUploadCallback mediaCallback;
    final String uploadedUrl;

    UploadResultCallback(MediaUploadCallback upload, String uploadedUrl) {
        super();
        this.mediaCallback = upload;
        this.uploadedUrl = uploadedUrl;
    }

    @Override
    public void onResult(boolean exists) {
        if (exists)
            mediaCallback.broker.onUploadFailed(mediaCallback.message);
        else {
            // The content is set first so that both the event and the storage update carry the
            // uploaded URL.
            mediaCallback.message.content = uploadedUrl;
            mediaCallback.broker.eventBus.post(EventType.MSG_CONTENT_UPDATED, mediaCallback.message);

            mediaCallback.broker.storage.updateMessage(mediaCallback.message, new ImageUploadCallback(this));

            BackgroundExecutor.execute(new DbDeleteTask(this));
        }
    }
}
