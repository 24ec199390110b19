/*
 * Backs a React Native "FastImageView" component by turning JS props into image loads through
 * Fresco. Each prop setter only stores its value on the view and sets mIsDirty. After a batch of
 * props, onAfterUpdateTransaction calls maybeUpdateView, which sends a load-start event, applies
 * tint and scale, and calls loadSource for the default source and then the main source. loadSource
 * serves a bitmap from RCTImageCache when one is stored and otherwise fetches a decoded image from
 * the pipeline, copies it, caches it and shows it. Only main-source loads send load, error and
 * load-end events to JS, and mMainSourceShown keeps a late default image from covering the main
 * one.
 */
package sh.lilith.lilithchat.react.views.fastimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import sh.lilith.lilithchat.providers.SDKFileProvider;
import sh.lilith.lilithchat.react.views.RCTImageCache;

public class FastImageViewManager extends SimpleViewManager<FastImageViewWithUrl> implements FastImageProgressListener {

    private static final String REACT_CLASS = "FastImageView";
    private static final String REACT_ON_LOAD_START_EVENT = "onFastImageLoadStart";
    private static final String REACT_ON_PROGRESS_EVENT = "onFastImageProgress";

    /**
     * Maps a uri string to the views that receive progress events for it; onProgress reads it, and
     * a uri with no entry gets no events.
     */
    private static final Map<String, List<FastImageViewWithUrl>> VIEWS_FOR_URLS = new WeakHashMap<>();

    /**
     * A view is present here once its main source has been shown since the last reset in
     * maybeUpdateView. Weak keys let dropped views be collected without explicit removal.
     */
    private final Map<FastImageViewWithUrl, Boolean> mMainSourceShown = new WeakHashMap<>();

    /**
     * Main-source bitmaps are always shown and mark the view. Default-source bitmaps are shown
     * only while the view is unmarked.
     */
    private void showBitmap(FastImageViewWithUrl view, Bitmap bitmap, boolean isDefaultSource) {
        if (isDefaultSource) {
            // Example: the default fetch finishes after the cached main bitmap was already shown,
            // so the view is marked and the default bitmap is dropped.
            if (mMainSourceShown.containsKey(view)) {
                return;
            }
        } else {
            mMainSourceShown.put(view, Boolean.TRUE);
        }
        view.setImageBitmap(bitmap);
    }

    /**
     * A string with no scheme, such as a bare path, goes to SDKFileProvider.getUriForFile. If
     * parsing or that call throws, or the result is null, the string is then resolved as a
     * drawable resource name.
     */
    private Uri computeUri(Context ctx, String uriStr) {
        Uri uri = null;
        try {
            uri = Uri.parse(uriStr);
            if (uri.getScheme() == null) {
                uri = SDKFileProvider.getUriForFile(ctx, uriStr);

            }
        } catch (Exception ex) {
            uri = null;
        }
        if (uri == null) {
            uri = ResourceDrawableIdHelper.getInstance().getResourceUri(ctx, uriStr);
        }

        return uri;
    }

