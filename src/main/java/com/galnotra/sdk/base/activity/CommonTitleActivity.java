/*
 * Builds a framed dialog activity with a title bar, optional left and right buttons, a divider and
 * a content area. onCreate installs the frame through the base class, looks up its views and
 * applies an optional scale from the intent. After that, the overridden setContentView calls place
 * a subclass's view inside the content area instead of replacing the frame, so subclasses must
 * call super.onCreate before setContentView. Back presses and the left button both go through
 * handleBackPress, and the hooks isFullscreen, isTitleHidden and createContentLayoutParams shape
 * the frame.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;

public class CommonTitleActivity extends com.galnotra.sdk.base.BaseDialogActivity {
    /**
     * Intent extra holding a float factor that onCreate multiplies into the root layout's scale.
     */
    public static final String SCALE_EXTRA_KEY = "appended_scale";
    public FrameLayout rootLayout;
    public FrameLayout titleLayout;
    public TextView titleText;
    public View leftButton;
    public View rightButton;
    public View divider;
    public FrameLayout contentLayout;

    /**
     * Root layout scale as last read by readScale; stays 1.0 below API 11.
     */
    public float scaleX = 1.0f, scaleY = 1.0f;

    /**
     * Only the int and View forms are overridden. setContentView(View, LayoutParams) still reaches
     * the base class, which replaces the whole frame.
     */
    @Override
    public void setContentView(int layoutResId) {
        setContentInternal(getLayoutInflater().inflate(layoutResId, null), true);
    }

    @Override
    public void setContentView(View view) {
        setContentInternal(view, true);
    }

    private void setContentInternal(View contentView, boolean showTitle) {
        // Both callers pass true, so the title shows unless isTitleHidden says otherwise. A null
        // view changes only the title's visibility.
        titleLayout.setVisibility(showTitle && !isTitleHidden() ? View.VISIBLE : View.GONE);
        if (contentView == null) {
            return;
        }
        // Replaces any earlier content, so the area holds one content view at a time.
        contentLayout.removeAllViews();
        contentLayout.addView(contentView);
    }

    public boolean isTitleHidden() {
        return false;
    }

    /**
     * Applies the rect as margins of the content area inside the frame; for example, Rect(16, 0,
     * 16, 0) indents it 16 px on each side. The cast assumes the content area sits in a
     * FrameLayout, and missing params become MATCH_PARENT.
     */
    public void setContentMargins(Rect rect) {
        if (rect == null) {
            return;
        }
        if (contentLayout == null) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        params.rightMargin = rect.right;
        params.bottomMargin = rect.bottom;
        contentLayout.setLayoutParams(params);
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /**
     * View scale needs API 11; below that the fields keep their current values.
     */
    private void readScale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (null != rootLayout) {
                scaleX = rootLayout.getScaleX();
                scaleY = rootLayout.getScaleY();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null, the default, picks the layout by isFullscreen and lets the base class size it.
        // Non-null params are applied only to the titled layout, and the fullscreen frame ignores
        // them. The super calls here reach the base class's setContentView, not this class's
        // overrides, so the frame becomes the root view.
        ViewGroup.LayoutParams layoutParams = createContentLayoutParams();
        if (layoutParams == null) {
            int resId = isFullscreen() ? R.layout.lilith_sdk_dialog_activity_common_fullscreen :
                    R.layout.lilith_sdk_dialog_activity_common_title;
            super.setContentView(resId);
        } else {
            if (!isFullscreen()) {
                LayoutInflater inflater = LayoutInflater.from(this);
                super.setContentView(inflater.inflate(R.layout.lilith_sdk_dialog_activity_common_title, null), layoutParams);
            } else {
                super.setContentView(R.layout.lilith_sdk_dialog_activity_common_fullscreen);
            }
        }

        // These lookups need the frame in place first. An id missing from the layout leaves its
        // field null, and only the button wiring and setRightButtonVisibility check for that.
        rootLayout = (FrameLayout) findViewById(R.id.root);
        titleLayout = (FrameLayout) findViewById(R.id.title);
        titleText = (TextView) findViewById(R.id.title_text);
        divider = findViewById(R.id.divider);
        contentLayout = (FrameLayout) findViewById(R.id.content);
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);

        if (leftButton != null) {
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBackPress();
                }
            });
        }

        if (rightButton != null) {
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightButtonClick();
                }
            });
        }
        // scale the root layout by the factor passed in the intent
        Intent intent = this.getIntent();

        // The factor multiplies the current scale: a layout at 1.0 with an extra of 0.8 ends at
        // 0.8. The default of 1 is never used, since the key is checked first.
        if (intent!=null && intent.hasExtra(SCALE_EXTRA_KEY)) {
            float newScale = intent.getFloatExtra(SCALE_EXTRA_KEY,1);
            if (null != rootLayout && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                float scaleX = rootLayout.getScaleX()*newScale;
                float scaleY = rootLayout.getScaleY()*newScale;
                rootLayout.setScaleX(scaleX);
                rootLayout.setScaleY(scaleY);
            }
        }
        // Caches the final scale for getScaleX and getScaleY.
        readScale();
        // The right button starts hidden; a subclass shows it after super.onCreate.
        setRightButtonVisibility(View.GONE);
        setRootBackgroundColor(getResources().getColor(R.color.lilith_sdk_common_background));
    }

    /**
     * Returning non-null lays out the titled frame with these params.
     */
    public ViewGroup.LayoutParams createContentLayoutParams() {
        return null;
    }

    public void setTitleText(CharSequence title) {
        titleText.setText(title);
    }

    public void setTitleTextColor(int color) {
        titleText.setTextColor(color);
    }

    public void setTitleTextSize(int unit, float size) {
        titleText.setTextSize(unit, size);
    }

    public void setTitleTextResource(int titleId) {
        titleText.setText(titleId);
    }

    public void setTitleVisibility(int visibility) {
        titleText.setVisibility(visibility);
    }

    public void setDividerVisibility(int visibility) {
        divider.setVisibility(visibility);
    }

    public void setLeftButtonVisibility(int visibility) {
        leftButton.setVisibility(visibility);
    }

    /**
     * Unlike the other setters, this one handles a layout that has no right button.
     */
    public void setRightButtonVisibility(int visibility) {
        if (rightButton != null) {
            rightButton.setVisibility(visibility);
        }
    }

    public void setRootBackground(Drawable drawable) {
        rootLayout.setBackgroundDrawable(drawable);
    }

    public void setRootBackgroundColor(int color) {
        rootLayout.setBackgroundColor(color);
    }

    public void setRootBackgroundResource(int resId) {
        rootLayout.setBackgroundResource(resId);
    }

    public void setTitleBackground(Drawable drawable) {
        titleLayout.setBackgroundDrawable(drawable);
    }

    public void setTitleBackgroundColor(int color) {
        titleLayout.setBackgroundColor(color);
    }

    public void setTitleBackgroundResource(int resId) {
        titleLayout.setBackgroundResource(resId);
    }

    /**
     * Calls the base class's onBackPressed directly, bypassing the override below, so the two
     * never recurse. Override this to intercept both the back key and the left button.
     */
    public void handleBackPress() {
        super.onBackPressed();
    }

    public void onRightButtonClick() {
    }

    public boolean isFullscreen() {
        return false;
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }


    /**
     * Re-reads the scale so getScaleX and getScaleY match the root layout after the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        readScale();
    }
}
