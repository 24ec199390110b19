/*
 * Scans a QR code either live from the camera through ZXing's CaptureManager or from a picked
 * image decoded by QRCodeDecoder, and returns it via setResult. onCreate sizes the scan frame to
 * the full display, makes the close button return code -2, and starts decoding with the beep off.
 * The album button uses the system photo picker when available and otherwise an image-picker
 * intent answered in onActivityResult. Both image paths end in handleImageUri, which returns the
 * same kind of result intent CaptureManager gives for camera scans, plus an album flag. The
 * lifecycle overrides pass each event on to the CaptureManager.
 */
package com.galnotra.sdk.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.Size;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.ui.R;
import com.galnotra.sdk.base.ui.Toasts;
import com.galnotra.sdk.common.util.BitmapUtils;
import com.galnotra.sdk.common.util.PhotoPickUtil;
import com.galnotra.sdk.common.util.QRCodeDecoder;

public class CustomScanActivity extends BaseActivity {

    /**
     * Request code for the fallback picker; onActivityResult matches on it.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 10023458;

    private CaptureManager capture;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Frame size equals the screen's pixel size, so the framing rectangle covers the whole
        // display.
        Size viewSize = new Size(screenWidth, screenHeight);
        setContentView(R.layout.activity_custom_scanner);
        DecoratedBarcodeView dbv = findViewById(R.id.zxing_barcode_scanner);
        BarcodeView barcodeView = findViewById(R.id.zxing_barcode_surface);
        // Any exception during scanner setup is only printed; the activity stays open.
        try {

            barcodeView.setFramingRectSize(viewSize);
            ImageView close = findViewById(R.id.zxing_close);
            close .setFocusable(true);
            close.setOnClickListener((v) -> {
                // Closing returns result code -2 with no data intent.
                setResult(-2, null);
                finish();
            });
            capture = new CaptureManager(this, dbv);
            Intent intent = getIntent();
            // Put on the intent before initializeFromIntent reads it, so the scanner starts with
            // the beep disabled.
            intent.putExtra("BEEP_ENABLED", false);
            capture.initializeFromIntent(intent, savedInstanceState);
            // Keeps CaptureManager from showing its own dialog when camera permission is missing.
            capture.setShowMissingCameraPermissionDialog(false);
            capture.decode();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The picker callback is registered only under the same availability check the album
        // button uses below.
        if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable()) {
            PhotoPickUtil.INSTANCE.registerCallback(this, (uri) -> {
                if (uri != null) {
                    handleImageUri(uri);
                }
                // The callback is a Kotlin function type, so the Java lambda has to return a
                // value; null is returned.
                return null;
            });
        }
        ImageView ivAlbum = findViewById(R.id.iv_scan_login_album);
        ivAlbum.setFocusable(true);
        ivAlbum.setOnClickListener((v) -> {
                    if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable()) {
                        PhotoPickUtil.INSTANCE.pickPhoto();
                    } else {
                        BitmapUtils.startImagePicker(this, REQUEST_CODE_PICK_IMAGE);
                    }
                }
        );
    }

    /**
     * Decodes the image at the given URI; on success it returns RESULT_OK and finishes, otherwise
     * it shows a toast and keeps scanning.
     */
    private void handleImageUri(Uri imageUri) {
        final Result result = QRCodeDecoder.INSTANCE.decode(this, imageUri);
        if (result != null) {
            // No camera source data is attached, since the code came from a still image.
            BarcodeResult barcodeResult = new BarcodeResult(result, null);
            Intent originalResult = CaptureManager.resultIntent(barcodeResult, null);
            // Only album results carry this extra, which lets the caller tell them apart from
            // camera scans.
            originalResult.putExtra("album", true);
            setResult(Activity.RESULT_OK, originalResult);
            finish();
        } else {
            Toasts.INSTANCE.show(this, R.string.lilith_sdk_scan_login_no_qrcode_detected);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the fallback picker's successful result with a data URI; a cancelled pick
        // is ignored.
        if (requestCode == REQUEST_CODE_PICK_IMAGE
                && resultCode == Activity.RESULT_OK
                && data != null
                && data.getData() != null) {
            handleImageUri(data.getData());
        }
    }
}
