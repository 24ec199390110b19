/*
 * Swaps React Native's stock image view manager for a subclass whose image views rewrite each
 * source "uri" before loading. createViewManagers builds the parent's manager list, drops every
 * ReactImageManager from it and appends one ReactImageManagerCompat. That manager creates
 * ReactImageViewCompat views, and their setSource copies each source map. A uri with no scheme is
 * replaced by a content uri from SDKFileProvider, so bare file paths sent from JS can be loaded.
 */
package sh.lilith.lilithchat.react.compat;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.shell.MainPackageConfig;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.views.image.GlobalImageLoadListener;
import com.facebook.react.views.image.ReactImageManager;
import com.facebook.react.views.image.ReactImageView;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import sh.lilith.lilithchat.providers.SDKFileProvider;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;

public class MainReactPackageCompat extends MainReactPackage {

    public MainReactPackageCompat(MainPackageConfig config) {
        super(config);
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The parent builds the full list first, so the image manager can only be replaced after
        // this call returns.
        List<ViewManager> viewManagers = super.createViewManagers(reactContext);

        // Replace the stock image manager with one that resolves local file paths
        for (Iterator<ViewManager> it = viewManagers.iterator(); it.hasNext(); ) {
            ViewManager vm = it.next();
            if (vm instanceof ReactImageManager) {
                // Removal goes through the iterator because removing from the list inside a
                // for-each loop would throw ConcurrentModificationException.
                it.remove();
            }
        }

        // Built with the no-arg constructor, so mGlobalImageLoadListener stays null and every view
        // is created without a global load listener.
        ReactImageManagerCompat viewManager = new ReactImageManagerCompat();
        viewManagers.add(viewManager);

        return viewManagers;
    }

    private static class ReactImageManagerCompat extends ReactImageManager {

        /**
         * Set only by the three-argument constructor; it is kept here so createViewInstance can
         * pass the same listener on to each view.
         */
        private GlobalImageLoadListener mGlobalImageLoadListener = null;

        public ReactImageManagerCompat(AbstractDraweeControllerBuilder draweeControllerBuilder, Object callerContext) {
            super(draweeControllerBuilder, callerContext);
        }

        @Override
        public ReactImageView createViewInstance(ThemedReactContext context) {
            // Returns the subclass so that uri rewriting in setSource applies to every image this
            // manager renders.
            return new ReactImageViewCompat(
                    context,
                    getDraweeControllerBuilder(),
                    mGlobalImageLoadListener,
                    getCallerContext());
        }

        public ReactImageManagerCompat(AbstractDraweeControllerBuilder draweeControllerBuilder,
                @Nullable GlobalImageLoadListener globalImageLoadListener, Object callerContext) {
            super(draweeControllerBuilder, globalImageLoadListener, callerContext);
            this.mGlobalImageLoadListener = globalImageLoadListener;
        }

        /**
         * Uses the parent's no-arg constructor, so the controller builder and caller context come
         * from the parent's defaults.
         */
        public ReactImageManagerCompat() {
        }
    }

    private static class ReactImageViewCompat extends ReactImageView {

        public ReactImageViewCompat(Context context, AbstractDraweeControllerBuilder draweeControllerBuilder, @Nullable GlobalImageLoadListener globalImageLoadListener, @Nullable Object callerContext) {
            super(context, draweeControllerBuilder, globalImageLoadListener, callerContext);
        }

        // A string without a scheme is treated as a file path and exposed through the SDK file provider
        private Uri resolveUri(String uriString) {
            try {
                Uri u = Uri.parse(uriString);
                if (u.getScheme() == null) {
                    return SDKFileProvider.getUriForFile(getContext(), uriString);
                } else {
                    return u;
                }
            } catch (Exception e) {
                // ignore
            }
            // Reached when parsing or the provider throws; the caller then leaves the source's
            // original "uri" string untouched.
            return null;
        }

        @Override
        public void setSource(@Nullable ReadableArray sources) {

            // Always starts from a fresh array, so a null or empty input reaches the parent as an
            // empty array rather than as null.
            WritableArray outputSources = RNBridgeUtils.createArray();

            // If createArray returned null, the sources are skipped and null is passed to the
            // parent.
            if (sources != null && sources.size() != 0 && outputSources != null) {

                // The one-source branch and the loop below transform entries the same way.
                if (sources.size() == 1) {
                    WritableMap source = RNBridgeUtils.copyMap(sources.getMap(0));
                    if (source != null) {
                        String uriString = source.getString("uri");
                        // The map is a copy, so rewriting its "uri" does not change the
                        // ReadableArray the bridge passed in.
                        Uri uri = resolveUri(uriString);
                        if (uri != null) {
                            source.putString("uri", uri.toString());
                        }

                        // A source whose copy comes back null is dropped, so the output can hold
                        // fewer entries than the input.
                        outputSources.pushMap(source);
                    }
                } else {
                    for (int i = 0; i < sources.size(); i++) {
                        WritableMap source = RNBridgeUtils.copyMap(sources.getMap(i));
                        if (source != null) {
                            String uriString = source.getString("uri");
                            Uri uri = resolveUri(uriString);
                            if (uri != null) {
                                source.putString("uri", uri.toString());
                            }

                            outputSources.pushMap(source);
                        }
                    }
                }
            }

            // The parent receives only the rewritten copies, never the original sources.
            super.setSource(outputSources);

        }

    }

}
