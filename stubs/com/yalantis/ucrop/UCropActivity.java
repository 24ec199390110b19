/*
 * Builds the crop screen in code and shows the source image. On the crop button it saves the crop
 * and returns RESULT_OK, or returns RESULT_ERROR through UCrop.fail when reading or writing fails.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yalantis.ucrop.view.GestureCropImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for uCrop's UCropActivity: shows the source image (in image_view_crop, inside ucrop_frame of the
 * ucrop_photobox layout, under a toolbar with the crop button ucrop_menu_crop; the ids are the app's), and
 * crops it: the largest centered rect of the aspect ratio, of the image as rotated, scaled down to the
 * largest result size, written as JPEG to the output uri. RESULT_OK gives the output and its size;
 * RESULT_ERROR the error.
 */
public class UCropActivity extends Activity {
    public static final int NONE = 0;
    public static final int SCALE = 1;
    public static final int ROTATE = 2;
    public static final int ALL = 3;

    private GestureCropImageView imageView;

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout photoBox = new RelativeLayout(this);
        photoBox.setId(id("ucrop_photobox"));
        LinearLayout toolbar = new LinearLayout(this);
        toolbar.setId(id("toolbar"));
        TextView title = new TextView(this);
        // Of the options only the title is read, and a missing one leaves the text empty, where
        // uCrop falls back to its default title.
        title.setText(getIntent().getStringExtra(UCrop.Options.EXTRA_TOOLBAR_TITLE));
        toolbar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button crop = new Button(this);
        crop.setId(id("ucrop_menu_crop"));
        crop.setText(android.R.string.ok);
        crop.setOnClickListener(v -> cropAndSaveImage());
        toolbar.addView(crop);
        RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        photoBox.addView(toolbar, toolbarParams);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(id("ucrop_frame"));
        imageView = new GestureCropImageView(this);
        imageView.setId(id("image_view_crop"));
        frame.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameParams.addRule(RelativeLayout.BELOW, toolbar.getId());
        photoBox.addView(frame, frameParams);
        setContentView(photoBox);

        Uri source = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        // The image is decoded whole on the main thread, where uCrop loads and downsamples it in a
        // background task.
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("not an image: " + source);
            }
            imageView.setImageBitmap(bitmap);
        } catch (IOException | RuntimeException e) {
            UCrop.fail(this, e);
        }
    }

    void cropAndSaveImage() {
        Bitmap image = imageView.getCurrentBitmap();
        Matrix rotation = new Matrix();
        rotation.postRotate(imageView.getCurrentAngle());
        Bitmap rotated = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), rotation, true);
        float ratio = getIntent().getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0) / Math.max(getIntent().getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 1e-6f);
        int width = rotated.getWidth();
        int height = rotated.getHeight();
        if (ratio > 0) {
            width = Math.min(rotated.getWidth(), Math.round(rotated.getHeight() * ratio));
            height = Math.min(rotated.getHeight(), Math.round(width / ratio));
        }
        Bitmap cropped = Bitmap.createBitmap(rotated, (rotated.getWidth() - width) / 2, (rotated.getHeight() - height) / 2, width, height);
        int maxX = getIntent().getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxY = getIntent().getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        if (maxX > 0 && maxY > 0 && (width > maxX || height > maxY)) {
            float scale = Math.min((float) maxX / width, (float) maxY / height);
            cropped = Bitmap.createScaledBitmap(cropped, Math.round(width * scale), Math.round(height * scale), true);
        }
        Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException | RuntimeException e) {
            UCrop.fail(this, e);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, cropped.getWidth())
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, cropped.getHeight()));
        finish();
    }
}
