/*
 * Singleton that hosts a React Native chat UI inside whichever AppCompatActivity last called init,
 * and forwards that activity's lifecycle, permission, camera and picker events to it. The host
 * must call init before onCreate, because every other method reads the activity through a weak
 * reference that init sets. createReactView asks JsBundleLoadManager for a
 * ReactInstanceManagerBuilder, builds the instance, and adds a full-screen root view that starts
 * invisible. showReactView and hideReactView then only toggle its visibility and send navigation
 * props built by buildInitialProps. Camera and album results reach JavaScript as SEND_IMAGE_DATA
 * events on the EventBus. Fresco's memory trimmables are gathered in a shared set that
 * onTrimMemory walks.
 */
package sh.lilith.lilithchat.open;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.i18nmanager.I18nUtil;
import com.facebook.react.shell.MainPackageConfig;
import com.facebook.soloader.DirectorySoSource;
import com.facebook.soloader.SoLoader;
import com.facebook.soloader.SoSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;


import org.json.JSONArray;
import org.json.JSONObject;

import sh.lilith.component.base.Components;
import sh.lilith.component.camera.CameraApi;
import sh.lilith.component.notch.NotchApi;
import sh.lilith.component.orientation.OrientationApi;
import sh.lilith.component.orientation.OrientationComponent;
import sh.lilith.lilithchat.activities.ImagePickerActivity;
import sh.lilith.lilithchat.activities.PermissionListener;
import sh.lilith.lilithchat.common.media.image.ImageSize;
import sh.lilith.lilithchat.base.task.BackgroundTaskRunner;
import sh.lilith.lilithchat.core.external.ExternalIntentHandler;
import sh.lilith.lilithchat.core.memory.MemoryTrimmer;
import sh.lilith.lilithchat.core.event.ChatEvent;
import sh.lilith.lilithchat.core.event.EventBus;
import sh.lilith.lilithchat.core.event.EventListener;
import sh.lilith.lilithchat.core.toast.ToastUtil;
import sh.lilith.lilithchat.im.ChatMessageBroker;
import sh.lilith.lilithchat.jni.LilithChatInternal;
import sh.lilith.lilithchat.lib.util.BitmapUtils;
import sh.lilith.lilithchat.lib.util.CommonUtil;
import sh.lilith.lilithchat.lib.util.CursorReader;
import sh.lilith.lilithchat.lib.util.DeviceUtils;
import sh.lilith.lilithchat.lib.util.FileUtils;
import sh.lilith.lilithchat.lib.util.IoUtil;
import sh.lilith.lilithchat.lifecycle.PauseHandler;
import sh.lilith.lilithchat.pojo.UserInfo;
import sh.lilith.lilithchat.react.ChatReactPackage;
import sh.lilith.lilithchat.react.common.RNConfigWrapper;
import sh.lilith.lilithchat.react.common.ReactActivityTracker;
import sh.lilith.lilithchat.react.common.ScreenStateEmitter;
import sh.lilith.lilithchat.react.common.UiEventEmitter;
import sh.lilith.lilithchat.react.compat.MainReactPackageCompat;
import sh.lilith.lilithchat.react.convert.BundleConverter;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;
import sh.lilith.lilithchat.react.loader.JsBundleLoadManager;
import sh.lilith.lilithchat.react.loader.BundleLoadCallback;
import sh.lilith.lilithchat.react.loader.BundleLoadParams;
import sh.lilith.lilithchat.react.loader.BundleMeta;
import sh.lilith.lilithchat.sdk.ChatState;
import sh.lilith.lilithchat.sdk.ChatUiTracker;
import sh.lilith.lilithchat.sdk.LocalizedStrings;
import sh.lilith.lilithchat.sdk.SdkConfig;
import sh.lilith.lilithchat.account.AccountManager;
import sh.lilith.lilithchat.core.memory.MemoryTrimmer;
import sh.lilith.lilithchat.service.report.LogReporter;

