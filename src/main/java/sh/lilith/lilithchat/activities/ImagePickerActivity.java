/*
 * Bridges the device's image picker to the chat. start launches this activity with a count cap,
 * and onCreate opens the system chooser once. onActivityResult turns the returned content
 * addresses into file paths through FileUtils, keeps those whose file exists, caps them at the
 * count and answers the caller before finishing. The first path's size is read with BitmapUtils so
 * the caller gets its width and height without decoding the image again.
 */
package sh.lilith.lilithchat.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;

import sh.lilith.lilithchat.common.media.image.ImageSize;
import sh.lilith.lilithchat.lib.util.BitmapUtils;
import sh.lilith.lilithchat.lib.util.FileUtils;

/**
 * Lets the player pick images with the device's picker and answers with their files (copies in the chat's
 * cache): "result_selected_images" (paths), and the first one's size ("result_selected_image_width",
 * "_height"). Cancelled, or nothing picked: RESULT_CANCELED.
 */
public class ImagePickerActivity extends Activity {
    private static final String EXTRA_MAX_COUNT = "max_count";
    private static final int PICK = 1;

    public enum Mode { IMAGE_PICKER }

    public static void start(Activity activity, int requestCode, Mode mode, int maxCount) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: a recreated activity is still waiting for the first chooser's
        // answer, so asking again would open a second chooser.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            // Several images are allowed only when the cap is above 1; the cap is 1 when the extra
            // is missing.
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX_COUNT, 1) > 1);
            startActivityForResult(Intent.createChooser(pick, null), PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> paths = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            int max = getIntent().getIntExtra(EXTRA_MAX_COUNT, 1);
            if (data.getClipData() != null) {
                // The cap counts added paths, not picks: with max 3 and five picked, the loop ends
                // once three files were added, so a pick whose file is missing lets a later one
                // in.
                for (int i = 0; i < data.getClipData().getItemCount() && paths.size() < max; i++) {
                    add(paths, data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                add(paths, data.getData());
            }
        }
        // An empty list covers a cancel, an answer without data, and picks whose files could not
        // be found alike.
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent().putStringArrayListExtra("result_selected_images", paths);
            ImageSize size = BitmapUtils.decodeSize(paths.get(0));
            // A null size means the first image could not be measured; the answer then carries the
            // paths without width and height.
            if (size != null) {
                result.putExtra("result_selected_image_width", size.width);
                result.putExtra("result_selected_image_height", size.height);
            }
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private void add(ArrayList<String> paths, Uri uri) {
        File file = FileUtils.getFileFromUri(this, uri);
        if (file != null && file.exists()) {
            paths.add(file.getPath());
        }
    }
}
