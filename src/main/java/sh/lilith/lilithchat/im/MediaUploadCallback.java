/*
 * Receives the upload outcome for one chat message and its local and temp files. A failed upload
 * or an unusable URL goes to broker.onUploadFailed. On success it reads the local file into a
 * string and passes it with the URL to FileCopier.copy. The answer reaches UploadResultCallback,
 * which with ImageUploadCallback and DbDeleteTask reads this object's broker, message and files.
 */
package sh.lilith.lilithchat.im;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

import sh.lilith.lilithchat.base.log.AppLogger;
import sh.lilith.lilithchat.lib.util.CursorReader;
import sh.lilith.lilithchat.lib.util.FileCopier;
import sh.lilith.lilithchat.pojo.ChatMessage;
import sh.lilith.lilithchat.support.NetworkCallbacks.UploadCompleteListener;

/**
 * 媒体上传相关回调。
 */
class MediaUploadCallback implements UploadCompleteListener {

    final ChatMessageBroker broker;
    final ChatMessage message;

    final File localFile;
    final File tempFile;

    MediaUploadCallback(ChatMessageBroker broker, ChatMessage message, File realSrcFile, File tempFile) {
        super();
        this.broker = broker;
        this.message = message;
        this.localFile = realSrcFile;
        this.tempFile = tempFile;
    }

    @Override
    public void onUploadComplete(boolean success, String uploadedUrl) {
        if (!success) {
            broker.onUploadFailed(message);

            // Only the temp .imgcap copy is deleted here, and only when it differs from the source
            // file.
            if (localFile != tempFile && tempFile.getPath().endsWith(".imgcap")) {
                tempFile.delete();
            }

            return;
        }

        // An empty URL, or one of 501 characters or more, counts as a failed upload; unlike the
        // branch above, no temp file is removed.
        if (TextUtils.isEmpty(uploadedUrl) || uploadedUrl.length() > 500) {
            AppLogger.debug("uploadedUrl too long, %d, %s", uploadedUrl == null ? 0 : uploadedUrl.length(), uploadedUrl);
            broker.onUploadFailed(message);
            return;
        }

        String digest = null;
        try {
            digest = CursorReader.readFile(localFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // If the local file could not be read, an empty string is passed and the copy still goes
        // ahead.
        FileCopier.copy(uploadedUrl, digest == null ? "" : digest, new UploadResultCallback(this, uploadedUrl));
    }
}