    private static boolean isActivityDestroyed(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isDestroyed() || activity.isFinishing();
        } else {
            return activity.isFinishing() || activity.isChangingConfigurations();
        }
    }

    /**
     * trim() makes a whitespace-only string count as empty, so "  " clears the source just like
     * null.
     */
    private boolean isNullOrEmpty(String string) {
        return (string == null || string.trim().isEmpty());
    }

    private static boolean isValidContextForGlide(final Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity && isActivityDestroyed((Activity) context)) {
            return false;
        }
        if (context instanceof ThemedReactContext) {
            Context ctx = ((ThemedReactContext) context).getBaseContext();
            if (ctx instanceof Activity) {
                return !isActivityDestroyed((Activity) ctx);
            }
        }

        return true;
    }


    /**
     * Uses the raw string as the cache key and the computed Uri for the fetch. The default source
     * shows its bitmap without sending events, while the main source reports its outcome through
     * onResourceReady or onLoadFailed.
     */
    private void loadSource(final FastImageViewWithUrl view, final String thisUriStr, final boolean isDefaultSource) {
        ThemedReactContext reactContext = (ThemedReactContext) view.getContext();
        final Uri thisUri = computeUri(reactContext, thisUriStr);
        // A cache hit is handled synchronously on the calling thread, with no pipeline request.
        if (RCTImageCache.getInstance().hasBitmap(thisUriStr)) {
            Bitmap cachedBitmap = RCTImageCache.getInstance().getBitmap(thisUriStr);
            if (!isDefaultSource) {
                onResourceReady(view, cachedBitmap.getWidth(), cachedBitmap.getHeight());
            }
            showBitmap(view, RCTImageCache.getInstance().getBitmap(thisUriStr), isDefaultSource);
            return;
        }
        // The request uses pipeline defaults; the react context is passed as caller context.
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(thisUri);
        ImageRequest imageRequest = imageRequestBuilder.build();
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, reactContext);
        // Callbacks run on the UI thread, which setImageBitmap and the event emitter calls need.
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                Throwable throwable = dataSource.getFailureCause();
                if (throwable != null) {
                    throwable.printStackTrace();
                }
                if (!isDefaultSource) {
                    onLoadFailed(view);
                }
            }

            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Only a finished result is used. An unfinished one makes the main source send the
                // error events and stop.
                if (!dataSource.isFinished()) {
                    if (!isDefaultSource) {
                        onLoadFailed(view);
                    }
                    return;
                }
                // Another load of the same string may have filled the cache while this fetch ran;
                // that bitmap is reused instead of copying a new one.
                if (RCTImageCache.getInstance().hasBitmap(thisUriStr)) {
                    Bitmap cachedBitmap = RCTImageCache.getInstance().getBitmap(thisUriStr);
                    if (!isDefaultSource) {
                        onResourceReady(view, cachedBitmap.getWidth(), cachedBitmap.getHeight());
                    }
                    showBitmap(view, cachedBitmap, isDefaultSource);
                    return;
                }
                CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                if (imageReference != null) {
                    try {
                        CloseableImage closeableImage = imageReference.get();
                        if (closeableImage instanceof CloseableBitmap) {
                            Bitmap originalBitmap = ((CloseableBitmap) closeableImage).getUnderlyingBitmap();
                            if (originalBitmap != null && !originalBitmap.isRecycled()) {
                                // The copy outlives the pipeline reference closed below, so the
                                // view and the cache never hold the pooled bitmap.
                                Bitmap bitmap = Bitmap.createBitmap(originalBitmap); // Bitmap not available after reference closed
                                // Size is read here, while the reference is still open, and later
                                // sent in the load event.
                                int width = closeableImage.getWidth();
                                int height = closeableImage.getHeight();
                                RCTImageCache.getInstance().putBitmap(thisUriStr, bitmap);
                                showBitmap(view, bitmap, isDefaultSource);
                                if (!isDefaultSource) {
                                    onResourceReady(view, width, height);
                                }
                            } else {
                                if (!isDefaultSource) {
                                    onLoadFailed(view);
                                }
                            }
                        } else {
                            if (!isDefaultSource) {
                                onLoadFailed(view);
                            }
                        }
                    } finally {
                        // Closing in finally releases the pipeline reference even if showing or
                        // caching the bitmap throws.
                        imageReference.close();
                    }
                    return;
                }
                if (!isDefaultSource) {
                    onLoadFailed(view);
                }
            }
        }, UiThreadImmediateExecutorService.getInstance());

    }

    @Override
    protected FastImageViewWithUrl createViewInstance(ThemedReactContext reactContext) {
        return new FastImageViewWithUrl(reactContext);
    }

    @ReactProp(name = "source")
    public void setSrc(FastImageViewWithUrl view, @Nullable ReadableMap source) {
        // A missing, null or blank uri clears the source and sets mIsDirty, so the view is
        // cleared in the same transaction.
        if (source == null || !source.hasKey("uri") || isNullOrEmpty(source.getString("uri"))) {
            view.mImageSource = null;
            view.mIsDirty = true;
        } else {
            view.mImageSource = FastImageViewConverter.getImageSource(view.getContext(), source);
            view.mPriority = FastImageViewConverter.getPriority(source);
            view.mCacheControl = FastImageViewConverter.getCacheControl(source);
            view.mIsDirty = true;
        }
    }

    @ReactProp(name = "resizeMode")
    public void setResizeMode(final FastImageViewWithUrl view, final String resizeMode) {
        view.mScaleType = FastImageViewConverter.getScaleType(resizeMode);
        view.mIsDirty = true;
    }

    /**
     * A null map leaves the earlier default uri in place instead of clearing it.
     */
    @ReactProp(name = "defaultSource")
    public void setDefaultSrc(final FastImageViewWithUrl view, @Nullable final ReadableMap source) {
        if (source == null) {
            return;
        }
        // May store null if the map has no usable uri; maybeUpdateView skips a null or empty
        // default.
        view.mDefaultUriStr = source.getString("uri");
        view.mIsDirty = true;
    }

    @ReactProp(name = "tintColor", customType = "Color")
    public void setTintColor(final FastImageViewWithUrl view, @Nullable Integer color) {
        // A null color makes maybeUpdateView clear any color filter.
        view.mColor = color;
        view.mIsDirty = true;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    private WritableMap mapFromResource(int width, int height) {
        WritableMap event = new WritableNativeMap();
        event.putInt("width", width);
        event.putInt("height", height);
        return event;
    }

    /**
     * Does nothing unless a prop changed since the last successful run.
     */
    private void maybeUpdateView(final FastImageViewWithUrl view) {
        if (!view.mIsDirty) {
            return;
        }

        if (view.mImageSource == null) {
            // On this path mIsDirty stays true and no events are sent, so later transactions clear
            // the drawable again until a source is set.
            view.setImageDrawable(null);
            return;
        }
        // 开始加载事件
        ((ThemedReactContext) view.getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
                view.getId(),
                REACT_ON_LOAD_START_EVENT,
                new WritableNativeMap());

        // Apply tint color.
        if (view.mColor == null) {
            view.clearColorFilter();
        } else {
            // SRC_IN keeps the image's alpha and replaces its colors with the tint, so opaque
            // pixels take the tint color and transparent ones stay clear.
            view.setColorFilter(view.mColor, PorterDuff.Mode.SRC_IN);
        }

        // Apply scale type.
        view.setScaleType(view.mScaleType);
        // The default source is requested first and the main source second. Both write to the same
        // view; once the main source is shown, a later default result is dropped.
        mMainSourceShown.remove(view);
        // The default is requested before the main source, so a cached default appears at once and
        // the main image replaces it when ready.
        if (view.mDefaultUriStr != null && view.mDefaultUriStr.length() > 0) {
            loadSource(view, view.mDefaultUriStr, true);
        }
        // 开始加载
        loadSource(view, view.mImageSource.getSource(), false);
        // Cleared only after both requests start; results arriving later do not touch this flag.
        view.mIsDirty = false;
    }

    @Override
    public float getGranularityPercentage() {
        return 0.5f;
    }


    @Override
    protected void onAfterUpdateTransaction(FastImageViewWithUrl view) {
        super.onAfterUpdateTransaction(view);
        maybeUpdateView(view);
    }

    @Override
    public void onDropViewInstance(FastImageViewWithUrl view) {
        super.onDropViewInstance(view);
    }

    /**
     * Each direct event is registered under its own name, so JS handlers use the same names the
     * emitter calls send.
     */
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.<String, Object>builder()
                .put(REACT_ON_LOAD_START_EVENT, MapBuilder.of("registrationName", REACT_ON_LOAD_START_EVENT))
                .put(REACT_ON_PROGRESS_EVENT, MapBuilder.of("registrationName", REACT_ON_PROGRESS_EVENT))
                .put("onFastImageLoad", MapBuilder.of("registrationName", "onFastImageLoad"))
                .put("onFastImageError", MapBuilder.of("registrationName", "onFastImageError"))
                .put("onFastImageLoadEnd", MapBuilder.of("registrationName", "onFastImageLoadEnd"))
                .build();
    }

    /**
     * Sends error and then load-end with empty payloads. The return value is always false.
     */
    public boolean onLoadFailed(final FastImageViewWithUrl imageView) {
        ThemedReactContext reactContext = (ThemedReactContext) imageView.getContext();
        RCTEventEmitter rctEventEmitter = reactContext.getJSModule(RCTEventEmitter.class);
        int viewId = imageView.getId();
        rctEventEmitter.receiveEvent(viewId, "onFastImageError", new WritableNativeMap());
        rctEventEmitter.receiveEvent(viewId, "onFastImageLoadEnd", new WritableNativeMap());
        return false;
    }


    /**
     * Example: a 640x480 result sends onFastImageLoad with {width: 640, height: 480}, then an
     * empty onFastImageLoadEnd. The return value is always false.
     */
    public boolean onResourceReady(final FastImageViewWithUrl imageView, int width, int height) {
        ThemedReactContext reactContext = (ThemedReactContext) imageView.getContext();
        RCTEventEmitter rctEventEmitter = reactContext.getJSModule(RCTEventEmitter.class);
        int viewId = imageView.getId();
        rctEventEmitter.receiveEvent(viewId, "onFastImageLoad", mapFromResource(width, height));
        rctEventEmitter.receiveEvent(viewId, "onFastImageLoadEnd", new WritableNativeMap());
        return false;
    }

    @Override
    public void onProgress(final String uriStr, long bytesRead, long totalBytes) {
        List<FastImageViewWithUrl> views = VIEWS_FOR_URLS.get(uriStr);
        if (views == null) return;
        for (FastImageViewWithUrl view : views) {
            final WritableMap event = new WritableNativeMap();
            // The byte counts are narrowed from long to int, so values above Integer.MAX_VALUE
            // wrap around when cast.
            event.putInt("loaded", (int) bytesRead);
            event.putInt("total", (int) totalBytes);
            ((ThemedReactContext) view.getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
                    view.getId(),
                    REACT_ON_PROGRESS_EVENT,
                    event);
        }
    }
}
