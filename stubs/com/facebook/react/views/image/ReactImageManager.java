package com.facebook.react.views.image;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

/** Stand-in for React Native's ReactImageManager: the view manager of JS's Image, making ReactImageViews. */
public class ReactImageManager extends ViewManager<ReactImageView> {
    private AbstractDraweeControllerBuilder draweeControllerBuilder;
    private final GlobalImageLoadListener globalImageLoadListener;
    private final Object callerContext;

    public ReactImageManager() {
        this(null, null, null);
    }

    public ReactImageManager(AbstractDraweeControllerBuilder draweeControllerBuilder, Object callerContext) {
        this(draweeControllerBuilder, null, callerContext);
    }

    public ReactImageManager(AbstractDraweeControllerBuilder draweeControllerBuilder, GlobalImageLoadListener globalImageLoadListener, Object callerContext) {
        this.draweeControllerBuilder = draweeControllerBuilder;
        this.globalImageLoadListener = globalImageLoadListener;
        this.callerContext = callerContext;
    }

    @Override
    public String getName() {
        return "RCTImageView";
    }

    /** Fresco's controller builder, made on first use when none was given. */
    public AbstractDraweeControllerBuilder getDraweeControllerBuilder() {
        if (draweeControllerBuilder == null) {
            draweeControllerBuilder = Fresco.newDraweeControllerBuilder();
        }
        return draweeControllerBuilder;
    }

    public Object getCallerContext() {
        return callerContext;
    }

    @Override
    public ReactImageView createViewInstance(ThemedReactContext context) {
        return new ReactImageView(context, getDraweeControllerBuilder(), globalImageLoadListener, callerContext);
    }
}
