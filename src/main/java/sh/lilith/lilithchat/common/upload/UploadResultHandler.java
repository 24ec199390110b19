/*
 * Finishes one UploadTask. On failure it shows a network-error toast and reports a cancel. On
 * success it reads the uploaded file and passes its content, with the image URL, to
 * uploadFileContent. Temporary .imgcap files are deleted in both cases.
 */
package sh.lilith.lilithchat.common.upload;

import java.io.FileNotFoundException;

import sh.lilith.lilithchat.core.toast.ToastUtil;
import sh.lilith.lilithchat.kit.upload.ImageUploader;
import sh.lilith.lilithchat.kit.upload.UploadCallback;
import sh.lilith.lilithchat.lib.util.CursorReader;
import sh.lilith.lilithchat.sdk.LocalizedStrings;

class UploadResultHandler implements UploadCallback {
    final UploadTask task;

    UploadResultHandler(UploadTask task) {
        this.task = task;
    }

    @Override
    public void onUploadResult(boolean success) {
        if (!success) {
            // The references differ only when compressAndUpload made a resized copy, so only that
            // copy is removed and not the original.
            if (task.uploadFile != task.originalFile && task.uploadFile.getPath().endsWith(".imgcap") == true) {
                task.uploadFile.delete();
            }

            ToastUtil.show(LocalizedStrings.getString("network_error"));

            if (task.outer.listener != null) {
                task.outer.listener.onComplete(null, true, false);
            }
        } else {
            String newKey = ImageUploader.getImageUrl(task.key);
            String content = null;
            try {
                // content stays null if the file cannot be found, and it is still passed on.
                content = CursorReader.readFile(task.uploadFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            task.outer.uploadFileContent(newKey, content);

            // The files are deleted only after their content has been read into a string.
            if (task.originalFile.getPath().endsWith(".imgcap") == true) {
                task.originalFile.delete();
            }
            if (task.uploadFile.getPath().endsWith(".imgcap") == true) {
                task.uploadFile.delete();
            }
        }
    }
}
