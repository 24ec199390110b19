package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/** Stand-in for uCrop's GestureCropImageView: the image being cropped and the angle it is turned by. */
public class GestureCropImageView extends ImageView {
    private Bitmap bitmap;
    private float angle;

    public GestureCropImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public Bitmap getCurrentBitmap() {
        return bitmap;
    }

    public float getCurrentAngle() {
        return angle;
    }

    /** Turns the image by the degrees (the animation's duration is not shown here). */
    public void postRotateRunnable(float degrees, long durationMs) {
        angle = (angle + degrees) % 360;
        setRotation(angle);
    }

    /** Back to the image as it came. */
    public void reset(long durationMs) {
        angle = 0;
        setRotation(0);
    }
}
