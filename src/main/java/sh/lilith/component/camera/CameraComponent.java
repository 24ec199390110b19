/*
 * Runs a photo capture for its host activity. startCamera sends an ACTION_IMAGE_CAPTURE intent
 * whose EXTRA_OUTPUT is a FileProvider URI for the request's file, and remembers the request and
 * its code. The host's forwarded onActivityResult matches that code, clears the pending state and
 * reports onCameraClosed. It then reports either a failure code or, after fit has rewritten the
 * file, onPictureTaken. A second startCamera before the first returns replaces the remembered
 * request, so the first capture's result is no longer claimed.
 */
package sh.lilith.component.camera;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import sh.lilith.component.base.Component;

/**
 * Starts the device's camera app for a picture into the request's file (shared through the app's file
 * provider, authority "<package>.lilithchat.fileprovider"); when it comes back, the picture is scaled down
 * to the request's largest size and written again at its quality. Error codes: 1 cancelled, 2 no picture.
 */
public class CameraComponent extends Component<CameraApi.CameraComponentListener2> {
    private CameraApi.CameraRequest pending;
    /**
     * Set together with pending in startCamera and cleared together in onActivityResult; -1 means
     * no capture is waiting.
     */
    private int pendingCode = -1;

    CameraComponent(Activity activity, CameraApi.CameraComponentListener2 listener) {
        super(activity, listener);
    }

    public void startCamera(int requestCode, CameraApi.CameraRequest request, Bundle options) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (options != null) {
            intent.putExtras(options);
        }
        ComponentName camera = intent.resolveActivity(activity.getPackageManager());
        // No app handles the intent, so the error is reported and the pending state is left as it
        // was.
        if (camera == null) {
            listener.onCameraError("no camera app");
            return;
        }
        File output = new File(request.outputPath);
        // FileProvider throws IllegalArgumentException when the file is not under a path
        // configured for this authority, before any pending state is set.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".lilithchat.fileprovider", output);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Stored before startActivityForResult so the returning result can be matched.
        pending = request;
        pendingCode = requestCode;
        activity.startActivityForResult(intent, requestCode);
        listener.onCameraOpened(new CameraApi.CameraConfigs(camera.getPackageName(), requestCode));
    }

    @Override
    protected boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false lets Components offer the result to the next component.
        if (requestCode != pendingCode || pending == null) {
            return false;
        }
        CameraApi.CameraRequest request = pending;
        // Cleared before the listener calls, so a listener that starts a new capture from them
        // keeps its new pending state.
        pending = null;
        pendingCode = -1;
        listener.onCameraClosed();
        if (resultCode != Activity.RESULT_OK) {
            listener.onPictureTakeFail(1, request);
        } else if (!fit(request)) {
            listener.onPictureTakeFail(2, request);
        } else {
            listener.onPictureTaken(request);
        }
        return true;
    }

    private static boolean fit(CameraApi.CameraRequest request) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Decoding bounds only reads the size without pixels. A missing or unreadable file leaves
        // a non-positive width or height and counts as no picture.
        BitmapFactory.decodeFile(request.outputPath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false;
        }
        Bitmap picture = BitmapFactory.decodeFile(request.outputPath);
        if (picture == null) {
            return false;
        }
        // Scale starts at 1, so pictures are only shrunk. For example, 4000x3000 with max
        // 1000x1000 gives min(1, 0.25, 0.333) = 0.25, which is 1000x750.
        float scale = 1f;
        if (request.maxWidth > 0) {
            scale = Math.min(scale, (float) request.maxWidth / picture.getWidth());
        }
        if (request.maxHeight > 0) {
            scale = Math.min(scale, (float) request.maxHeight / picture.getHeight());
        }
        Bitmap scaled = scale < 1f ? Bitmap.createScaledBitmap(picture, Math.round(picture.getWidth() * scale),
                Math.round(picture.getHeight() * scale), true) : picture;
        // Opening the stream truncates the camera's file first, and the file is rewritten as JPEG
        // at the request's quality even when no scaling was needed.
        try (FileOutputStream out = new FileOutputStream(request.outputPath)) {
            return scaled.compress(Bitmap.CompressFormat.JPEG, request.quality, out);
        } catch (IOException e) {
            // A write failure is reported like a missing picture, as error code 2.
            return false;
        }
    }
}
