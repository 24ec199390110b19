/*
 * Recomputes the safe area each time the activity's window gains focus. Starting from the decor
 * view's full size, it moves each edge in by the display cutout's safe inset and gives the result
 * and the cutout bounding rects to the listener. The brand check lower-cases Build.BRAND, so the
 * listener's set must hold lower-case names.
 */
package sh.lilith.component.notch;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import sh.lilith.component.base.Component;

/**
 * When the window gains focus, reads its display cutouts and tells the listener the area they leave free
 * (not on the brands the listener disables).
 */
public class NotchComponent extends Component<NotchApi.NotchComponentListener> {
    NotchComponent(Activity activity, NotchApi.NotchComponentListener listener) {
        super(activity, listener);
    }

    @Override
    protected void onWindowFocusChanged(boolean hasFocus) {
        Set<String> disabled = listener.getDisabledBrands();
        // Losing focus or a disabled brand sends nothing, so the listener keeps whatever it had
        // last.
        if (!hasFocus || disabled != null && disabled.contains(Build.BRAND.toLowerCase(Locale.ROOT))) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        // For example, a 1080x2400 decor with a safe top inset of 80 gives the rect (0, 80, 1080,
        // 2400).
        Rect safeArea = new Rect(0, 0, decor.getWidth(), decor.getHeight());
        List<Rect> cutouts = new ArrayList<>();
        // Without root insets, for instance before the view is attached, the full window is
        // reported with an empty cutout list.
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout != null) {
            safeArea.left += cutout.getSafeInsetLeft();
            safeArea.top += cutout.getSafeInsetTop();
            safeArea.right -= cutout.getSafeInsetRight();
            safeArea.bottom -= cutout.getSafeInsetBottom();
            cutouts.addAll(cutout.getBoundingRects());
        }
        listener.onSafeAreaInsetsChanged(safeArea, cutouts);
    }
}
