/*
 * Tracks how much of the window's height stays visible, for example while a soft keyboard covers
 * part of it, through one shared instance. attach keeps a weak reference to the activity's first
 * content child and registers a global layout listener. On each layout pass, the visible display
 * frame height is compared with the stored one; only when it changes are that height and the root
 * view's height saved for the getters.
 */
package sh.lilith.lilithchat.open;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        getInstance().attach(activity);
    }

    private View getContentView() {
        return contentView != null ? contentView.get() : null;
    }

    private int screenHeight;
    private int usableHeight;



    private void updateScreenHeight() {
        int h = computeUsableHeight();
        if (h != usableHeight) {
            View view = getContentView();
            if (view != null) {
                screenHeight = view.getRootView().getHeight();
                usableHeight = h;
            }
        }
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getUsableHeight() {
        return usableHeight;
    }

    private AndroidBug5497Workaround() {

    }

    private void attach(Activity activity) {
        // Must be called after the activity has set its content view, because the first child of
        // the content frame is the view that gets observed.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        View contentView = content.getChildAt(0);
        // Held weakly so the shared instance does not keep the view alive; once the view is
        // collected, computeUsableHeight returns 0 and the stored heights stop changing.
        this.contentView = new WeakReference<>(contentView);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                AndroidBug5497Workaround.this.updateScreenHeight();
            }
        });
    }

    private WeakReference<View> contentView;

    private int computeUsableHeight() {
        View view = getContentView();
        if (view == null) {
            return 0;
        }
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    // Lazily created singleton
    private static class InstanceHolder {
        private static final AndroidBug5497Workaround INSTANCE = new AndroidBug5497Workaround();
    }

    public static AndroidBug5497Workaround getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
