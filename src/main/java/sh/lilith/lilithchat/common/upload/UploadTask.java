/*
 * Runnable run on BackgroundExecutor that starts the upload of one file under its key, keeping
 * both files and the uploader for the result handler.
 */
package sh.lilith.lilithchat.common.upload;

import java.io.File;

import sh.lilith.lilithchat.kit.upload.ImageUploader;

class UploadTask implements Runnable {
    final CustomImageUploader outer;
    final String key;
    final File uploadFile;
    final File originalFile;

    UploadTask(CustomImageUploader outer, String key, File uploadFile, File originalFile) {
        this.outer = outer;
        this.key = key;
        this.uploadFile = uploadFile;
        this.originalFile = originalFile;
    }

    @Override
    public void run() {
        ImageUploader.upload(key, uploadFile, new UploadResultHandler(this));
    }
}
