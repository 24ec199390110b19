package sh.lilith.lilithforum.common.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithforum.common.async.Async;
import sh.lilith.lilithforum.utils.ImageUtil;
import sh.lilith.lilithpsp.common.Size;

/**
 * Lets the player pick an image for a forum page: the page gets the picked file's key ("uri"),
 * name, byte size and scaled pixel size, and later names the key to upload it.
 */
public class ImageChooserFromOverrideUrl {
    private static final int REQUEST_SELECT_IMAGE = 2004;

    public interface Callback {
        void onSelected(JSONObject file);
    }

    /** The picked images by the key the page got. */
    public final Map<String, Uri> resultUriList = new ConcurrentHashMap<>();
    private Callback callback;

    public void selectImage(Activity activity, Callback callback) {
        this.callback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        activity.startActivityForResult(intent, REQUEST_SELECT_IMAGE);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Callback picked = callback;
        Uri uri = data == null ? null : data.getData();
        if (requestCode != REQUEST_SELECT_IMAGE || resultCode != Activity.RESULT_OK || uri == null || picked == null) {
            return;
        }
        callback = null;
        Async.run(() -> {
            String key = uri.toString();
            resultUriList.put(key, uri);
            Pair<Long, Size> size = ImageUtil.getImageSize(uri);
            try {
                picked.onSelected(new JSONObject().put("uri", key).put("name", ImageUtil.getFileName(activity, uri))
                        .put("size", size.first).put("width", size.second.width).put("height", size.second.height));
            } catch (JSONException ignored) {
                // keys are fixed
            }
        });
    }
}
