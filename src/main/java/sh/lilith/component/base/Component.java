package sh.lilith.component.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/** A piece of device work an activity hosts (camera, orientation, notch), following the activity's lifecycle. */
public abstract class Component<L> {
    protected final Activity activity;
    protected final L listener;

    protected Component(Activity activity, L listener) {
        this.activity = activity;
        this.listener = listener;
    }

    protected void onCreate(Bundle savedState) {
    }

    /** True when the result was the component's own. */
    protected boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    protected void onConfigurationChanged(Configuration configuration) {
    }

    protected void onWindowFocusChanged(boolean hasFocus) {
    }

    protected void onDestroy() {
    }
}
