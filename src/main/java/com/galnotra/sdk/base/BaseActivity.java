/*
 * Base for the SDK's own activities. It applies a process-wide screen orientation and an optional
 * locale override, keeps the window in immersive full screen, and passes lifecycle callbacks to
 * SDK observers when the subclass carries NotifyLifeCycle. It turns confirm and back keys into
 * clicks on the focused view and back navigation, pairing each key-up with a recorded key-down
 * through KeyPressTracker. It also gives focus to new fragment views outside touch mode. On
 * Android 8.0 with a translucent or floating theme, it clears the declared orientation by
 * reflection and blocks setRequestedOrientation unless isSetRequestedOrientation is overridden.
 */
package com.galnotra.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.ui.DirectionalInputTracker;
import com.galnotra.sdk.base.ui.FocusNavHelper;
import com.galnotra.sdk.base.ui.KeyPressTracker;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.lifecycle.SDKInternalActivity;
import com.galnotra.sdk.lifecycle.SDKUIState;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

public abstract class BaseActivity extends FragmentActivity implements SDKInternalActivity {

    private static final String TAG = "BaseActivity";
    /**
     * Shared by every instance; onCreate reads it once, so setOrientation only affects activities
     * created afterwards and the live answer of isLandScape.
     */
    private static int sOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    // 定义Activity生命周期各个阶段
    public static final int ON_CREATE = 0;
    public static final int ON_START = 1;
    public static final int ON_RESUME = 2;
    public static final int ON_PAUSE = 3;
    public static final int ON_STOP = 4;
    public static final int ON_DESTROY = 5;
    public static final int ON_NEW_INTENT = 6;
    public static final int ON_ACTIVITY_RESULT = 7;
    public static final int ON_REQUEST_PERMISSIONS_RESULT = 8;

    /**
     * Both flags are read by hideSystemUI and onCreate. bSetContentTransparentWithView must be set
     * before BaseActivity.onCreate runs, that is, before a subclass calls super.onCreate.
     */
    private boolean bHideSystemUI = true;
    private boolean bSetContentTransparentWithView = false;
    /**
     * Records confirm and back key-downs so onKeyUp acts only on a release that matches. It is
     * cleared on pause and on focus loss so a stale press cannot fire later.
     */
    private final KeyPressTracker mappedKeyPresses = new KeyPressTracker();
    /**
     * Per-activity directional state consulted by FocusNavHelper for D-pad keys and joystick
     * motion; it is cleared on resume, on pause and on focus loss.
     */
    private final DirectionalInputTracker directionalInputs = new DirectionalInputTracker();
    /**
     * Read only in attachBaseContext, so a new locale applies only to activities attached after
     * setOverrideLocale is called.
     */
    protected static Locale sOverrideLocale;

    public static void setOrientation(int screenOrientation) {
        sOrientation = screenOrientation;
        LLog.d(TAG, "orientation set to " + sOrientation);
    }

