/*
 * Runs after the message carrying the uploaded URL has been stored. It caches a 240-size thumbnail
 * of the local image under that URL, deletes leftover .imgcap files, and then has the broker send
 * the message to the server. All its state is read through the UploadResultCallback and its
 * MediaUploadCallback.
 */
package sh.lilith.lilithchat.im;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import sh.lilith.lilithchat.core.cache.ImageCache;
import sh.lilith.lilithchat.base.log.AppLogger;
import sh.lilith.lilithchat.im.storage.IChatMessageStorageCallbacks.ImageUploadListener;
import sh.lilith.lilithchat.lib.util.BitmapUtils;
import sh.lilith.lilithchat.pojo.ChatMessage;

class ImageUploadCallback implements ImageUploadListener {

    final UploadResultCallback resultCallback;

    ImageUploadCallback(UploadResultCallback uploadResultCallback) {
        super();
        this.resultCallback = uploadResultCallback;
    }

    @Override
    public void onResult(ChatMessage message) {
        // With a null message, no thumbnail is cached, no file is deleted and nothing is sent.
        if (message == null)
            return;

        // GIF uploads get no cached thumbnail; the check ignores case, so ".GIF" is skipped too.
        if (!resultCallback.uploadedUrl.toLowerCase().endsWith(".gif")) {
            Bitmap snapshot = BitmapFactory.decodeFile(resultCallback.mediaCallback.localFile.getAbsolutePath());

            if (snapshot != null) {
                Bitmap resized = BitmapUtils.resize(snapshot, 240, true);

                // The thumbnail is cached only when resize returned a new bitmap, not the same
                // instance it was given.
                if (resized != snapshot) {
                    ImageCache.getInstance().put(resultCallback.uploadedUrl + "", resized);
                }
            }
        }

        // The temp copy is deleted only when it is a separate .imgcap file; the source file is
        // checked on its own below.
        if (resultCallback.mediaCallback.tempFile != resultCallback.mediaCallback.localFile && resultCallback.mediaCallback.tempFile.getPath().endsWith(".imgcap")) {
            resultCallback.mediaCallback.tempFile.delete();
        }

        if (resultCallback.mediaCallback.localFile.getPath().endsWith(".imgcap")) {
            resultCallback.mediaCallback.localFile.delete();
        }

        if (AppLogger.openLog)
            AppLogger.debug(">>>>>> uploaded an image: " + resultCallback.uploadedUrl);

        resultCallback.mediaCallback.broker.sendMessageToServer(message);
    }
}
