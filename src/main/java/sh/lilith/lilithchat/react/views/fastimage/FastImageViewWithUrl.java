package sh.lilith.lilithchat.react.views.fastimage;

import android.content.Context;
import android.widget.ImageView;

/** The native view of the JS UI's FastImage: an ImageView that FastImageViewManager loads its source into. */
public class FastImageViewWithUrl extends ImageView {
    public FastImageViewWithUrl(Context context) {
        super(context);
    }
}
