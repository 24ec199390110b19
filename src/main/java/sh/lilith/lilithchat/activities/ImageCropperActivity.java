/*
 * Launches a uCrop-based square cropping screen for an image file and reads the cropped result
 * back out of the returned Intent. The static start methods chain down to startCropWithMaxSize,
 * which builds the uCrop request with a 1:1 ratio, a size cap and either a circular or a framed
 * overlay. It then points the Intent at this subclass, so the onCreate here runs. That onCreate
 * lets the uCrop base build its layout first, keeps the crop view, and adds a bottom bar whose two
 * buttons rotate or reset the image.
 */
package sh.lilith.lilithchat.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.GestureCropImageView;

import java.io.File;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.config.AppRoot;
import sh.lilith.lilithchat.lib.util.FileUtils;

public class ImageCropperActivity extends UCropActivity implements View.OnClickListener {

    /**
     * Used as both the width and height cap by the shorter start methods; as a static final it is
     * read once when the class loads, so a later change to the crop size config does not reach it.
     */
    private static final int defaultMaxResultSize = AppRoot.getInstance().getCropSizeConfig().getValue();
    private static final boolean circleCrop = AppRoot.getInstance().getCircleCropConfig().isEnabled();

    private GestureCropImageView cropImageView;

    public static void startCrop(Activity activity, String filePath) {
        // The request code is fixed at 69 here; callers that need another code use
        // startCropForResult.
        ImageCropperActivity.startCropForResult(activity, 69, filePath);
    }

    public static void startCropForResult(Activity activity, int requestCode, String filePath) {
        ImageCropperActivity.startCropWithMaxSize(activity, requestCode, filePath, defaultMaxResultSize);
    }

    public static void startCropWithMaxSize(Activity activity, int requestCode, String filePath, int maxSize) {
        // The source is the resolved input path; the destination comes from
        // FileUtils.createImageFilePath, and getOutputPath later reports it back from the result
        // Intent.
        UCrop uCrop = UCrop.of(ImageCropperActivity.getFileUri(filePath), ImageCropperActivity.getDefaultFileUri(activity));
        UCrop.Options options = new UCrop.Options();
        // The three values are for uCrop's scale, rotate and aspect-ratio tabs in that order.
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ALL, UCropActivity.ALL);
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(false);
        options.setToolbarTitle("");
        options.setToolbarWidgetColor(activity.getResources().getColor(android.R.color.white));
        // Circle mode dims everything outside a circle and drops the rectangular frame and grid;
        // otherwise the square frame and grid are drawn.
        if (circleCrop) {
            options.setCircleDimmedLayer(true);
            options.setShowCropFrame(false);
            options.setShowCropGrid(false);
        } else {
            options.setCircleDimmedLayer(false);
            options.setShowCropFrame(true);
            options.setShowCropGrid(true);
        }

        uCrop.withOptions(options);
        uCrop.withAspectRatio(1, 1);
        // With the 1:1 ratio above, maxSize caps both sides, e.g. maxSize 640 gives an output no
        // larger than 640 by 640.
        uCrop.withMaxResultSize(maxSize, maxSize);
        Intent cropIntent = uCrop.getIntent(activity);
        // uCrop's Intent targets UCropActivity; swapping the class makes this subclass handle it,
        // so the custom control bar gets added.
        cropIntent.setClass(activity, ImageCropperActivity.class);
        activity.startActivityForResult(cropIntent, requestCode);
    }

    public static String getOutputPath(Intent data) {
        Uri resultUri = UCrop.getOutput(data);
        // Returns an empty string rather than null when the result carries no output Uri.
        return resultUri == null ? "" : resultUri.getPath();
    }

    public static int getCroppedImageWidth(Intent data) {
        return UCrop.getOutputImageWidth(data);
    }

    public static int getCroppedImageHeight(Intent data) {
        return UCrop.getOutputImageHeight(data);
    }

    private static Uri getFileUri(String filePath) {
        filePath = FileUtils.resolvePath(filePath);
        return Uri.fromFile(new File(filePath));
    }

    private static Uri getDefaultFileUri(Context context) {
        return Uri.fromFile(new File(FileUtils.createImageFilePath(context)));
    }

    private void setupCropLayout() {
        ViewGroup photoBoxLayout = (ViewGroup) this.findViewById(R.id.ucrop_photobox);
        // Inflated without a parent, so its placement comes only from the params built below.
        View cropControlBar = LayoutInflater.from(this).inflate(R.layout.lilithchat_sdk_crop_bottom_control, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        photoBoxLayout.addView(cropControlBar, params);

        ViewGroup cropFrameLayout = (ViewGroup) this.findViewById(R.id.ucrop_frame);
        RelativeLayout.LayoutParams frameLayoutParams = (RelativeLayout.LayoutParams) cropFrameLayout.getLayoutParams();
        // Puts the crop frame above the new bar; without this rule the bottom-aligned bar would
        // sit over the lower part of the crop area.
        frameLayoutParams.addRule(RelativeLayout.ABOVE, R.id.lilithchat_sdk_layout_crop_control);
        cropFrameLayout.setLayoutParams(frameLayoutParams);

        this.findViewById(R.id.iv_anticlockwise_rotate).setOnClickListener(this);
        this.findViewById(R.id.iv_restore_state).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_anticlockwise_rotate) {
            // -90 gives an anticlockwise quarter turn; both buttons pass the same 200 to the crop
            // view.
            this.cropImageView.postRotateRunnable(-90, 200);
        } else if (v.getId() == R.id.iv_restore_state) {
            this.cropImageView.reset(200);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate builds uCrop's layout, so every findViewById below depends on running
        // after it.
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.findViewById(R.id.toolbar).setBackgroundColor(this.getResources().getColor(android.R.color.black));
        // Kept for onClick; the click listeners are only attached afterwards in setupCropLayout,
        // so no click can reach a null view.
        this.cropImageView = (GestureCropImageView) this.findViewById(R.id.image_view_crop);
        this.setupCropLayout();
    }
}
