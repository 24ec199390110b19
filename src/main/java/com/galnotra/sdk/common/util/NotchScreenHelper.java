/*
 * Works out whether the screen has a cutout and which left, top, right and bottom insets keep
 * content clear of it, then publishes that Rect to a listener and to safeAreaFlow.
 * initNotchScreenParam picks the path: on API 28 and up, a layout listener and an insets-animation
 * callback read the platform DisplayCutout. Below API 28, getSystemType identifies the vendor ROM
 * and a vendor routine probes the notch through reflection, settings or fixed sizes, re-run
 * whenever the decor view changes size. All paths share the mutable fields safeInset, layoutSize
 * and the flag fields and end in callbackListener. callbackListener stays silent until a listener
 * is set and a non-zero layout width has been recorded.
 */
package com.galnotra.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 这是一个判断刘海屏，获得刘海屏的安全高度的工具类
 */
public class NotchScreenHelper {
    /**
     * 是否是刘海屏
     */
    public boolean isNotchScreen = false;

    /**
     * 是否系统显示刘海区, 厂商不同，可能存在各种各样的开关之类的
     */
    public boolean isSystemNotchAreaShowing = false;

    /**
     * 是否华为非沉浸模式
     */
    public boolean isNotchSettingsOn_HW = true;

    /**
     * 安全高度
     */
    private Rect safeInset = new Rect();
    /**
     * Backing flow for safeAreaFlow, starting as an empty Rect; only callbackListener writes to
     * it.
     */
    private MutableStateFlow<Rect> mSafeAreaFlow = StateFlowKt.MutableStateFlow(new Rect());
    /**
     * Read-only view handed to observers. It holds the last Rect that callbackListener let
     * through, not necessarily the current safeInset.
     */
    public StateFlow<Rect> safeAreaFlow = mSafeAreaFlow;

    /**
     * Set by initNotchScreenParam. While it is null, callbackListener emits nothing to either the
     * listener or the flow.
     */
    private INotchAreaListener sNotchAreaListener;


    /**
     * Copy of safeInset as {left, top, right, bottom}, filled only by the vendor routines; the API
     * 28+ path does not touch it.
     */
    private int[] notchSafeInset = {0, 0, 0, 0};

