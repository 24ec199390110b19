package com.facebook.react.views.image;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.view.GenericDraweeView;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.react.bridge.ReadableArray;

/** Stand-in for React Native's ReactImageView: a Fresco view that loads the first uri of its sources. */
public class ReactImageView extends GenericDraweeView {
    private final AbstractDraweeControllerBuilder draweeControllerBuilder;
    private final GlobalImageLoadListener globalImageLoadListener;
    private final Object callerContext;

    public ReactImageView(Context context, AbstractDraweeControllerBuilder draweeControllerBuilder,
                          GlobalImageLoadListener globalImageLoadListener, Object callerContext) {
        super(context, new GenericDraweeHierarchyBuilder(context.getResources()).build());
        this.draweeControllerBuilder = draweeControllerBuilder;
        this.globalImageLoadListener = globalImageLoadListener;
        this.callerContext = callerContext;
    }

    public void setSource(ReadableArray sources) {
        // Loads the first source's uri at once; React Native's view picks the source that best
        // fits its size and loads after the prop update.
        if (sources == null || sources.size() == 0 || !sources.getMap(0).hasKey("uri")) {
            setController(null);
            return;
        }
        Uri uri = Uri.parse(sources.getMap(0).getString("uri"));
        if (globalImageLoadListener != null) {
            globalImageLoadListener.onLoadAttempt(uri);
        }
        setController(draweeControllerBuilder.setCallerContext(callerContext).setUri(uri).build());
    }
}
