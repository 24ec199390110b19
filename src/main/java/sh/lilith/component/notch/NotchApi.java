package sh.lilith.component.notch;

import android.app.Activity;
import android.graphics.Rect;

import java.util.List;
import java.util.Set;

import sh.lilith.component.base.ComponentApi;

/** The notch component: the part of the screen that no cutout covers. */
public class NotchApi {
    public static final ComponentApi<NotchComponent, NotchComponentListener> API =
            new ComponentApi<NotchComponent, NotchComponentListener>() {
                @Override
                protected NotchComponent create(Activity activity, NotchComponentListener listener) {
                    return new NotchComponent(activity, listener);
                }
            };

    public interface NotchComponentListener {
        /** The window's area free of cutouts, and the cutouts' rects. */
        void onSafeAreaInsetsChanged(Rect safeArea, List<Rect> cutouts);

        /** The device brands whose cutouts are not read (their full window counts as safe); null for none. */
        Set<String> getDisabledBrands();
    }
}