    /**
     * 仅当子类带有 {@link NotifyLifeCycle} 注解时，向SDK各个组件通知生命周期变化
     *
     * @param state   生命周期阶段，见{@link #ON_CREATE}、{@link #ON_START}、见{@link #ON_RESUME}、{@link #ON_PAUSE}
     * @param message 数据
     */
    protected void notifyLifeCycle(int state, Object... message) {
        // Looked up on the runtime subclass, so the base class alone never notifies. Observers
        // receive the class name, this activity, the state and the message array.
        NotifyLifeCycle annotation = getClass().getAnnotation(NotifyLifeCycle.class);
        if (annotation != null) {
            Observables.getInternal().notifyCmd(100, getClass().getName(), this, state, message);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // From API 24 on, the locale is applied through a new configuration context that wraps
        // newBase; older versions change the resources of newBase in place with
        // updateConfiguration.
        if (sOverrideLocale != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Configuration configuration = newBase.getResources().getConfiguration();
            configuration.setLocale(sOverrideLocale);
            configuration.setLocales(new LocaleList(sOverrideLocale));
            super.attachBaseContext(newBase.createConfigurationContext(configuration));
        } else {
            if (sOverrideLocale != null) {
                if (newBase == null) {
                    return;
                }
                Resources resources = newBase.getResources();
                if (resources == null) {
                    return;
                }
                Configuration configuration = resources.getConfiguration();
                if (configuration == null) {
                    return;
                }
                configuration.locale = sOverrideLocale;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Reads android:windowIsTranslucent from the current theme, defaulting to false, and recycles
     * the TypedArray once the value is taken.
     */
    protected boolean windowIsTranslucent() {
        int[] attrs = new int[]{android.R.attr.windowIsTranslucent};
        TypedArray array = getTheme().obtainStyledAttributes(attrs);
        boolean windowIsTranslucent = array.getBoolean(0, false);
        array.recycle();
        return windowIsTranslucent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the orientation in the activity info is already reset when
        // the platform's own onCreate handles it.
        hookOrientation();
        super.onCreate(savedInstanceState);
        registerInitialFocusCallback();
        // Translucent windows keep whatever orientation they have; only opaque ones apply
        // sOrientation.
        if (!windowIsTranslucent()) {
            LLog.d(TAG, "window is not translucent, setRequestedOrientation, sOrientation=" + sOrientation);
            // The eight listed portrait and landscape values are applied as they are. Anything
            // else, such as the default SCREEN_ORIENTATION_UNSPECIFIED or
            // SCREEN_ORIENTATION_SENSOR, falls to the default branch and locks the orientation the
            // activity currently has.
            switch (sOrientation) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    setRequestedOrientation(sOrientation);
                    break;
                default:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                    break;
            }
        }
        // Gives the activity a full-screen transparent view as content; going through
        // setContentView also triggers hideSystemUI.
        if (bSetContentTransparentWithView) {
            View view = new View(BaseActivity.this);
            view.setBackgroundColor(Color.TRANSPARENT);
            setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        LLog.d(getClass().getSimpleName(), "onCreate...");
        // savedInstanceState becomes the only message element and is null on a fresh start.
        notifyLifeCycle(ON_CREATE, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LLog.d(getClass().getSimpleName(), "onStart...");
        notifyLifeCycle(ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LLog.d(getClass().getSimpleName(), "onResume...");
        notifyLifeCycle(ON_RESUME);
        // Drops directional state left over from before the pause so navigation starts clean.
        directionalInputs.clear();
        View decorView = getWindow().getDecorView();
        // When the bars come back (the FULLSCREEN flag is cleared), they are hidden again 200 ms
        // later. The listener is installed again on every resume.
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                decorView.postDelayed(this::hideSystemUI, 200);
            }
        });
    }

    @Override
    protected void onPause() {
        // Trackers are cleared before super.onPause so a key pressed before pausing cannot
        // complete on a release after resuming.
        mappedKeyPresses.clear();
        directionalInputs.clear();
        super.onPause();
        LLog.d(getClass().getSimpleName(), "onPause...");
        notifyLifeCycle(ON_PAUSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LLog.d(getClass().getSimpleName(), "onStop...");
        notifyLifeCycle(ON_STOP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LLog.d(getClass().getSimpleName(), "onDestroy...");
        notifyLifeCycle(ON_DESTROY);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LLog.d(getClass().getSimpleName(), "onNewIntent...");
        notifyLifeCycle(ON_NEW_INTENT, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LLog.d(getClass().getSimpleName(), "onActivityResult...");
        notifyLifeCycle(ON_ACTIVITY_RESULT, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LLog.d(getClass().getSimpleName(), "onRequestPermissionsResult...");
        notifyLifeCycle(ON_REQUEST_PERMISSIONS_RESULT, requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LLog.d(getClass().getSimpleName(), "onWindowFocusChanged: " + hasFocus);
        // Regaining focus reapplies the immersive flags; losing it drops pending key presses and
        // directional state.
        if (hasFocus) {
            hideSystemUI();
        } else {
            mappedKeyPresses.clear();
            directionalInputs.clear();
        }
    }

    /**
     * Static: closes activities through SDKUIState rather than through any single instance.
     */
    public static void finishAll() {
        LLog.d(TAG, "finishAll: ");
        SDKUIState.Companion.getInstance().finishAllSdkActivities();
    }

    protected void addObserver(@NonNull BaseObserver observer) {
        Observables.getInternal().addObserver(observer);
    }

    protected void addObserver(@NonNull BaseObserver observer, int priority) {
        Observables.getInternal().addObserver(observer, priority);
    }

    protected void deleteObserver(@NonNull BaseObserver observer) {
        Observables.getInternal().deleteObserver(observer);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When FocusNavHelper suppresses a D-pad key given the current directional state, the
        // event is consumed before any view or the default dispatch sees it.
        if (FocusNavHelper.shouldSuppressDpadKey(event, directionalInputs)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A confirm key is handled here only when the second isConfirmKey check, which also weighs
        // the API level and the focused view, accepts it; otherwise the default handling runs.
        if (FocusNavHelper.isConfirmKey(keyCode)) {
            View target = findMappedKeyTarget();
            if (!FocusNavHelper.isConfirmKey(keyCode, Build.VERSION.SDK_INT, target)) {
                return super.onKeyDown(keyCode, event);
            }
            mappedKeyPresses.recordDown(keyCode, event, target);
            return true; // 需要等按键抬起，双重保险要等CONFIRM KEY_UP才允许响应按钮事件
        }
        // Back keys are always consumed and recorded on key-down, so the back action itself waits
        // for onKeyUp.
        if (FocusNavHelper.isBackKey(keyCode)) {
            mappedKeyPresses.recordDown(keyCode, event, null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Joystick motion that FocusNavHelper handles is consumed; any other motion goes to the
        // default handling.
        if (FocusNavHelper.handleJoystickMotion(event, this, directionalInputs)) {
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Repeats the decision from onKeyDown, looking up the focused view again, so down and up
        // events are consumed as a pair.
        if (FocusNavHelper.isConfirmKey(keyCode)) {
            View target = findMappedKeyTarget();
            if (!FocusNavHelper.isConfirmKey(keyCode, Build.VERSION.SDK_INT, target)) {
                return super.onKeyUp(keyCode, event);
            }
            // The confirm action reaches the focused view only when the release matches a recorded
            // press. An unmatched key-up, such as one whose key-down came before a pause, is still
            // consumed but does nothing.
            if (mappedKeyPresses.releaseMatches(keyCode, event, target)) {
                LLog.d("FocusNav", "KEY confirm keyCode=" + keyCode);
                Window window = getWindow();
                if (window != null) {
                    FocusNavHelper.performConfirmOnFocusedView(window.getDecorView());
                }
            }
            return true;
        }
        // Back navigation through FocusNavHelper.performBack runs only for a matched release; the
        // key-up is consumed either way.
        if (FocusNavHelper.isBackKey(keyCode)) {
            if (mappedKeyPresses.releaseMatches(keyCode, event, null)) {
                LLog.d("FocusNav", "KEY back keyCode=" + keyCode);
                FocusNavHelper.performBack(this);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Null when there is no window or nothing in it has focus.
     */
    private View findMappedKeyTarget() {
        Window window = getWindow();
        return window == null ? null : window.getDecorView().findFocus();
    }

    private void registerInitialFocusCallback() {
        // Registered with recursive set to true, so the views of child fragments are covered as
        // well.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment fragment,
                                              @NonNull View view, @Nullable Bundle savedInstanceState) {
                // Posted so it runs after the view is attached. It skips touch mode and views that
                // already contain focus, then asks the fragment's root view to take focus.
                view.post(() -> {
                    if (view.isInTouchMode()) {
                        return;
                    }
                    if (view.findFocus() != null) {
                        return;
                    }
                    if (view.requestFocus()) {
                        LLog.d("FocusNav", "INIT_FOCUS fragment=" + fragment.getClass().getSimpleName());
                    }
                });
            }
        }, true);
    }

    /**
     * Every content-setting override ends in doAfterSetContentView, so new content is shown full
     * screen straight away.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        doAfterSetContentView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        doAfterSetContentView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        doAfterSetContentView();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
        doAfterSetContentView();
    }

    /**
     * Subclasses may override this to add work after content is set; calling super keeps the
     * system bars hidden.
     */
    protected void doAfterSetContentView() {
        hideSystemUI();
    }

    /**
     * Does nothing after setHideSystemUI(false).
     */
    protected void hideSystemUI() {
        if (bHideSystemUI) {
            Window window = getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    decorView.setSystemUiVisibility(getDecorSystemUiVisibility());
                }
            }
        }
    }

    /**
     * 在Android 8.0上，透明或浮动主题的Activity通过反射把方向重置为未指定
     */
    public void hookOrientation() {
        // Matches API 26 exactly; other versions never take the reflective path.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            fixOrientation();
        }
    }

    /**
     * hook流程，反射去掉值
     */
    private void fixOrientation() {
        try {
            // Changes the private mActivityInfo field of Activity; any reflection failure is
            // printed, and the declared orientation stays as it was.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            if (activityInfo != null) {
                activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断主题是否是透明主题
     *
     * @return 透明或浮动主题返回 true，反射失败时返回 false
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            // Reads the hidden Window styleable array and calls the hidden static
            // ActivityInfo.isTranslucentOrFloating; any exception along the way leaves the result
            // false.
            Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
            Field field = styleableClass.getDeclaredField("Window");
            field.setAccessible(true);
            int[] styleableRes = (int[]) field.get(null);
            TypedArray typedArray = null;
            // If the styleable array is null, typedArray stays null and is passed to the hidden
            // method as it is.
            if (styleableRes != null) {
                typedArray = this.obtainStyledAttributes(styleableRes);
            }
            try {
                Method method = ActivityInfo.class.getDeclaredMethod("isTranslucentOrFloating",
                        TypedArray.class);
                method.setAccessible(true);
                isTranslucentOrFloating = (boolean) method.invoke(null, typedArray);
            } finally {
                if (typedArray != null) {
                    typedArray.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    public void requestedOrientation(int requestedOrientation) {
        setRequestedOrientation(requestedOrientation);
    }

    /**
     * Android 8.0 上透明主题不调用 setRequestedOrientation，除非 isSetRequestedOrientation 返回 true
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // isTranslucentOrFloating repeats its reflection on every call made on API 26.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating() && !isSetRequestedOrientation()) {
            LLog.w(TAG, "avoid calling setRequestedOrientation when Oreo.");
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    public boolean isLandScape() {
        // When sOrientation is 4, the answer comes from the live resource configuration. Otherwise
        // only the four landscape constants count, so portrait and unspecified values give false.
        if (sOrientation == 4) {
            int orientation = getResources().getConfiguration().orientation;
            return orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        return sOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                sOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
                sOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
                sOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
    }

    public static int getOrientation() {
        return sOrientation;
    }

    public static void setOverrideLocale(Locale locale) {
        sOverrideLocale = locale;
    }

    /**
     * Immersive sticky full screen: status and navigation bars are hidden, the layout is placed as
     * if they were absent, and a swipe shows them only for a moment.
     */
    protected int getDecorSystemUiVisibility() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    protected boolean isHideSystemUI() {
        return bHideSystemUI;
    }

    protected boolean isSetContentWithTransparentView() {
        return bSetContentTransparentWithView;
    }

    /**
     * 是否允许在 Android 8.0 的透明主题下调用 setRequestedOrientation，
     * 返回 false 时 setRequestedOrientation 会被拦截，返回 true 时不再拦截
     **/
    public boolean isSetRequestedOrientation() {
        // Override to return true if a subclass with a translucent theme must change orientation
        // on Android 8.0.
        return false;
    }

    /**
     * Read only in onCreate, so it has to be called before super.onCreate to take effect.
     */
    protected void setContentWithTransparentView(boolean bSet) {
        bSetContentTransparentWithView = bSet;
    }

    protected void setHideSystemUI(boolean bHide) {
        bHideSystemUI = bHide;
    }
}
