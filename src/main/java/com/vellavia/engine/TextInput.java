package com.vellavia.engine;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * The field that takes the soft keyboard's text for the engine: a 1x1 EditText kept at the back of the
 * game activity's content, added once.
 */
public class TextInput {
    static EditText field;

    public static void init() {
        if (field != null || AndroidUtils.gameActivity == null) {
            return;
        }
        field = new EditText(AndroidUtils.gameActivity);
        field.setAlpha(0f);
        ViewGroup content = AndroidUtils.gameActivity.findViewById(android.R.id.content);
        content.addView(field, 0, new FrameLayout.LayoutParams(1, 1));
    }
}