    /**
     * The listener is stored before branching so the first callback from either path can reach it.
     * The branch is fixed by the running SDK level and not by the device vendor.
     */
    public void initNotchScreenParam(final Context context, final Window window, INotchAreaListener listener) {
        this.sNotchAreaListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            initScreenParam_P(context, window);
        } else {
            initNotchScreenParamByDevice(context, window);
        }
    }
    /**
     * The context must resolve to an Activity through findActivity, because the result is
     * dereferenced at once. The listener goes on the Activity's decor view, while the window
     * argument is passed on to the vendor routines.
     */
    public void initNotchScreenParamByDevice(final Context context, final Window window) { //判断最新状态
        final Activity tempActivity = findActivity(context);
        tempActivity.getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only the view's size is compared, so a move that keeps the same width and height
                // does not trigger a refresh.
                Size size = new Size(v.getWidth(), v.getHeight());
                // Size equality compares width and height. For example, rotating from 1080x2340 to
                // 2340x1080 differs and causes a refresh, while a relayout at the same size does
                // not.
                if (!size.equals(layoutSize)) { // size 发生了变化
                    // Recorded before the refresh so that callbackListener sees a non-zero width
                    // and actually reports.
                    layoutSize = size;
                    refreshScreenParams(tempActivity, window);
                }
            }
        });
        // Runs once before the first layout, while layoutSize is still 0x0. Flags and safeInset
        // are set, but callbackListener returns early until the layout listener records a real
        // size.
        refreshScreenParams(tempActivity, window);

    }

    /**
     * Dispatches on the ROM type on every size change. Any exception from a vendor probe is caught
     * and logged here, so it never escapes the layout callback.
     */
    private void refreshScreenParams(Activity tempActivity, Window window) {
        try {
            String sysType = getSystemType();
            LLog.d("sysType:" + sysType);
            // The String switch matches with equals. The empty string from getSystemType, FLYME
            // and QIKU all do nothing, which leaves the previous state in place and sends no
            // callback.
            switch (sysType) {
                case SYS_MIUI:
                    initScreenParam_MIUI(tempActivity, window);
                    break;
                case SYS_EMUI:
                    initScreenParam_HW(tempActivity, window);
                    break;
                case SYS_OPPO:
                    initScreenParam_OPPO(tempActivity, window);
                    break;
                case SYS_SMARTISAN:
                    initScreenParam_SmartisanOS(tempActivity, window);
                    break;
                case SYS_VIVO:
                    initScreenParam_VIVO(tempActivity, window);
                    break;
                case SYS_QIKU:
                case SYS_FLYME:
                default:
                    break;
            }
        } catch (Exception e) {
            LLog.w(TAG, "refreshScreenParams error!", e);
        }
    }

    /**
     * Values returned by getSystemType, except SYS_ANDROID_P_OR_MORE, which getSystemType never
     * returns.
     */
    public static final String SYS_MIUI = "MIUI";
    public static final String SYS_EMUI = "EMUI";
    public static final String SYS_FLYME = "FLYME";
    public static final String SYS_OPPO = "OPPO";
    public static final String SYS_SMARTISAN = "SMARTISAN";
    public static final String SYS_VIVO = "VIVO";
    public static final String SYS_QIKU = "QIKU";
    public static final String SYS_ANDROID_P_OR_MORE = "SYS_ANDROID_P_OR_MORE";

    /**
     * System property names; a non-empty value for one of them marks the matching ROM.
     */
    private static final String KEY_VERSION_MIUI = "ro.miui.ui.version.name";
    private static final String KEY_VERSION_EMUI = "ro.build.version.emui";
    private static final String KEY_VERSION_OPPO = "ro.build.version.opporom";
    private static final String KEY_VERSION_SMARTISAN = "ro.smartisan.version";
    private static final String KEY_VERSION_VIVO = "ro.vivo.os.version";

    /**
     * 获取手机系统类型
     *
     * @return MIUI,EMUI,FLYME,OPPO,SMARTISAN,VIVO,QIKU，其他返回空字符串
     */
    public static String getSystemType() {
        // Checks run in a fixed order and the first match wins. For example, a device reporting
        // both the MIUI and EMUI properties is typed MIUI. Up to five getprop processes may be
        // started, since FLYME and QIKU read Build fields instead.
        String type = "";
        if (isMIUI()) {
            type = SYS_MIUI;
        } else if (isEMUI()) {
            type = SYS_EMUI;
        } else if (isFLYME()) {
            type = SYS_FLYME;
        } else if (isOPPO()) {
            type = SYS_OPPO;
        } else if (isSMARTISAN()) {
            type = SYS_SMARTISAN;
        } else if (isVIVO()) {
            type = SYS_VIVO;
        } else if (isQIKU()) {
            type = SYS_QIKU;
        }
        return type;
    }

    /**
     * 判断是否是小米（MIUI）系统
     */
    private static boolean isMIUI() {
        // getProperty returns null when the read fails. TextUtils.isEmpty treats null and ""
        // alike, so both mean "not this ROM".
        return !TextUtils.isEmpty(getProperty(KEY_VERSION_MIUI));
    }

    private static boolean isEMUI() {
        return !TextUtils.isEmpty(getProperty(KEY_VERSION_EMUI));
    }

    private static boolean isFLYME() {
        String display = Build.DISPLAY;
        Log.d(TAG, "Build.DISPLAY:" + display);
        // Case-insensitive substring match on the build display string, so any casing of the
        // marker counts.
        if (display.toUpperCase().contains("FLYME")) {
            return true;
        }
        return false;
    }

    private static boolean isOPPO() {
        return !TextUtils.isEmpty(getProperty(KEY_VERSION_OPPO));
    }

    private static boolean isSMARTISAN() {
        return !TextUtils.isEmpty(getProperty(KEY_VERSION_SMARTISAN));
    }

    private static boolean isVIVO() {
        return !TextUtils.isEmpty(getProperty(KEY_VERSION_VIVO));
    }

    private static boolean isQIKU() {
        // Exact match after uppercasing, so "qiku", "Qiku" and "360" all pass, but a value that
        // only contains those letters does not.
        String MANUFACTURER = Build.MANUFACTURER;
        //360手机只要MANUFACTURER 为qiku或者360 任意一个就可以了
        if (MANUFACTURER.toUpperCase().equals("QIKU") || MANUFACTURER.toUpperCase().equals("360")) {
            return true;
        }
        return false;
    }

    private static final String TAG = "NotchScreenHelper";

    /**
     * 读取系统属性值
     *
     * @param name 属性名
     * @return 属性值，读取失败返回 null
     */
    public static String getProperty(String name) {
        // Runs the getprop shell command in a child process and keeps only the first line of its
        // output. If the process prints nothing, readLine yields null; an IOException also returns
        // null.
        String line = null;
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + name);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            Log.d(TAG, "read prop:" + line);
            // The stream is closed here and again in finally. The second close is guarded by the
            // null check and its IOException is only printed.
            input.close();
        } catch (IOException ex) {
            Log.e(TAG, "Unable to read prop " + name, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                // The child process is destroyed on both the success and the failure path, so each
                // call leaves no process behind.
                p.destroy();
            }
        }
        return line;
    }

    /**
     * Find the Activity in a given context.
     */
    public static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers recursively until an Activity is found. An application
        // context, or any non-wrapper that is not an Activity, yields null.
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            ContextWrapper contextWrapper = (ContextWrapper) context;
            return findActivity(contextWrapper.getBaseContext());
        }
        return null;
    }

    /**
     * Last decor-view size recorded by the layout or insets callbacks. While its width is 0,
     * callbackListener suppresses every report.
     */
    Size layoutSize = new Size(0, 0);

    /**
     * Decor-view bounds last seen by the API 28+ layout listener; a change in any of the four
     * re-runs the cutout read.
     */
    int layoutLeft = 0;
    int layoutTop = 0;
    int layoutRight = 0;
    int layoutBottom = 0;

    // 设置使用刘海区
    private void useNotch_P(Window window) {
        // Editing the LayoutParams alone has no effect; setAttributes must be called to apply them
        // to the window.
        WindowManager.LayoutParams lp = window.getAttributes();
        // 允许内容延伸到短边的刘海区域
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
    }
    /**
     * 获取刘海区域位置信息
     *
     * @param context
     * @return 刘海区域的 JSON 数组字符串，没有刘海时返回空字符串
     */
    private String getNotchPos_P(Context context) {
        // Serialises each cutout bounding rect as a JSON object with left, top, right and bottom.
        // For example, one notch gives [{"left":400,"top":0,"right":680,"bottom":80}]. It returns
        // "" when the decor view has no root insets yet, when there is no cutout or when the list
        // is empty. A rect whose put fails is left out of the array.
        final Activity activity = findActivity(context);
        final Window window = activity.getWindow();
        final View decorView = window.getDecorView();
        if (null != decorView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    List<Rect> rects = displayCutout.getBoundingRects();
                    if (rects == null || rects.size() == 0) {
                        LLog.d("rects==null || rects.size()==0, is not notch screen");
                    } else {
                        LLog.d("rect size:" + rects.size());
                        JSONArray array = new JSONArray();
                        for (Rect rect : rects) {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("left", rect.left);
                                object.put("top", rect.top);
                                object.put("right", rect.right);
                                object.put("bottom", rect.bottom);
                                array.put(object);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        return array.toString();
                    }
                }
            }
        }
        return "";
    }

    /**
     * 获取刘海区域大小信息
     */
    private Rect getNotchSize_P(Context context) {
        // Returns the cutout's safe insets, not the bounding-rect sizes. All four stay 0 when the
        // view is not attached, when there is no cutout or when getBoundingRects is empty, even if
        // the safe insets are non-zero.
        Rect notchRect = new Rect();
        final Activity activity = findActivity(context);
        final Window window = activity.getWindow();
        final View decorView = window.getDecorView();
        if (null != decorView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    List<Rect> rects = displayCutout.getBoundingRects();
                    if (rects.size() == 0) {
                        LLog.d("rects==null || rects.size()==0, is not notch screen");
                    } else {
                        LLog.d("rect size:" + rects.size());
                        for (Rect rect : rects) {
                            LLog.d("cutout.getSafeInsetTop():" + displayCutout.getSafeInsetTop()
                                    + ", cutout.getSafeInsetBottom():" + displayCutout.getSafeInsetBottom()
                                    + ", cutout.getSafeInsetLeft():" + displayCutout.getSafeInsetLeft()
                                    + ", cutout.getSafeInsetRight():" + displayCutout.getSafeInsetRight()
                                    + ", cutout.rects:" + rect);
                        }

                        // 安全区域
                        notchRect.left = displayCutout.getSafeInsetLeft();
                        notchRect.top = displayCutout.getSafeInsetTop();
                        notchRect.right = displayCutout.getSafeInsetRight();
                        notchRect.bottom = displayCutout.getSafeInsetBottom();
                    }

                }
            }
        }

        return notchRect;
    }

    /**
     * Receives the same Rect that is emitted on safeAreaFlow, once for each callbackListener call
     * that passes its checks.
     */
    public interface INotchAreaListener {

        void onNotchSize(Rect rect);

    }

    /**
     * Android P 及以上的刘海屏适配，监听布局和 insets 变化并回调安全区域
     */
    public void initScreenParam_P(final Context context, final Window window) {
        // A null window returns before any listener is registered, so this helper never reports
        // anything.
        if (null == window) {
            return;
        }
        // Short-edges mode is set before listening, so later layouts already extend into the
        // cutout area that the insets describe.
        useNotch_P(window);

        final Activity activity = findActivity(context);

        // Listeners are attached to the Activity's own decor view, which may belong to a different
        // window than the window argument.
        final Window decorWindow = activity.getWindow();
        final View decorView = decorWindow.getDecorView();
        decorView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Compares all four bounds rather than the size, so a pure move also re-reads the
                // cutout.
                if (left != layoutLeft || top != layoutTop || right != layoutRight || bottom != layoutBottom) {
                    LLog.d("onLayoutChange: " + v.getWidth() + " " + v.getHeight());
                    layoutLeft = left;
                    layoutTop = top;
                    layoutRight = right;
                    layoutBottom = bottom;
                    // Root insets are read from the view that changed layout.
                    final WindowInsets windowInsets = v.getRootWindowInsets();
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        List<Rect> rects = displayCutout.getBoundingRects();
                        // In this layout listener, an empty rect list updates safeInset but
                        // neither records layoutSize nor calls back. A non-empty list sets
                        // isNotchScreen to true, as the insets callback below does.
                        if (rects.size() == 0) {
                            isNotchScreen = false;
                            safeInset = new Rect(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetTop(),
                                    displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetBottom());
                            LLog.d("Android P rects size empty! safeInset=" + safeInset);

                        }else {
                            safeInset = new Rect(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetTop(),
                                    displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetBottom());
                            isNotchScreen = true;
                            isSystemNotchAreaShowing = true;
                            LLog.d("onLayoutChange Android P notch screen! safeInset="+safeInset);

                            // The size is recorded before the callback so the zero-width gate in
                            // callbackListener lets the report through.
                            layoutSize = new Size(v.getWidth(), v.getHeight());
                            callbackListener();
                        }
                    } else {
                        // No cutout means zero insets, and the change is still reported so
                        // observers drop any earlier notch inset.
                        isNotchScreen = false;
                        LLog.d("onLayoutChange，Android P but not notch screen!");
                        safeInset = new Rect(0, 0, 0, 0);
                        layoutSize = new Size(v.getWidth(), v.getHeight());
                        callbackListener();
                    }
                }
            }
        });

        // 监听窗口 insets 动画进度
        ViewCompat.setWindowInsetsAnimationCallback(decorView, new WindowInsetsAnimationCompat.Callback(
                WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE) {
            @Override
            public WindowInsetsCompat onProgress(WindowInsetsCompat insets, List<WindowInsetsAnimationCompat> runningAnimations) {
                LLog.d("WindowInsetsCompat.onProgress: decorView " + decorView.getWidth()+" "+decorView.getHeight());

                // Same classification as the layout listener, but read from the animated compat
                // insets.
                DisplayCutoutCompat display = insets.getDisplayCutout();
                if (display != null) {
                    List<Rect> rects = display.getBoundingRects();
                    if (rects.size() == 0) {
                        isNotchScreen = false;
                        safeInset = new Rect(display.getSafeInsetLeft(), display.getSafeInsetTop(),
                                display.getSafeInsetRight(), display.getSafeInsetBottom());
                        LLog.d("Android P rects size empty! safeInset=" + safeInset);

                    }else {
                        safeInset = new Rect(display.getSafeInsetLeft(), display.getSafeInsetTop(),
                                display.getSafeInsetRight(), display.getSafeInsetBottom());
                        isNotchScreen = true;
                        isSystemNotchAreaShowing = true;
                        LLog.d("Android P notch screen! safeInset=" + safeInset);
                        // Each frame with a cutout re-applies short-edges mode and, on EMUI,
                        // re-reads the notch setting before reporting.
                        useNotch_P(window);
                        checkNotchAreaShowing_P(context);
                        // Sized from decorView, not from the view passed in, because this callback
                        // gets no layout bounds.
                        layoutSize = new Size(decorView.getWidth(), decorView.getHeight());
                        callbackListener();
                    }
                }  else {
                    isNotchScreen = false;
                    LLog.d("Android P but not notch screen!");
                    safeInset = new Rect(0, 0, 0, 0);
                    layoutSize = new Size(decorView.getWidth(), decorView.getHeight());
                    callbackListener();
                }
                // The insets are returned unchanged, so child views see the same values.
                return insets;
            }
        });

    }

    /**
     * Only EMUI refreshes isNotchSettingsOn_HW. On other ROMs it keeps its last value, which
     * starts as true.
     */
    public void checkNotchAreaShowing_P(Context context) {
        if(isEMUI()) {
            checkNotchAreaShowing_HW_P(context);
        }
    }
    public void checkNotchAreaShowing_HW_P(Context context) {
        // A missing setting reads as the default 0 and so counts as the setting being on.
        int isNotchPropPhone = Settings.Secure.getInt(context.getContentResolver(),
                "display_notch_status",0);
        LLog.d("display_notch_status:"+isNotchPropPhone);
        if(isNotchPropPhone == 0) {
            // 全面屏
            isNotchSettingsOn_HW = true;
        }else {
            // 非全面屏
            isNotchSettingsOn_HW = false;
        }
    }


    /******************** for MIUI start **************************/

    private static boolean hasNotchScreen_MIUI(Context context) {
        // Calls SystemProperties.getInt through reflection; the class argument is ignored because
        // the method is static. Any failure leaves result at 0, which reads as no notch.
        int result = 0;
        ClassLoader classLoader = context.getClassLoader();
        try {
            Class<?> SystemProperties = classLoader.loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("getInt", String.class, int.class);
            result = (int) get.invoke(SystemProperties, new String("ro.miui.notch"), new Integer(0));
            Log.d(TAG, "ro.miui.notch:" + result );
        } catch (Exception e) {
            Log.e(TAG, "systemProperties:"+e.getMessage());
        }
        return result != 0;
    }

    /**
     * getIdentifier returns 0 for an unknown resource, which leaves that slot at 0. When
     * notch_height is missing, the height falls back to status_bar_height; for example, no
     * notch_height and an 80px status bar give {width, 80}.
     */
    private static int[] getNotchSize_MIUI(Context context) {
        // 优先取系统配置的刘海宽高，取不到高度时使用状态栏高度
        int notch_width = context.getResources().getIdentifier("notch_width", "dimen", "android");
        int notch_height = context.getResources().getIdentifier("notch_height", "dimen", "android");
        int[] size = new int[]{0, 0};
        if (notch_width > 0) {
            size[0] = context.getResources().getDimensionPixelSize(notch_width);
        }
        if (notch_height > 0) {
            size[1] = context.getResources().getDimensionPixelSize(notch_height);
        } else {
            int res_status_bar_height = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (res_status_bar_height > 0) {
                size[1] = context.getResources().getDimensionPixelSize(res_status_bar_height);
            }
        }

        return size;
    }

    /**
     * Only portrait gets a top inset equal to the notch height. Landscape returns all zeros even
     * though the notch then sits on a side edge.
     */
    private static Rect getSafeInset_MIUI(final Activity activity) {
        int[] notchSize = getNotchSize_MIUI(activity);
        int statusBarHeight = notchSize[1];

        // 竖屏时顶部安全距离为刘海高度
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return new Rect(0, statusBarHeight, 0, 0);
        } else {
            return new Rect(0, 0, 0, 0);
        }

    }

    /**
     * Public, so it can also be reached on API 28+ when called directly; the Build check below
     * handles that case.
     */
    public void initScreenParam_MIUI(final Activity activity, Window window) {
        if (null == window) {
            return;
        }
        if (hasNotchScreen_MIUI(activity)) {
            LLog.d("MIUI notch screen!");
            isNotchScreen = true;
            safeInset = getSafeInset_MIUI(activity);

            // Mirrors the computed inset into the array in left, top, right, bottom order.
            notchSafeInset[0] = safeInset.left;
            notchSafeInset[1] = safeInset.top;
            notchSafeInset[2] = safeInset.right;
            notchSafeInset[3] = safeInset.bottom;

            // Settings.Global force_black defaults to 0. A non-zero value leaves
            // isSystemNotchAreaShowing as it was, so an earlier true still allows the callback
            // below.
            final int forceBlack = Settings.Global.getInt(activity.getContentResolver(), "force_black", 0);
            LLog.d("forceBlack:" + forceBlack);
            if (forceBlack == 0) {
                LLog.d("MIUI notch area default");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    useNotch_P(window);
                    isSystemNotchAreaShowing = true;
                    LLog.d("MIUI use notch screen in Android P");
                } else {
                    try {
                        // 全屏显示，刘海区也使用起来
                        int FLAG_NOTCH_SUPPORT = 0x00000100;
                        // Window.addExtraFlags is looked up by reflection. If the lookup or call
                        // fails, the notch area is marked as not showing and no callback follows.
                        Method methodAddExtraFlags = Window.class.getMethod("addExtraFlags", int.class);
                        methodAddExtraFlags.invoke(window, (FLAG_NOTCH_SUPPORT | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) );
                        LLog.d("MIUI use notch screen");
                        isSystemNotchAreaShowing = true;
                    } catch (Exception e) {
                        isSystemNotchAreaShowing = false;
                        Log.e(TAG, "MIUI addExtraFlags not found.");
                    }
                }
            } else {
                LLog.d("MIUI notch area hide");
            }
            // Reports only while the notch area is in use; otherwise observers keep the last
            // reported inset.
            if(isSystemNotchAreaShowing) {
                if (sNotchAreaListener != null) {
                    callbackListener();
                }
            }
        } else {
            LLog.d("not MIUI notch screen!");
            // The not-a-notch case always reports zero insets, subject only to callbackListener's
            // own gate.
            isNotchScreen = false;
            safeInset = new Rect(0, 0, 0, 0);
            callbackListener();
        }
    }
    /******************** for MIUI end **************************/

    /******************** for HuaWei start **************************/

    private static boolean hasNotchScreen_HW(Context context) {
        // The return inside finally means any exception thrown in try is discarded and ret, still
        // false, is returned.
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");

            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    /**
     * Returns the vendor's {width, height}, or {0, 0} when the class or method is absent or the
     * call throws. The finally return likewise discards the exception.
     */
    public static int[] getNotchSize_HW(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "getNotchSize Exception");
        } finally {
            return ret;
        }
    }

    /**
     * Passed to the vendor's addHwFlags in the pre-API-28 branch of initScreenParam_HW.
     */
    private static final int FLAG_NOTCH_SUPPORT = 0x00010000;

    private static Rect getSafeInset_HW(final Activity activity) {
        // Index 1 is the notch height, used as the portrait top inset.
        int[] notchSize = getNotchSize_HW(activity);
        int statusBarHeight = notchSize[1];

        // 竖屏时顶部安全距离为刘海高度
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return new Rect(0, statusBarHeight, 0, 0);
        } else {
            return new Rect(0, 0, 0, 0);
        }
    }

    /**
     * Same flow as the MIUI routine, but the gate is the secure setting display_notch_status,
     * where 0 means the notch area is used.
     */
    private void initScreenParam_HW(final Activity activity, final Window window) {
        if (null == window) {
            return;
        }
        if (hasNotchScreen_HW(activity)) {
            LLog.d("huawei notch screen!");
            isNotchScreen = true;
            safeInset = getSafeInset_HW(activity);

            notchSafeInset[0] = safeInset.left;
            notchSafeInset[1] = safeInset.top;
            notchSafeInset[2] = safeInset.right;
            notchSafeInset[3] = safeInset.bottom;

            // display_notch_status 为 0 时按默认方式显示刘海区
            final int display_notch_status = Settings.Secure.getInt(activity.getContentResolver(), "display_notch_status", 0);
            LLog.d("display_notch_status:" + display_notch_status);

            if (display_notch_status == 0) {
                LLog.d("huawei notch area default");
                // These LayoutParams are wrapped by the vendor's LayoutParamsEx in the pre-API-28
                // branch, and the flag is added to them.
                WindowManager.LayoutParams lp = window.getAttributes();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    useNotch_P(window);
                    isSystemNotchAreaShowing = true;
                    LLog.d("huawei use notch screen in Android P");
                } else {
                    try {
                        // Loaded with Class.forName instead of the context class loader. Any
                        // failure clears isSystemNotchAreaShowing.
                        Class<?> layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
                        Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
                        Object layoutParamsExObj = con.newInstance(lp);
                        Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
                        method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
                        LLog.d("huawei use notch screen");
                        isSystemNotchAreaShowing = true;
                    } catch (Exception e) {
                        isSystemNotchAreaShowing = false;
                        Log.e(TAG, "huawei add notch screen flag api error");
                    }
                }
            } else {
                LLog.d("huawei notch area hide");
            }
            // As with MIUI, a hidden notch area produces no report unless an earlier call had
            // already set the flag to true.
            if(isSystemNotchAreaShowing) {
                if (sNotchAreaListener != null) {
                    callbackListener();
                }
            }
        } else {
            LLog.d("not huawei notch screen!");
            isNotchScreen = false;
            safeInset = new Rect(0, 0, 0, 0);
            callbackListener();
        }
    }
    /******************** for HuaWei end **************************/

    /******************** for OPPO start **************************/

    private static boolean hasNotchScreen_OPPO(Context context) {
        // Detection relies only on a vendor system feature declared to PackageManager.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Portrait uses the status-bar height from NotchUtils as the top inset; landscape gets zeros.
     */
    private Rect getDefaultSafeInset(final Activity activity) {
        int statusBarHeight = NotchUtils.getStatusBarHeight(activity);

        // 竖屏时顶部安全距离为状态栏高度
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return new Rect(0, statusBarHeight, 0, 0);
        } else {
            return new Rect(0, 0, 0, 0);
        }
    }

    private void initScreenParam_OPPO(final Activity activity, final Window window) {
        if (null == window) {
            return;
        }
        if (hasNotchScreen_OPPO(activity)) {
            LLog.d("OPPO notch screen!");
            isNotchScreen = true;
            safeInset = getDefaultSafeInset(activity);

            notchSafeInset[0] = safeInset.left;
            notchSafeInset[1] = safeInset.top;
            notchSafeInset[2] = safeInset.right;
            notchSafeInset[3] = safeInset.bottom;

            LLog.d("OPPO BUILD.VERSION:"+ Build.VERSION.SDK_INT);
            // There is no settings check on this ROM: a detected notch is always treated as
            // showing and reported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                useNotch_P(window);
                LLog.d("OPPO use notch screen in Android P");
            } else {
                // 系统栏重新显示时恢复全屏
                window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        LLog.d("OPPO onSystemUiVisibilityChange visibility: " + visibility);
                        if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                            setFullScreenWithSystemUi(window);
                        }
                    }
                });
            }

            LLog.d("OPPO use notch screen");
            isSystemNotchAreaShowing = true;
            callbackListener();
        } else {
            LLog.d("not OPPO notch screen!");
            isNotchScreen = false;
            safeInset = new Rect(0, 0, 0, 0);
            callbackListener();
        }
    }

    /**
     * Hides the status and navigation bars and lays content out behind them. STICKY lets a swipe
     * show them briefly without clearing the flags.
     */
    public static void setFullScreenWithSystemUi(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
    /******************** for OPPO end **************************/

    /******************** for SmartisanOS start **************************/
    private boolean hasNotchScreen_SmartisanOS(Context context) {
        // Calls the vendor's static isFeatureSupport with argument 1 through reflection. Any
        // failure is logged and reads as no notch.
        boolean ret = false;
        try {
            Class<?> DisplayUtilsSmt = Class.forName("smartisanos.api.DisplayUtilsSmt");
            Method isFeatureSupport = DisplayUtilsSmt.getMethod("isFeatureSupport", int.class);
            ret = (boolean) isFeatureSupport.invoke(DisplayUtilsSmt, 1);
        } catch (Exception e) {
            LLog.d("Smartisanos"+e.getMessage());
        }
        return ret;
    }

    /**
     * Returns the same fixed pair for every context and every device.
     */
    public int[] getNotchSize_SmartisanOS(Context context) {
        // 刘海屏宽高 不是尺寸
        return new int[]{100, 82};
    }

    private Rect getSafeInset_SmartisanOS(Context context) {
        int[] size = getNotchSize_SmartisanOS(context);
        // Top is taken from index 1 in every orientation, unlike the MIUI, Huawei, OPPO and VIVO
        // paths, which zero it in landscape.
        return new Rect(0, size[1], 0, 0);
    }

    private void initScreenParam_SmartisanOS(final Context context, final Window window) {
        if (null == window) {
            return;
        }
        // Smartisan does not consult an orientation or settings check before marking the notch as
        // showing.
        if (hasNotchScreen_SmartisanOS(context)) {
            LLog.d("SmartisanOS notch screen!");
            isNotchScreen = true;
            safeInset = getSafeInset_SmartisanOS(context);
            notchSafeInset[0] = safeInset.left;
            notchSafeInset[1] = safeInset.top;
            notchSafeInset[2] = safeInset.right;
            notchSafeInset[3] = safeInset.bottom;
            // 默认支持
            LLog.d("SmartisanOS use notch screen");
            isSystemNotchAreaShowing = true;

            callbackListener();
        } else {
            LLog.d("not SmartisanOS notch screen!");
            isNotchScreen = false;
            safeInset = new Rect(0, 0, 0, 0);
            callbackListener();
        }
    }

    /******************** for SmartisanOS end **************************/

    /******************** for VIVO start **************************/
    private static boolean hasNotchScreen_VIVO(Context context) {
        // Any exception, including a missing FtFeature class, is swallowed and reads as no notch.
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(FtFeature, 0x00000020);
        } catch (Exception e) {
        }
        return ret;
    }

    public static int[] getNotchSize_VIVO(Context context) {
        // 刘海屏宽高 不是尺寸
        int[] size = new int[]{0, 0};
        try {
            // Converts fixed dp sizes to pixels with the display density, and the int cast
            // truncates. For example, density 3.0 gives {300, 81}, and density 2.75 gives {275,
            // 74}, since 27 × 2.75 = 74.25.
            size[0] = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics());
            size[1] = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, context.getResources().getDisplayMetrics());
        } catch (Exception e) {
            Log.e(TAG, "Can not get Vivo notch size");
        }
        return size;
    }

    private static Rect getSafeInset_VIVO(final Activity activity) {
        // vivo Api无法区分刘海大小和安全范围,暂写死
        int[] notchSize = getNotchSize_VIVO(activity);
        // Index 1, the converted height, becomes the portrait top inset.
        int statusBarHeight = notchSize[1];

        // 竖屏时顶部安全距离为刘海高度
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return new Rect(0, statusBarHeight, 0, 0);
        } else {
            return new Rect(0, 0, 0, 0);
        }
    }

    private void initScreenParam_VIVO(final Activity activity, final Window window) {
        if (null == window) {
            return;
        }
        if (hasNotchScreen_VIVO(activity)) {
            LLog.d("VIVO notch screen!");
            isNotchScreen = true;
            safeInset = getSafeInset_VIVO(activity);

            notchSafeInset[0] = safeInset.left;
            notchSafeInset[1] = safeInset.top;
            notchSafeInset[2] = safeInset.right;
            notchSafeInset[3] = safeInset.bottom;
            // 目前没有找到直接接口来判断刘海是否打开了，先默认是打开的
            isSystemNotchAreaShowing = true;
            // The listener is notified before the window mode below is changed.
            callbackListener();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                useNotch_P(window);
                LLog.d("VIVO use notch screen in Android P");
            } else {
                // 系统栏重新显示时恢复全屏
                window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        LLog.d("VIVO onSystemUiVisibilityChange visibility: " + visibility);
                        if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                            setFullScreenWithSystemUi(window);
                        }
                    }
                });
            }
        } else {
            LLog.d("not VIVO notch screen!");
            isNotchScreen = false;
            safeInset = new Rect(0, 0, 0, 0);
            callbackListener();
        }
    }

    /******************** for VIVO end **************************/

    private void callbackListener() {
        // Both outputs are skipped while there is no listener or while the recorded width is 0.
        // The same Rect instance goes to the flow and the listener; safeInset is only ever
        // replaced, never mutated, so earlier reports do not change. StateFlow drops a value equal
        // to its current one, so collectors may miss a repeat that the listener still receives.
        LLog.d("callbackListener: " + layoutSize.getWidth() + " " + layoutSize.getHeight() + "， safeInset:" + safeInset);
        if (sNotchAreaListener != null) {
            if (layoutSize.getWidth() == 0) {
                return;
            }
            mSafeAreaFlow.tryEmit(safeInset);
            sNotchAreaListener.onNotchSize(safeInset);
        }
    }
}
