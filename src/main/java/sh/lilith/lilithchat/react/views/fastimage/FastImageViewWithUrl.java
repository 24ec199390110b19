package sh.lilith.lilithchat.react.views.fastimage;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Priority;

import javax.annotation.Nullable;

/** The native view of the JS UI's FastImage: an ImageView that FastImageViewManager loads its source into. */
public class FastImageViewWithUrl extends ImageView {
    /** This view's props as the manager's setters last wrote them; its update transaction reads them. */
    Priority mPriority;
    Integer mColor;
    ImageView.ScaleType mScaleType;
    boolean mIsDirty;
    FastImageCacheControl mCacheControl;
    @Nullable
    FastImageSource mImageSource;
    String mDefaultUriStr;

    public FastImageViewWithUrl(Context context) {
        super(context);
    }
}