public class ReactViewManager implements PermissionListener, EventListener, CameraApi.CameraComponentListener2,
        OrientationApi.OrientationComponentListener, NotchApi.NotchComponentListener {
    /**
     * Keys read from the navigation bundle given to showReactView: TYPE is an int that
     * buildInitialProps switches on to pick a screen, and PARAM is JSON text holding that screen's
     * arguments.
     */
    public static final String KEY_NAVIGATE_TO_LILITH_CHAT_UI_BUNDLE = "nav_to_lilith_chat_ui_bundle";
    public static final String KEY_NAVIGATE_TO_LILITH_CHAT_UI_PARAM = "nav_to_lilith_chat_ui_param";
    public static final String KEY_NAVIGATE_TO_LILITH_CHAT_UI_TYPE = "nav_to_lilith_chat_ui_type";
    public static final String KEY_RN_SCREEN_PARAM_BUNDLE = "key_rn_screen_param_bundle";
    public static final String KEY_RN_SCREEN_PARAM_NAME = "key_rn_screen_param_name";
    public static final String KEY_RN_SCREEN_PARAM_PROPS = "key_rn_screen_param_props";
    public static final String KEY_RN_SCREEN_PARAM_TAB_INDEX = "key_rn_screen_param_tab_index";
    public static final int OVERLAY_PERMISSION_REQ_CODE = 10001;
    /**
     * The album code goes to ImagePickerActivity.start and is checked again in onActivityResult;
     * the photo code goes to CameraApi.startCamera.
     */
    public static final int REQUEST_CODE_FOR_OPENING_ALBUM = 1;
    public static final int REQUEST_CODE_FOR_TAKING_PHOTO = 2;
    /**
     * Created eagerly, so every host activity shares this one object and its state belongs to
     * whichever activity called init last.
     */
    private static final ReactViewManager INSTANCE = new ReactViewManager();
    /**
     * Held weakly so the manager never keeps a detached view alive; getReactRootView yields null
     * after collection or after setReactRootView(null).
     */
    private WeakReference<TouchableReactRootView> reactRootViewRef;
    /**
     * Set only by builder.build() in createReactInstance and cleared only in clearReactView; while
     * it is non-null, createReactInstance will not build another instance.
     */
    private ReactInstanceManager reactInstanceManager;
    /**
     * Output file of the pending camera capture. startTakingPhoto creates it lazily and reuses it
     * across retries; onPictureTaken takes it and resets it to null so the next capture gets a new
     * path.
     */
    private String photoPath;
    /**
     * Created in onCreate and unregistered in onDestroy; the request codes it sends come back
     * through onShowRationalDialog and onRequestPermissionsResult.
     */
    private PermissionListener.Requester permissionRequester;
    private WeakReference<AppCompatActivity> activityRef;
    private LilithChat.LilithChatNativeEventListener nativeEventListener;
    /**
     * Built once in initComponents on resume, and released and nulled in onDestroy so the next
     * host builds its own set.
     */
    private Components components;
    /**
     * Metadata for the loaded JS bundle, stored when the loader hands over the builder; its JSON
     * goes into the "meta" initial prop.
     */
    private BundleMeta bundleMeta;
    /**
     * Library directory chosen by the SoChecker callback in init; it is prepended to SoLoader just
     * before the instance is built, and stays null when extraction reports no libraries.
     */
    private SoSource soSource;
    private JSONArray imConnectionHistory;
    /**
     * Image URL from the last RN_WRITE_STORAGE event, held until the storage permission result for
     * request 1005 calls saveImage with it.
     */
    private String imageToSave;
    /**
     * Kept so onDestroy can unregister the same receiver object that onCreate registered.
     */
    private BroadcastReceiver outsideReceiver;
    private LilithChat.OrientationRequestListener orientationRequestListener;
    /**
     * Becomes true the first time a React instance reports ready; nothing in this class resets it.
     */
    public boolean isReactSoLoaded = false;
    /**
     * Starts as all zeros; setReactViewEdge replaces it, and it is read at build time as the
     * uiEdgeInsets prop and again on every showReactView.
     */
    private EdgeInsets edgeInsets = new EdgeInsets(0, 0, 0, 0);
    /**
     * new Handler() binds to the Looper of the thread that loads this class, because INSTANCE is
     * built during static initialisation.
     */
    private Handler handler = new Handler();
    /**
     * Last display values seen by hasDisplayConfigChanged. init seeds font scale and density from
     * the host, while the dp sizes start at 0, so the first check on a large screen always reports
     * a change.
     */
    private int screenHeightDp = 0;
    private int screenWidthDp = 0;
    private float fontScale = 0.0F;
    private int densityDpi = 0;
    private final ComponentCallbacks2 componentCallbacks = new ComponentCallbacks2() {
        // Maps the trim level to a MemoryTrimmer action, then to a Fresco trim type for each
        // registered trimmable. For example, TRIM_MEMORY_RUNNING_CRITICAL (15) is below MODERATE
        // (60), so MemoryTrimmer.trim runs; it is at least RUNNING_LOW (10) but below UI_HIDDEN
        // (20), so each trimmable gets OnSystemLowMemoryWhileAppInForeground. BACKGROUND (40)
        // still uses trim but maps to OnSystemLowMemoryWhileAppInBackground, and RUNNING_MODERATE
        // (5) falls through to OnCloseToDalvikHeapLimit.
        @Override
        public void onTrimMemory(int level) {
            if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
                MemoryTrimmer.release(ReactViewManager.this.getActivity());
            } else {
                MemoryTrimmer.trim(ReactViewManager.this.getActivity(), level);
            }
            // A copy is taken under the lock and walked outside it, so a trimmable that registers
            // or unregisters while trimming neither changes the set mid-loop nor blocks on the
            // monitor.
            Set<MemoryTrimmable> snapshot = null;
            synchronized (ReactViewManager.this.memoryTrimmables) {
                if (!ReactViewManager.this.memoryTrimmables.isEmpty()) {
                    snapshot = new LinkedHashSet<>(ReactViewManager.this.memoryTrimmables);
                }
            }
            if (snapshot != null) {
                for (MemoryTrimmable trimmable : snapshot) {
                    if (trimmable != null) {
                        // The checks go from the highest threshold down, and each stops at the
                        // first match; checking in the reverse order would give severe levels the
                        // mildest trim type.
                        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
                            trimmable.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInBackground);
                            continue;
                        }
                        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                            trimmable.trim(MemoryTrimType.OnAppBackgrounded);
                            continue;
                        }
                        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
                            trimmable.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
                            continue;
                        }
                        trimmable.trim(MemoryTrimType.OnCloseToDalvikHeapLimit);
                    }
                }
            }
        }

        // Left empty; display changes are handled by this class's public onConfigurationChanged
        // instead.
        @Override
        public void onConfigurationChanged(Configuration configuration) {}

        @Override
        public void onLowMemory() {}
    };
    /**
     * Filled and emptied by the Fresco registry built in createMainPackageConfig, and read by
     * onTrimMemory; every access synchronizes on the set itself.
     */
    private final Set<MemoryTrimmable> memoryTrimmables = new LinkedHashSet<>();
    /**
     * The MemoryCacheParams arguments are, in order, max cache bytes, max entries, eviction-queue
     * bytes, eviction-queue entries and max bytes per entry. Bitmaps get 31457280 bytes (30 × 1024
     * × 1024) with at most 512000 bytes per entry; encoded images get 20971520 bytes (20 × 1024 ×
     * 1024) with at most 409600 per entry.
     */
    private final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(31457280, 120, 31457280, 120, 512000);
    private final MemoryCacheParams encodedCacheParams = new MemoryCacheParams(20971520, 100, 20971520, 100, 409600);

    /**
     * Despite its name, this writes rather than returns: it sets SdkConfig's large-font flag to
     * true only when DeviceUtils reports level 300 and to false for any other level. A null
     * context leaves the flag as it was. initComponents calls it on every usable resume.
     */
    public static void getDeviceFontSetting(Context context) {
        if (context == null) {
            return;
        }
        if (DeviceUtils.getFontLevel(context) == 300L) {
            SdkConfig.getInstance().setLargeFont(true);
        } else {
            SdkConfig.getInstance().setLargeFont(false);
        }
    }

    public static ReactViewManager getInstance() {
        return INSTANCE;
    }

    /**
     * Tears down the root view first and then the instance, each inside its own try, so a failure
     * while removing the view still lets the instance be destroyed. The view reference is cleared
     * before removeView, so a throw there still drops it. The instance field is nulled only after
     * destroy succeeds, and the package context is cleared in every case. Pass true to post the
     * work to the UI thread, or false when the caller is already on it.
     */
    public void clearReactView(boolean onUiThread) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ReactRootView reactRootView = ReactViewManager.this.getReactRootView();
                if (reactRootView != null) {
                    try {
                        reactRootView.unmountReactApplication();
                        ReactViewManager.this.setReactRootView(null);
                        ((ViewGroup) reactRootView.getParent()).removeView(reactRootView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (ReactViewManager.this.reactInstanceManager != null) {
                    try {
                        ReactViewManager.this.reactInstanceManager.onHostDestroy(ReactViewManager.this.getActivity());
                        ReactViewManager.this.reactInstanceManager.destroy();
                        ReactViewManager.this.reactInstanceManager = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ChatReactPackage.setCurrentContext(null);
            }
        };
        if (onUiThread) {
            BackgroundTaskRunner.postToUi(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Does nothing while a root view exists or when there is no activity. The root view is built
     * only inside the instance-ready callback. Because createReactInstance skips the callback when
     * an instance already exists, a caller that needs a fresh view goes through recreateReactView,
     * which clears the instance first.
     */
    public void createReactView(OnReactViewLifecycleCallback callback) {
        if (getReactRootView() == null) {
            AppCompatActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            LilithChatInternal.getInstance().setActivity(activity);
            I18nUtil.getInstance().allowRTL(activity, false);
            createReactInstance(new ReactInstanceCreateListener() {
                @Override
                public void onReactInstanceReady(ReactInstanceManager manager) {
                    ReactViewManager.getInstance().isReactSoLoaded = true;
                    AppCompatActivity currentActivity = ReactViewManager.this.getActivity();
                    TouchableReactRootView rootView = new TouchableReactRootView(currentActivity);
                    // A null navigation bundle gives only the base props with no screenName; the
                    // screen is chosen later through UiEventEmitter.navigate in showReactView.
                    Bundle initialProps = ReactViewManager.this.buildInitialProps(null);
                    rootView.startReactApplication(ReactViewManager.this.reactInstanceManager, "MyReactNativeApp",
                            initialProps);
                    // The view is added at MATCH_PARENT (-1) in both directions over the host
                    // content but stays INVISIBLE until showReactView, so hideReactView and
                    // showReactView only flip visibility and never re-add it.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
                    rootView.setVisibility(View.INVISIBLE);
                    currentActivity.addContentView(rootView, params);
                    ReactViewManager.this.setReactRootView(rootView);
                    // The callback runs after setReactRootView, so a callback that calls
                    // showReactView finds the view; onConfigurationChanged relies on this.
                    if (callback != null) {
                        callback.onCreated();
                    }
                    // The dev menu listener checks the field again at click time, because the
                    // instance may have been cleared since this view was shown.
                    JsBundleLoadManager.getInstance().showDevView(currentActivity,
                            new JsBundleLoadManager.DevViewListener() {
                        @Override
                        public void shouldShowDevMenu() {
                            if (ReactViewManager.this.reactInstanceManager != null) {
                                ReactViewManager.this.reactInstanceManager.showDevOptionsDialog();
                            }
                        }
                    });
                }
            });
        }
    }

    public AppCompatActivity getActivity() {
        WeakReference<AppCompatActivity> ref = this.activityRef;
        // a destroyed host, not yet collected, hosts nothing any more
        if (ref != null && ref.get() != null && !ref.get().isDestroyed()) {
            return this.activityRef.get();
        }
        return null;
    }

    public Components getComponents() {
        return components;
    }

    public JSONArray getImConnectionHistory() {
        return imConnectionHistory;
    }

    /**
     * Serves the PermissionListener contract and returns the same possibly-null host as
     * getActivity.
     */
    @Override
    public Activity getOwnerActivity() {
        return getActivity();
    }

    public TouchableReactRootView getReactRootView() {
        WeakReference<TouchableReactRootView> ref = this.reactRootViewRef;
        if (ref != null && ref.get() != null) {
            return this.reactRootViewRef.get();
        }
        return null;
    }

    /**
     * Returns the device's total memory in bytes from ActivityManager.MemoryInfo, or 0 when there
     * is no activity or service. buildInitialProps reduces this to megabytes.
     */
    public long getTotalRAM() {
        Activity activity = getActivity();
        if (activity != null) {
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(info);
                return info.totalMem;
            }
        }
        return 0L;
    }

    /**
     * Acts only when the view is currently VISIBLE, so repeated calls post UI_CLOSED, notify
     * ChatUiTracker and reset the broker just once. The view stays attached and the instance stays
     * alive, so showReactView can reveal the same JS state again.
     */
    public void hideReactView() {
        BackgroundTaskRunner.postToUi(new Runnable() {
            @Override
            public void run() {
                ReactRootView reactRootView = ReactViewManager.this.getReactRootView();
                if (reactRootView != null && reactRootView.getVisibility() == View.VISIBLE) {
                    reactRootView.setVisibility(View.INVISIBLE);
                    EventBus.getInstance().post(ChatEvent.EventType.UI_CLOSED);
                    ChatUiTracker.onUiHidden();
                    ChatMessageBroker.getInstance().reset();
                }
            }
        });
    }

    /**
     * Only on API 19 and above; the flags are applied on the UI thread to the decor view of
     * whichever host exists when the post runs.
     */
    public void hideSystemUI() {
        if (Build.VERSION.SDK_INT >= 19) {
            BackgroundTaskRunner.postToUi(new Runnable() {
                @Override
                public void run() {
                    Activity activity = ReactViewManager.this.getActivity();
                    if (activity == null) {
                        return;
                    }
                    Window window = activity.getWindow();
                    if (window != null) {
                        View decorView = window.getDecorView();
                        if (decorView != null) {
                            // immersive sticky fullscreen with hidden navigation bar
                            decorView.setSystemUiVisibility(5894);
                        }
                    }
                }
            });
        }
    }

    /**
     * Must come before onCreate. It stores the host weakly, seeds fontScale and densityDpi so the
     * first hasDisplayConfigChanged compares against the real startup values instead of zero, and
     * synchronously discards any view and instance left by an earlier host. SoChecker then
     * extracts native libraries into files/react_native_libs, and its result decides soSource.
     */
    public void init(AppCompatActivity activity) {
        setActivity(activity);
        LilithChatInternal.getInstance().setActivity(activity);
        if (activity != null) {
            try {
                densityDpi = activity.getResources().getDisplayMetrics().densityDpi;
                fontScale = activity.getResources().getConfiguration().fontScale;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        clearReactView(false);
        File libDir = new File(activity.getFilesDir(), "react_native_libs");
        new SoChecker(activity, "react_native_libs", libDir.getPath(), new SoChecker.SoCheckerListener() {
            @Override
            public void onSoChecked(boolean available) {
                if (available) {
                    ReactViewManager.this.soSource = new DirectorySoSource(libDir, 1);
                } else {
                    ReactViewManager.this.soSource = null;
                }
            }
        }).extractSoLibs();
    }

    /**
     * Posted through the handler, so the listener runs after the current call returns, on the
     * handler's looper; with no listener set it does nothing.
     */
    public void invokeDefaultBackEvent() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ReactViewManager.this.nativeEventListener != null) {
                    ReactViewManager.this.nativeEventListener.onDefaultBackEventShouldBeHandled();
                }
            }
        });
    }

    public boolean isReactInstanceInitialized() {
        return reactInstanceManager != null;
    }

    /**
     * INVISIBLE and GONE both count as not visible here.
     */
    public boolean isRootViewVisible() {
        View reactRootView = getReactRootView();
        return reactRootView != null && reactRootView.getVisibility() == View.VISIBLE;
    }

    /**
     * For the album code, a result other than RESULT_OK returns at once and is not forwarded to
     * components. An OK result is read on a background thread, and every other request code goes
     * straight to components.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FOR_OPENING_ALBUM) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            BackgroundTaskRunner.post(new Runnable() {
                @Override
                public void run() {
                    // Each selected path is resolved and, when its size can be decoded, sent with
                    // width and height. For example, two selected images give two separate
                    // SEND_IMAGE_DATA events, each with its own "path".
                    List<String> selectedImages = data.getStringArrayListExtra("result_selected_images");
                    if (selectedImages != null && selectedImages.size() > 0) {
                        for (String path : selectedImages) {
                            WritableMap map = RNBridgeUtils.createMap();
                            if (map != null) {
                                if (path != null) {
                                    path = FileUtils.resolvePath(path);
                                    ImageSize size = BitmapUtils.decodeSize(path);
                                    if (size != null) {
                                        map.putInt("width", size.width);
                                        map.putInt("height", size.height);
                                    }
                                }
                                map.putString("path", path);
                            }
                            EventBus.getInstance().post(ChatEvent.EventType.SEND_IMAGE_DATA, map);
                        }
                    }
                }
            });
        }
        Components components = this.components;
        if (components != null) {
            components.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
    }

    @Override
    public void onActualOrientationChanged(int orientation) {
        ScreenStateEmitter.getInstance().onActualOrientationChanged(orientation);
    }

    /**
     * JavaScript gets the back press whenever an instance exists and the root view is not GONE. A
     * hidden but attached view is INVISIBLE, so it still routes back to JS. The host's default
     * handling runs only when there is no instance, no view, or a GONE view.
     */
    public void onBackPressed() {
        if (reactInstanceManager != null) {
            ReactRootView reactRootView = getReactRootView();
            if (reactRootView != null && reactRootView.getVisibility() != View.GONE) {
                UiEventEmitter.getInstance().onBackPressed();
                return;
            }
        }
        invokeDefaultBackEvent();
    }

    @Override
    public void onCameraClosed() {
        // Reports under the same log type as onCameraOpened, but with an empty message.
        LogReporter.report("", "llc_log_type_info_open_camera");
    }

    @Override
    public void onCameraError(String error) {
        ToastUtil.show(LocalizedStrings.get("camera_unknown_exception"));
        LogReporter.report(error, "llc_log_type_info_camera_error");
    }

    @Override
    public void onCameraOpened(CameraApi.CameraConfigs configs) {
        LogReporter.report(configs.toString(), "llc_log_type_info_open_camera");
    }

    /**
     * Components always get the change. The React view is rebuilt only when
     * hasDisplayConfigChanged reports a change and a root view exists. A rebuilt view that was
     * showing is reopened with type 5 and "{}"; buildInitialProps has no case for 5, so JS gets
     * only the base props and no screenName.
     */
    public void onConfigurationChanged(Configuration configuration) {
        Components components = this.components;
        if (components != null) {
            components.onActivityConfigurationChanged(getActivity(), configuration);
        }
        if (hasDisplayConfigChanged(configuration) && getReactRootView() != null) {
            // Read before recreating, because the new view always starts INVISIBLE and the old
            // visibility would otherwise be lost.
            boolean wasVisible = isRootViewVisible();
            recreateReactView(new OnReactViewLifecycleCallback() {
                @Override
                public void onCreated() {
                    if (wasVisible) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(KEY_NAVIGATE_TO_LILITH_CHAT_UI_TYPE, 5);
                        bundle.putString(KEY_NAVIGATE_TO_LILITH_CHAT_UI_PARAM, "{}");
                        ReactViewManager.this.showReactView(bundle);
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationOrientationChanged(int orientation) {
        // Portrait calls onPortrait and landscape calls onLandscape; any other value, such as
        // ORIENTATION_UNDEFINED, is ignored.
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ScreenStateEmitter.getInstance().onLandscape();
            }
        } else {
            ScreenStateEmitter.getInstance().onPortrait();
        }
    }

    /**
     * Needs the activity stored by init, or it returns before registering anything. It registers
     * the trim callbacks, the permission requester, the activity tracker, four RN event types
     * routed to onReceiveMessage, and a non-exported receiver for the action made of the package
     * name plus ".lilith.outside".
     */
    public void onCreate(Bundle bundle) {
        AppCompatActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        AndroidBug5497Workaround.assistActivity(activity);
        activity.registerComponentCallbacks(componentCallbacks);
        LilithChatInternal.getInstance().setActivity(activity);
        LilithChatInternal.setInForeground(true);
        (permissionRequester = new PermissionListener.Requester(this)).register();
        ReactActivityTracker.getInstance().attach(activity);
        EventBus.getInstance().register(ChatEvent.EventType.RN_OPEN_CAMERA, this);
        EventBus.getInstance().register(ChatEvent.EventType.RN_OPEN_IMAGE_PICKER, this);
        EventBus.getInstance().register(ChatEvent.EventType.RN_CALL_CLOSE_UI, this);
        EventBus.getInstance().register(ChatEvent.EventType.RN_WRITE_STORAGE, this);
        ContextCompat.registerReceiver(activity, outsideReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing "type" extra reads as -1 and matches neither branch, so such
                // broadcasts are ignored. Type 1001 posts BIND_ACCOUNT_SUCCESS with the "success"
                // extra (default false); type 1005 hands the intent to ExternalIntentHandler.
                int type = intent.getIntExtra("type", -1);
                if (type == 1001) {
                    boolean success = intent.getBooleanExtra("success", false);
                    WritableMap map = RNBridgeUtils.createMap();
                    if (map != null) {
                        map.putBoolean("success", success);
                    }
                    EventBus.getInstance().post(ChatEvent.EventType.BIND_ACCOUNT_SUCCESS, map);
                } else if (type == 1005) {
                    ExternalIntentHandler.getInstance().handle(intent);
                }
            }
        }, new IntentFilter(activity.getPackageName() + ".lilith.outside"), ContextCompat.RECEIVER_NOT_EXPORTED);
        int sdkInt = Build.VERSION.SDK_INT;
    }

    /**
     * When the React context's current activity is this host, only onHostDestroy runs and the
     * instance survives for reuse; otherwise the view and instance are torn down at once.
     * Everything sits in one outer try, so an exception partway through skips the remaining
     * unregistration steps.
     */
    public void onDestroy() {
        try {
            LilithChatInternal.setInForeground(false);
            ReactActivityTracker.getInstance().detach();
            AppCompatActivity activity = getActivity();
            if (activity != null) {
                try {
                    if (isReactContextActivity(activity)) {
                        reactInstanceManager.onHostDestroy(activity);
                    } else {
                        clearReactView(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.unregisterComponentCallbacks(componentCallbacks);
                BroadcastReceiver receiver = outsideReceiver;
                if (receiver != null) {
                    activity.unregisterReceiver(receiver);
                    outsideReceiver = null;
                }
            }
            PermissionListener.Requester requester = this.permissionRequester;
            if (requester != null) {
                requester.unregister();
            }
            Components components = this.components;
            if (components != null) {
                components.onActivityDestroy(activity);
                // Matches the camera listener registration made in initComponents before
                // components is nulled.
                this.components.unregisterComponent(CameraApi.API, this);
                this.components = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Menu key opens the React dev options and returns true to consume the key only while an
     * instance exists; any other key, or no instance, returns false so the host handles it.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            ReactInstanceManager manager = this.reactInstanceManager;
            if (manager != null) {
                manager.showDevOptionsDialog();
                return true;
            }
        }
        return false;
    }

    /**
     * A finishing host is treated as the UI closing: ChatUiTracker and the broker are reset before
     * JS hears APP_WILL_RESIGN_ACTIVE. As in onDestroy, the instance is only paused when it
     * belongs to this host and is cleared otherwise.
     */
    public void onPause() {
        AppCompatActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            ChatUiTracker.onUiHidden();
            ChatMessageBroker.getInstance().reset();
        }
        EventBus.getInstance().post(ChatEvent.EventType.APP_WILL_RESIGN_ACTIVE);
        try {
            if (isReactContextActivity(activity)) {
                reactInstanceManager.onHostPause(activity);
            } else {
                clearReactView(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ReactActivityTracker.getInstance().onPause();
        JsBundleLoadManager.getInstance().onPause();
        PauseHandler.getInstance().onPause();
    }

    /**
     * Reads and clears photoPath on a background thread and sends at most one SEND_IMAGE_DATA
     * event; when no capture path is pending, nothing is sent.
     */
    @Override
    public void onPictureTaken(CameraApi.CameraRequest request) {
        BackgroundTaskRunner.post(new Runnable() {
            @Override
            public void run() {
                String path = ReactViewManager.this.photoPath;
                List<String> paths = null;
                if (path != null) {
                    paths = new ArrayList<>();
                    paths.add(ReactViewManager.this.photoPath);
                    ReactViewManager.this.photoPath = null;
                }
                if (paths != null && paths.size() > 0) {
                    for (String imagePath : paths) {
                        WritableMap map = RNBridgeUtils.createMap();
                        if (map != null) {
                            if (imagePath != null) {
                                ImageSize size = BitmapUtils.decodeSize(imagePath);
                                if (size != null) {
                                    map.putInt("width", size.width);
                                    map.putInt("height", size.height);
                                }
                            }
                            map.putString("path", imagePath);
                        }
                        EventBus.getInstance().post(ChatEvent.EventType.SEND_IMAGE_DATA, map);
                    }
                }
            }
        });
    }

    @Override
    public void onReceiveMessage(ChatEvent message) {
        ChatEvent.EventType type = message.type;
        if (type == ChatEvent.EventType.RN_OPEN_CAMERA) {
            permissionRequester.request(1002, new String[]{"android.permission.CAMERA"});
        } else if (type == ChatEvent.EventType.RN_OPEN_IMAGE_PICKER) {
            permissionRequester.request(1001, new String[]{CommonUtil.getStoragePermission()});
        } else if (type == ChatEvent.EventType.RN_CALL_CLOSE_UI) {
            hideReactView();
        } else if (type == ChatEvent.EventType.RN_WRITE_STORAGE) {
            imageToSave = (String) message.data;
            permissionRequester.request(1005, new String[]{CommonUtil.getStoragePermission()});
        }
    }

    /**
     * Only the first grant result is inspected, and an empty array does nothing. A grant starts
     * the action for the code: the picker for 1001, the camera for 1002, or saveImage for 1005. A
     * denial shows a dialog whose settings button reopens settings under 1003 for storage or 1004
     * for the camera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
            boolean neverAskAgain, boolean fromRationale) {
        AppCompatActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (requestCode != 1001) {
            if (requestCode != 1002) {
                if (requestCode == 1005) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        saveImage(imageToSave);
                    } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        CommonUtil.showAlbumPermissionDeniedDialog(activity, neverAskAgain,
                                new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ReactViewManager.this.permissionRequester.openSettings(1003);
                            }
                        });
                    }
                }
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startTakingPhoto();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                CommonUtil.showCameraPermissionDeniedDialog(activity, neverAskAgain, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ReactViewManager.this.permissionRequester.openSettings(1004);
                    }
                });
            }
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ImagePickerActivity.start(activity, REQUEST_CODE_FOR_OPENING_ALBUM, ImagePickerActivity.Mode.IMAGE_PICKER, 1);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            CommonUtil.showAlbumPermissionDeniedDialog(activity, neverAskAgain, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReactViewManager.this.permissionRequester.openSettings(1003);
                }
            });
        }
    }

    /**
     * Resumes the instance only when both instance and host exist, then builds components on the
     * first usable resume, resumes the bundle loader and tells JS through APP_DID_BECOME_ACTIVE.
     */
    public void onResume() {
        AppCompatActivity activity = getActivity();
        ReactInstanceManager manager = this.reactInstanceManager;
        if (manager != null && activity != null) {
            manager.onHostResume(activity, null);
        }
        initComponents(activity);
        JsBundleLoadManager.getInstance().onResume();
        EventBus.getInstance().post(ChatEvent.EventType.APP_DID_BECOME_ACTIVE);
    }

    @Override
    public void onSafeAreaInsetsChanged(Rect rect, List<Rect> list) {
        ScreenStateEmitter.getInstance().onSafeAreaInsetsChanged(rect);
    }

    /**
     * Returns the text the requester shows before asking again, chosen by the same codes used in
     * onReceiveMessage. Storage codes 1001 and 1005 share one rationale, and any other code, or a
     * missing host, yields null.
     */
    @Override
    public String onShowRationalDialog(int requestCode, String[] permissions) {
        AppCompatActivity activity = getActivity();
        String rationale = null;
        if (activity == null) {
            return null;
        }
        if (requestCode != 1001) {
            if (requestCode != 1002) {
                if (requestCode == 1005) {
                    rationale = CommonUtil.getStoragePermissionRationale();
                }
            } else {
                rationale = LocalizedStrings.get("extension_menu_camera_permission_explain");
            }
        } else {
            rationale = CommonUtil.getStoragePermissionRationale();
        }
        return rationale;
    }

    public void onStart() {
        BackgroundTaskRunner.onStart();
    }

    public void onStop() {
        // Stopping is reported to the activity tracker as a pause too, so the tracker sees a pause
        // even when onPause did not run for this host.
        ReactActivityTracker.getInstance().onPause();
        BackgroundTaskRunner.onStop();
    }

    public void onViewRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Repackages the result as {Integer requestCode, permissions, grantResults} and posts it
        // to a single target rather than broadcasting it.
        EventBus.getInstance().postToTarget(ChatEvent.EventType.REQUEST_PERMISSION_CALLBACK,
                new Object[]{Integer.valueOf(requestCode), permissions, grantResults}, 1, this);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        Components components = this.components;
        if (components != null) {
            components.onActivityWindowFocusChanged(getActivity(), hasFocus);
        }
    }

    /**
     * Clearing runs inline inside the same posted task and nulls reactInstanceManager, so
     * createReactView then builds a fresh instance instead of finding the old one and skipping its
     * callback.
     */
    public void recreateReactView(OnReactViewLifecycleCallback callback) {
        BackgroundTaskRunner.postToUi(new Runnable() {
            @Override
            public void run() {
                ReactViewManager.this.clearReactView(false);
                ReactViewManager.this.createReactView(callback);
            }
        });
    }

    /**
     * Acts only when the host's requested orientation differs from the configured one.
     * deviceOrientation stays as the component reports it only when that value is 8; with no
     * components, no orientation component or any other value it becomes 0. The converted value is
     * offered to the listener first, and if the listener does not intercept, the host requests
     * orientation 6.
     */
    public void restoreOrientation() {
        AppCompatActivity activity = getActivity();
        if (activity != null && activity.getRequestedOrientation() != LilithChatInternal.getConfigOrientation()) {
            Components components = this.components;
            OrientationComponent component;
            int deviceOrientation;
            if (components == null || (component = components.getComponent(OrientationApi.API)) == null
                    || (deviceOrientation = component.getDeviceOrientation()) != 8) {
                deviceOrientation = 0;
            }
            LilithChat.OrientationRequestListener listener = this.orientationRequestListener;
            if (listener != null
                    && listener.onInterceptOrientationRequest(LilithChatInternal.convertOrientation(deviceOrientation))) {
                return;
            }
            activity.setRequestedOrientation(6);
        }
    }

    public void setImConnectionHistory(JSONArray imConnectionHistory) {
        this.imConnectionHistory = imConnectionHistory;
    }

    public void setLilithChatNativeEventListener(LilithChat.LilithChatNativeEventListener listener) {
        nativeEventListener = listener;
    }

    public void setOrientationRequestListener(LilithChat.OrientationRequestListener orientationRequestListener) {
        this.orientationRequestListener = orientationRequestListener;
    }

    /**
     * The argument order is top, left, bottom, right; the new insets reach JS on the next build or
     * showReactView, not at once.
     */
    public void setReactViewEdge(int top, int left, int bottom, int right) {
        edgeInsets = new EdgeInsets(top, left, bottom, right);
    }

    /**
     * A null area is ignored; with no root view the area is dropped and not kept, so a newly built
     * view starts with the full default area.
     */
    public void setTouchableArea(RectF area) {
        if (area != null) {
            TouchableReactRootView reactRootView = getReactRootView();
            if (reactRootView != null) {
                reactRootView.touchableArea = area;
            }
        }
    }

    /**
     * Runs on the UI thread and does nothing unless the chat state is available and both the host
     * and the root view exist. The view is made visible before navigate is sent, so JS draws the
     * target screen into a visible root. Edge insets and the shown state follow.
     */
    public void showReactView(Bundle navBundle) {
        BackgroundTaskRunner.postToUi(new Runnable() {
            @Override
            public void run() {
                AppCompatActivity activity = ReactViewManager.this.getActivity();
                if (ChatState.getInstance().isAvailable() && activity != null) {
                    LilithChatInternal.getInstance().setActivity(activity);
                    ReactRootView reactRootView = ReactViewManager.this.getReactRootView();
                    if (reactRootView != null) {
                        WritableMap map = BundleConverter.toWritableMap(ReactViewManager.this.buildInitialProps(navBundle));
                        reactRootView.setVisibility(View.VISIBLE);
                        reactRootView.requestLayout();
                        reactRootView.invalidate();
                        UiEventEmitter.getInstance().navigate(map);
                        UiEventEmitter.getInstance().setEdgeInsets(ReactViewManager.this.edgeInsets);
                        ChatUiTracker.onUiShown();
                    }
                }
            }
        });
    }

    /**
     * A missing external storage only shows a toast; the capture still goes ahead. The size limit
     * is the longer screen side on both axes, so a 1080×2340 display gives maxWidth and maxHeight
     * of 2340. With no components yet, no camera starts.
     */
    public void startTakingPhoto() {
        AppCompatActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!FileUtils.isExternalStorageMounted()) {
            ToastUtil.show(LocalizedStrings.get("sdcard_not_installed"));
        }
        if (photoPath == null) {
            photoPath = FileUtils.createCaptureFilePath(activity);
        }
        CameraApi.CameraRequest request = new CameraApi.CameraRequest();
        request.quality = 80;
        request.outputPath = photoPath;
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        int max = Math.max(point.x, point.y);
        if (max > 0) {
            request.maxWidth = max;
            request.maxHeight = max;
        }
        Components components = this.components;
        if (components != null) {
            components.getComponent(CameraApi.API).startCamera(REQUEST_CODE_FOR_TAKING_PHOTO, request,
                    CommonUtil.getCameraOptions());
        }
    }

    /**
     * The listener may take over the request for orientation 1; otherwise system UI hiding is
     * posted before the host switches orientation.
     */
    public void switchToPortrait() {
        LilithChat.OrientationRequestListener listener = this.orientationRequestListener;
        if (listener != null && listener.onInterceptOrientationRequest(1)) {
            return;
        }
        AppCompatActivity activity = getActivity();
        if (activity != null) {
            hideSystemUI();
            activity.setRequestedOrientation(1);
        }
    }

    /**
     * Fresco gets a registry that adds and removes trimmables in memoryTrimmables, under the set's
     * own lock, and suppliers that return the same fixed cache parameters each time they are
     * asked.
     */
    private MainPackageConfig createMainPackageConfig(Activity activity) {
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(activity)
                .setMemoryTrimmableRegistry(new MemoryTrimmableRegistry() {
            @Override
            public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
                synchronized (ReactViewManager.this.memoryTrimmables) {
                    ReactViewManager.this.memoryTrimmables.add(trimmable);
                }
            }

            @Override
            public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
                synchronized (ReactViewManager.this.memoryTrimmables) {
                    ReactViewManager.this.memoryTrimmables.remove(trimmable);
                }
            }
        }).setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return ReactViewManager.this.bitmapCacheParams;
            }
        }).setEncodedMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return ReactViewManager.this.encodedCacheParams;
            }
        }).build();
        return new MainPackageConfig.Builder().setFrescoConfig(config).build();
    }

    /**
     * Returns early for a missing or unusable host. The SdkConfig font, device-level and
     * large-screen flags are refreshed on every call, while components is built only once until
     * onDestroy nulls it. onActivityCreate is called right after building, because components are
     * created on resume rather than in onCreate.
     */
    private void initComponents(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!CommonUtil.isActivityUsable(activity)) {
            return;
        }
        getDeviceFontSetting(activity);
        SdkConfig.getInstance().setDeviceLevel(DeviceUtils.getDeviceLevel());
        SdkConfig.getInstance().setLargeScreen(DeviceUtils.isLargeScreen(activity));
        if (components == null) {
            (components = new Components.Builder(activity).withComponent(OrientationApi.API, this)
                    .withComponent(NotchApi.API, this).withComponent(CameraApi.API, this).build())
                    .onActivityCreate(activity, null);
        }
    }

    public void recreateReactView() {
        recreateReactView(null);
    }

    /**
     * Compares by reference, so it is true only when an instance and a current React context exist
     * and the context's activity is exactly this host.
     */
    boolean isReactContextActivity(Activity activity) {
        ReactInstanceManager manager = this.reactInstanceManager;
        if (manager != null) {
            ReactContext currentReactContext = manager.getCurrentReactContext();
            if (currentReactContext != null && activity == currentReactContext.getCurrentActivity()) {
                return true;
            }
        }
        return false;
    }

    // Returns true when font scale, density or (on large screens) the screen size changed.
    boolean hasDisplayConfigChanged(Configuration configuration) {
        // Each check also stores the new value, so a second call with the same configuration
        // returns false. For example, with stored fontScale 1.0 and a new 1.15, it stores 1.15 and
        // returns true.
        float newFontScale = configuration.fontScale;
        boolean changed;
        if (this.fontScale != newFontScale) {
            this.fontScale = newFontScale;
            changed = true;
        } else {
            changed = false;
        }
        if (Build.VERSION.SDK_INT >= 17) {
            int newDensityDpi = configuration.densityDpi;
            if (this.densityDpi != newDensityDpi) {
                this.densityDpi = newDensityDpi;
                changed = true;
            }
        }
        // On large screens the dp sizes are saved even when unchanged; on other screens they are
        // neither compared nor updated.
        if (DeviceUtils.isLargeScreen(getActivity())) {
            if (screenHeightDp != configuration.screenHeightDp || screenWidthDp != configuration.screenWidthDp) {
                changed = true;
            }
            screenHeightDp = configuration.screenHeightDp;
            screenWidthDp = configuration.screenWidthDp;
        }
        return changed;
    }

    /**
     * The file name is the text after the last '/', with "lip_" in front: "a/b/c.jpg" becomes
     * "lip_c.jpg", and a URL with no '/' saves nothing. Scoped storage writes into the app's own
     * Pictures directory; otherwise the public Pictures directory is used and created if it is
     * missing.
     */
    private void saveImage(String url) {
        int lastIndexOf = url.lastIndexOf('/');
        if (lastIndexOf == -1) {
            return;
        }
        File file = null;
        if (DeviceUtils.useScopedStorage()) {
            Context context = LilithChatInternal.getContext();
            try {
                File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                file = new File(externalFilesDir, "lip_" + url.substring(lastIndexOf + 1));
            } catch (Exception e) {
                AppCompatActivity activity = getInstance().getActivity();
                if (activity != null) {
                    ToastUtil.show(LocalizedStrings.get("image_saving_failed"));
                }
            }
        } else {
            File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!picturesDir.exists()) {
                picturesDir.mkdirs();
            }
            file = new File(picturesDir, "lip_" + url.substring(lastIndexOf + 1));
        }
        downloadAndSaveImage(url, file);
    }

    /**
     * Runs on a background thread because Glide's get() blocks. Integer.MIN_VALUE for both sizes
     * is Glide's original-size value, so the full source file is fetched into Glide's cache and
     * then copied to target. A missing download or a failed copy ends with the failure toast.
     */
    private void downloadAndSaveImage(String url, File target) {
        BackgroundTaskRunner.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ReactViewManager.getInstance().getActivity();
                try {
                    ToastUtil.show(LocalizedStrings.get("image_saving"));
                    File file = (File) Glide.with(activity).load(url)
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    if (file == null || !file.exists()) {
                        ToastUtil.show(LocalizedStrings.get("image_saving_failed"));
                        return;
                    }
                    if (!IoUtil.copyFile(file, target)) {
                        ToastUtil.show(LocalizedStrings.get("image_saving_failed"));
                        return;
                    }
                    // Only a path ending in "gif" is tagged image/gif; anything else, such as
                    // "lip_x.png", is tagged image/jpeg.
                    String mimeType = !TextUtils.isEmpty(target.getAbsolutePath())
                            && target.getAbsolutePath().endsWith("gif") ? "image/gif" : "image/jpeg";
                    ContentValues values = new ContentValues();
                    values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
                    values.put("mime_type", mimeType);
                    values.put("_data", target.getAbsolutePath());
                    try {
                        // Under scoped storage a MediaStore row is inserted and the copied file's
                        // bytes are streamed into its URI. Any failure there shows the failure
                        // toast and returns, and the finally block closes both streams. Otherwise
                        // the row only points "_data" at the copied file.
                        if (DeviceUtils.useScopedStorage()) {
                            FileInputStream input = null;
                            OutputStream output = null;
                            try {
                                Uri uri = activity.getContentResolver()
                                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                output = activity.getContentResolver().openOutputStream(uri);
                                input = new FileInputStream(target);
                                IoUtil.copy(input, output);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.show(LocalizedStrings.get("image_saving_failed"));
                                return;
                            } finally {
                                IoUtil.closeQuietly(output);
                                IoUtil.closeQuietly(input);
                            }
                        } else {
                            activity.getContentResolver()
                                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    } catch (Exception e) {}
                    // Outside scoped storage, exceptions from the MediaStore insert above are
                    // swallowed. This message shows once the image is in place.
                    ToastUtil.show(LocalizedStrings.get("image_saved"));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(LocalizedStrings.get("image_saving_failed"));
                }
            }
        });
    }

    /**
     * A null host clears the reference instead of wrapping null, so getActivity's null check
     * covers both cases.
     */
    private void setActivity(AppCompatActivity activity) {
        if (activity == null) {
            activityRef = null;
        } else {
            activityRef = new WeakReference<>(activity);
        }
    }

    private void setReactRootView(TouchableReactRootView rootView) {
        if (rootView == null) {
            reactRootViewRef = null;
        } else {
            reactRootViewRef = new WeakReference<>(rootView);
        }
    }

    /**
     * Does nothing, and never calls the listener, while an instance exists. The request tells the
     * bundle loader the SDK version, game, current user, device and app version. When configure is
     * true this class adds the application, host, packages and a RESUMED initial state; when it is
     * false the builder is used as given. A null builder or a missing host yields no instance and
     * no callback.
     */
    private void createReactInstance(ReactInstanceCreateListener listener) {
        if (reactInstanceManager == null) {
            AppCompatActivity activity = getActivity();
            JsBundleLoadManager.getInstance().init(activity);
            BundleLoadParams request = new BundleLoadParams();
            request.nativeVersion = SdkConfig.getInstance().getVersion();
            request.gameId = SdkConfig.getGameId();
            UserInfo userInfo = AccountManager.getInstance().getCurrentUser();
            if (userInfo != null) {
                // Built by string concatenation, so the numeric id becomes its decimal text; with
                // no signed-in user, userId is left unset.
                request.userId = "" + userInfo.id;
            }
            request.deviceId = DeviceUtils.getDeviceIdentifier(activity);
            request.appVersion = CursorReader.getAppVersion(activity);
            request.brand = Build.BRAND;
            request.model = Build.MODEL;
            request.osVersion = "" + Build.VERSION.SDK_INT;
            JsBundleLoadManager.getInstance().load(request, new BundleLoadCallback() {
                @Override
                public void onBuilderReady(ReactInstanceManagerBuilder builder, BundleMeta meta, boolean configure) {
                    ReactViewManager.this.bundleMeta = meta;
                    AppCompatActivity currentActivity = ReactViewManager.this.getActivity();
                    if (builder != null && currentActivity != null) {
                        if (configure) {
                            builder.setApplication(currentActivity.getApplication()).setCurrentActivity(currentActivity)
                                    .addPackage(new MainReactPackageCompat(
                                            ReactViewManager.this.createMainPackageConfig(currentActivity)))
                                    .addPackage(new ChatReactPackage())
                                    .setInitialLifecycleState(LifecycleState.RESUMED);
                        }
                        if (ReactViewManager.this.soSource != null) {
                            try {
                                // Prepending puts the extracted library directory ahead of
                                // SoLoader's other sources, and it has to happen before build()
                                // loads the React native libraries.
                                SoLoader.prependSoSource(ReactViewManager.this.soSource);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        ReactViewManager.this.reactInstanceManager = builder.build();
                        if (listener != null) {
                            listener.onReactInstanceReady(ReactViewManager.this.reactInstanceManager);
                        }
                    }
                }
            });
        }
    }

    // Builds the initial props for the React app, including the target screen for the given navigation bundle.
    private Bundle buildInitialProps(Bundle navBundle) {
        // Base props (user, config, bundle meta, insets, orientations, RTL, edges and memory) are
        // always filled; a null bundle returns just these. Any parse error is caught and the props
        // built so far are returned. The Chat and ChatInfo cases parse their JSON before writing
        // screenName, so a bad PARAM leaves no screen selected.
        Bundle props = new Bundle();
        UserInfo userInfo = AccountManager.getInstance().getCurrentUser();
        if (userInfo != null) {
            props.putBundle("userInfo", BundleConverter.toBundle(userInfo.toWritableMap()));
        }
        if (RNConfigWrapper.getConfig() != null) {
            props.putBundle("config", BundleConverter.toBundle(RNConfigWrapper.getConfig()));
        }
        Log.e("ReactViewManager", "RNConfigWrapper.getConfig():" + RNConfigWrapper.getConfig());
        BundleMeta meta = this.bundleMeta;
        if (meta != null) {
            JSONObject metaJson = meta.meta;
            if (metaJson != null) {
                props.putBundle("meta", BundleConverter.toBundle(metaJson));
            }
        }
        Bundle safeAreaInsets = BundleConverter.toBundle(ScreenStateEmitter.getInstance().getSafeAreaInsets());
        if (safeAreaInsets != null) {
            props.putBundle("safeAreaInsets", safeAreaInsets);
        }
        props.putString("orientation", ScreenStateEmitter.getInstance().orientation);
        props.putString("actualOrientation", ScreenStateEmitter.getInstance().getActualOrientation());
        int configOrientation = LilithChatInternal.getConfigOrientation();
        // Only config orientation 1 maps to "portrait"; every other value is reported as
        // "landscape".
        props.putString("configOrientation", configOrientation == 1 ? "portrait" : "landscape");
        int layoutDirection = ViewCompat.getLayoutDirection(getActivity().getWindow().getDecorView());
        props.putBoolean("rtl", layoutDirection == ViewCompat.LAYOUT_DIRECTION_RTL);
        props.putBoolean("isPad", false);
        Bundle edgeBundle = new Bundle();
        edgeBundle.putInt("top", edgeInsets.top);
        edgeBundle.putInt("left", edgeInsets.left);
        edgeBundle.putInt("bottom", edgeInsets.bottom);
        edgeBundle.putInt("right", edgeInsets.right);
        props.putBundle("uiEdgeInsets", edgeBundle);
        // Converts bytes to whole megabytes by two integer divisions, so 4294967296 bytes gives
        // 4096.
        props.putInt("systemMemSize", (int) (getTotalRAM() / 1024L / 1024L));
        if (navBundle == null) {
            return props;
        }
        try {
            // Types 1, 2, 3, 4 and 8 open "Chat", 6 and 7 open "ChatInfo", 9 opens "Profile", and
            // 1001 opens the share-target picker. Any other type, including 5, adds no screenName.
            int uiType = navBundle.getInt(KEY_NAVIGATE_TO_LILITH_CHAT_UI_TYPE);
            if (uiType != 1001) {
                switch (uiType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 8:
                        {
                            JSONObject object = new JSONObject(navBundle.getString(KEY_NAVIGATE_TO_LILITH_CHAT_UI_PARAM));
                            // A missing target_id gives 0, and a missing msg_index gives -1. For
                            // example, type 8 with {"target_id":42} yields Chat with msgType 5,
                            // targetId 42 and msgIndex -1.
                            long targetId = object.optLong("target_id");
                            long msgIndex = object.optLong("msg_index", -1L);
                            int msgType;
                            // Types 1, 3 and 4 keep their own number as msgType, 8 becomes 5, and
                            // the remaining type 2 becomes 2.
                            if (uiType == 8) {
                                msgType = 5;
                            } else if (uiType == 1) {
                                msgType = 1;
                            } else if (uiType == 3) {
                                msgType = 3;
                            } else if (uiType == 4) {
                                msgType = 4;
                            } else {
                                msgType = 2;
                            }
                            props.putString("screenName", "Chat");
                            Bundle screenProps = new Bundle();
                            screenProps.putInt("msgType", msgType);
                            screenProps.putLong("targetId", targetId);
                            screenProps.putLong("msgIndex", msgIndex);
                            props.putBundle("screenProps", screenProps);
                            break;
                        }
                    case 6:
                        {
                            JSONObject object = new JSONObject(navBundle.getString(KEY_NAVIGATE_TO_LILITH_CHAT_UI_PARAM));
                            long targetId = object.optLong("target_id");
                            int requestSource = object.optInt("request_source");
                            props.putString("screenName", "ChatInfo");
                            Bundle screenProps = new Bundle();
                            screenProps.putLong("targetId", targetId);
                            screenProps.putInt("msgType", 2);
                            // Both ChatInfo cases send msgType 2; "from" is 0 for type 6, which
                            // also passes request_source, and 1 for type 7.
                            screenProps.putInt("from", 0);
                            screenProps.putInt("requestSource", requestSource);
                            props.putBundle("screenProps", screenProps);
                            break;
                        }
                    case 7:
                        {
                            long targetId = new JSONObject(navBundle.getString(KEY_NAVIGATE_TO_LILITH_CHAT_UI_PARAM))
                                    .optLong("target_id");
                            props.putString("screenName", "ChatInfo");
                            Bundle screenProps = new Bundle();
                            screenProps.putLong("targetId", targetId);
                            screenProps.putInt("msgType", 2);
                            screenProps.putInt("from", 1);
                            props.putBundle("screenProps", screenProps);
                            break;
                        }
                    case 9:
                        props.putString("screenName", "Profile");
                        break;
                    default:
                        break;
                }
            } else {
                JSONObject object = new JSONObject(navBundle.getString(KEY_NAVIGATE_TO_LILITH_CHAT_UI_PARAM));
                // getInt, getJSONArray and getBoolean throw when a key is missing, which the outer
                // catch turns into base props only; targetIdList is optional and its absence just
                // leaves the list null.
                int contentType = object.getInt("contentType");
                JSONArray extArray = object.getJSONArray("extArray");
                if (contentType == 10) {
                    int otherTargetType = object.getInt("otherTargetType");
                    // otherTargetType 1 shows both private chats and custom groups, 2 only private
                    // chats, 3 only custom groups, and any other value neither.
                    boolean showPrivate = otherTargetType == 1 || otherTargetType == 2;
                    boolean showCustomGroup = otherTargetType == 1 || otherTargetType == 3;
                    boolean mentionAll = object.getBoolean("isMentionAll");
                    JSONArray targetIds = object.optJSONArray("targetIdList");
                    ArrayList<String> list = null;
                    if (targetIds != null) {
                        list = new ArrayList<>();
                        for (int index = 0; index < targetIds.length(); index++) {
                            // Each id is read with optLong and stored as its decimal string, so a
                            // non-numeric entry becomes "0".
                            list.add(String.valueOf(targetIds.optLong(index)));
                        }
                    }
                    props.putString("screenName", "SelectShareTarget");
                    Bundle screenProps = new Bundle();
                    screenProps.putInt("contentType", contentType);
                    screenProps.putBoolean("showPrivate", showPrivate);
                    screenProps.putBoolean("showCustomGroup", showCustomGroup);
                    screenProps.putBoolean("mentionAll", mentionAll);
                    screenProps.putStringArrayList("shareTargetArray", list);
                    // extArray is passed to JS as JSON text, not as a nested bundle.
                    screenProps.putString("extArray", extArray.toString());
                    props.putBundle("screenProps", screenProps);
                } else {
                    props.putString("screenName", "SelectShareTarget");
                    Bundle screenProps = new Bundle();
                    screenProps.putInt("contentType", contentType);
                    screenProps.putString("extArray", extArray.toString());
                    props.putBundle("screenProps", screenProps);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return props;
    }

    protected void onAttachContext(Context context) {}

    @Override
    public Set<String> getDisabledBrands() {
        // Returning null is part of the camera listener contract here; no brands are named.
        return null;
    }

    @Override
    public void onDeviceOrientationChanged(int orientation) {}

    public void onNewIntent(Intent intent) {}

    @Override
    public void onPictureTakeFail(int errorCode, CameraApi.CameraRequest request) {}

    @Override
    public void onRequestedOrientationChanged(int orientation) {}

    /**
     * Mutable holder in top, left, bottom, right order; setReactViewEdge builds a new one instead
     * of changing the shared instance.
     */
    public static class EdgeInsets {
        public int top;
        public int left;
        public int bottom;
        public int right;

        public EdgeInsets(int top, int left, int bottom, int right) {
            this.top = top;
            this.left = left;
            this.bottom = bottom;
            this.right = right;
        }
    }

    // Root view that only dispatches touches falling inside the touchable area.
    public static class TouchableReactRootView extends ReactRootView {
        /**
         * The default rectangle spans every non-negative coordinate, so the whole view takes
         * touches until setTouchableArea narrows it.
         */
        private RectF touchableArea = new RectF(0.0F, 0.0F, Float.MAX_VALUE, Float.MAX_VALUE);

        public TouchableReactRootView(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Coordinates are relative to this view, and the edges are inclusive. A touch outside
            // returns false without dispatching; for example, with an area of (0,0,500,300), a
            // touch at (600,100) is not consumed and passes to views beneath this overlay added by
            // addContentView.
            float x = event.getX();
            float y = event.getY();
            RectF area = touchableArea;
            if (x >= area.left && x <= area.right && y >= area.top && y <= area.bottom) {
                return super.dispatchTouchEvent(event);
            }
            return false;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The emitter is notified after every measure pass, once the measured size has been
            // set.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            UiEventEmitter.getInstance().onRootViewMeasured();
        }
    }

    /**
     * Called once the builder has produced an instance; createReactView uses it to build the root
     * view.
     */
    private interface ReactInstanceCreateListener {
        void onReactInstanceReady(ReactInstanceManager manager);
    }

    /**
     * onCreated runs once the new root view has been added to the host and stored, so
     * showReactView called from it finds the view.
     */
    public interface OnReactViewLifecycleCallback {
        void onCreated();
    }
}
