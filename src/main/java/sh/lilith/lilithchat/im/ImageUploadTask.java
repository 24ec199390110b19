/*
 * Handles the prepare step of an image upload. If preparing fails, the message is dispatched at
 * once and a temporary .imgcap copy is removed. If it succeeds, the image file's content is read
 * and written to imagePath, and UploadCallback finishes the flow.
 */
package sh.lilith.lilithchat.im;

import java.io.File;
import java.io.FileNotFoundException;

import sh.lilith.lilithchat.core.upload.PrepareCallback;
import sh.lilith.lilithchat.lib.util.CursorReader;
import sh.lilith.lilithchat.lib.util.FileCopier;
import sh.lilith.lilithchat.pojo.ChatMessage;

class ImageUploadTask
implements PrepareCallback {

	final ChatMessageBroker broker;
	final ChatMessage message;
	final File imageFile;
	final File originalFile;
	final String imagePath;

	ImageUploadTask(ChatMessageBroker broker, ChatMessage message, File file, File originalFile, String imagePath) {
		this.broker = broker;
		this.message = message;
		this.imageFile = file;
		this.originalFile = originalFile;
		this.imagePath = imagePath;
	}

	@Override
	public void onPrepared(boolean bPrepared) {
		if (!bPrepared) {
			ChatMessageBroker.dispatchMessage(broker, message);
			// Only a separate copy ending in .imgcap is deleted, so the original file is always
			// kept.
			if (imageFile != originalFile) {
				String path = imageFile.getPath();
				if (path.endsWith(".imgcap")) {
					imageFile.delete();
				}
			}
			return;
		}
		String value = null;
		try {
			value = CursorReader.readFile(imageFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		FileCopier.write(imagePath, value == null ? "" : value, new UploadCallback(this));
	}
}
