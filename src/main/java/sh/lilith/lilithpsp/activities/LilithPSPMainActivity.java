package sh.lilith.lilithpsp.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;
import com.galnotra.sdk.base.web.SDKFullScreenWebActivity;
import com.galnotra.sdk.common.AndroidBug5497Workaround;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.SPUtil;
import com.galnotra.sdk.common.util.ViewUtils;
import com.galnotra.sdk.webkit.bridge.JSBridgeContext;
import com.galnotra.sdk.webkit.bridge.JSBridgeFunc;
import com.galnotra.sdk.webkit.bridge.JSBridgeMsgSender;
import com.vincent.videocompressor.VideoCompress;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import sh.lilith.lilithpsp.R;
import sh.lilith.lilithpsp.common.Config;
import sh.lilith.lilithpsp.common.ImageUploadManager;
import sh.lilith.lilithpsp.common.JSBridgeManager;
import sh.lilith.lilithpsp.common.JSBridgeModel;
import sh.lilith.lilithpsp.common.LilithPSPInternal;
import sh.lilith.lilithpsp.common.LilithPSPJavascriptCallbackHelper;
import sh.lilith.lilithpsp.common.LocaleHelper;
import sh.lilith.lilithpsp.common.SDKNotifier;
import sh.lilith.lilithpsp.common.Size;
import sh.lilith.lilithpsp.common.async.Async;
import sh.lilith.lilithpsp.jsbridge.PSPJsBridge;
import sh.lilith.lilithpsp.utils.AntiShake;
import sh.lilith.lilithpsp.utils.FilePathUtil;
import sh.lilith.lilithpsp.utils.NotchUtils;
import sh.lilith.lilithpsp.utils.SdcardUtils;
import sh.lilith.lilithpsp.utils.Utils;
import sh.lilith.lilithpsp.webview.LilithPSPWebViewClient;

/**
 * Implements the web client callback for page events and both permission-callback interfaces, so
 * page loads, errors, permission results and rationale answers all return to this activity.
 */
public class LilithPSPMainActivity extends SDKFullScreenWebActivity implements LilithPSPWebViewClient.Callback, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    /**
     * Request code for a chooser opened by a page input element; its result goes to
     * uploadMessageAboveL.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 20000;
    /**
     * Request code for a chooser opened through the jsbridge select-image URL; its result is
     * posted to the page as a file list.
     */
    private static final int FILE_CHOOSER_JS_RESULT_CODE = 20001;
    /**
     * Used both as the permission request code and as the request code for the app settings screen
     * opened from the snackbar, so returning from settings also lands in onActivityResult with
     * this value.
     */
    private static final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_UPLOAD = 2003;
    private static final String KEY_STATE_PROCESS_TOKEN = "state_process_token";
    /**
     * Drawn once per load of the class, so it stays the same across configuration changes in one
     * process but is almost surely different after the process is recreated.
     */
    private static final int PROCESS_TOKEN = new SecureRandom().nextInt();

    private ImageView ivPSPDebug;
    private TextView tvPSPUrl;
    private WebView mWebView;
    private ImageView mExitImg;
    private LinearLayout lilithpspContent;
    private FrameLayout flVideoView;
    private LinearLayout llPSPDebugInfo;
    private ValueCallback<Uri> uploadMessage;
    /**
     * Set by onShowFileChooser and must be answered once, then set to null, either in
     * onActivityResultAboveL or in onPermissionsDenied.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private Context context;
    /**
     * Remembers which chooser request code to reopen after a permission grant or a return from
     * settings; it starts at 0 until a chooser is requested.
     */
    private int selectTag = 0;
    /**
     * Handler name from the select-image URL, echoed back in the JSON posted to the page so the
     * page can match the response.
     */
    private String mSelectImageHandler;
    /**
     * Keys are decoded URI strings; they are sent to the page as "uri" and the page sends them
     * back as "path" in an upload request, where they are looked up again.
     */
    private Map<String, Uri> mResultUriList = new HashMap<>();
    /**
     * True while a page input element is waiting for a file; it makes bridge select-image requests
     * be ignored until onActivityResultAboveL clears it.
     */
    private boolean isUserInputFileState = false;
    private PopupWindow popupWindow;

    /**
     * Both compression settings come from the jsbridge compression-settings URL and are read only
     * by onActivityResultAboveL.
     */
    private boolean enableVideoCompressor = false; /*是否启用视频压缩*/
    /**
     * Compared with the value from Utils.readVideoSize; a video is compressed only when that value
     * is strictly greater than this.
     */
    private int sizeVideoCompressor = 50; /*当视频大于多少时启动*/
    /**
     * Last intent returned by a bridge chooser; uploadImageWithJs takes the video to compress from
     * it.
     */
    private Intent uploadData = null;
    /**
     * Created fresh for each compression so the background thread can wait until a compression
     * callback or the failure path counts it down.
     */
    private CountDownLatch countDownLatch;
    /**
     * Set by any received error; once true, back presses skip asking the page and go straight to
     * the default back handling.
     */
    private boolean isWebViewConnectFail = false;
    private AndroidBug5497Workaround androidBug5497Workaround;
    /**
     * Notch height reported by NotchUtils, used as the vertical offset of the permission tip popup
     * so it sits below the notch.
     */
    private int mHeight = 0;
    /**
     * Preference key recording that the permission tip has already been shown once.
     */
    private final String SP_KEY_STORAGE_PERMISSION_REQUEST = "storage_permission_request";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through the locale helper before anything is attached, so
        // resources resolve in the configured language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate so that it applies when the window is created;
        // API 26 and 27 get one theme, API 23 another, and all others keep the default.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            setTheme(R.style.Theme_LilithPSP_Android8);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            setTheme(R.style.Theme_LilithPSP_Android6);
        }
        super.onCreate(savedInstanceState);

        context = this;

        // A restore into a new process finishes the screen at once, before any layout is inflated
        // or the activity is registered.
        if (isRestoredFromDeadProcess(savedInstanceState)) {
            finish();
            return;
        }

        FrameLayout rootView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.layout_psp_main, null);
        // The inflated layout fills the root view that the base web activity supplies.
        getMRootView().addView(rootView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The timer stops while this screen is open and is restarted in onStop; attachActivity is
        // paired with detachActivity in onDestroy.
        LilithPSPInternal.getInstance().stopRedPointTimer();
        LilithPSPInternal.getInstance().attachActivity(this);

        // initView must run first because it fills mWebView, which initWebView needs.
        initView();
        initWebView();
        // the permission tip is shown below a notch
        NotchUtils.doHandleNotch(this, height -> mHeight = height);
    }

    /**
     * A fresh launch has no bundle and returns false. A bundle without the token returns true.
     * Otherwise the saved token is compared with the current one: after a rotation in the same
     * process both hold the same random value, so it returns false, while after process death the
     * static field holds a new random value and it returns true.
     */
    private boolean isRestoredFromDeadProcess(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) return false;
        if (!savedInstanceState.containsKey(KEY_STATE_PROCESS_TOKEN)) {
            return true;
        }
        return (savedInstanceState.getInt(KEY_STATE_PROCESS_TOKEN) != PROCESS_TOKEN);
    }

    /**
     * Does nothing when the base class supplies no WebView; otherwise it installs the clients and
     * the two JavaScript interfaces.
     */
    private void initWebView() {
        if (mWebView != null) {
            LilithPSPWebViewClient lilithpspWebViewClient = new LilithPSPWebViewClient();

            lilithpspWebViewClient.setCallback(this);
            mWebView.setWebViewClient(lilithpspWebViewClient);
            // Handles loading progress, file input elements and full-screen video; myView records
            // the view shown for video so it can be taken down.
            WebChromeClient chromeClient = new WebChromeClient() {
                private View myView = null;

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    updateUIOnProgressChanged(newProgress);
                }

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    Log.d("LilithPSPMainActivity","=== onShowFileChooser ===");
                    isUserInputFileState = true;
                    uploadMessageAboveL = filePathCallback;
                    selectTag = FILE_CHOOSER_RESULT_CODE;
                    openImageChooserWithJs(selectTag);
                    return true;
                }

                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    super.onShowCustomView(view, callback); // 是视频全屏

                    // video start full screen
                    ((ViewGroup) (mWebView.getParent())).removeView(mWebView);
                    flVideoView.addView(view);
                    flVideoView.setVisibility(View.VISIBLE);
                    myView = view;
                    setFullScreen();
                }

                @Override
                public void onHideCustomView() {
                    // video finish full screen
                    super.onHideCustomView();
                    // Restores the layout only if this client showed a custom view, so a stray
                    // hide call does not add the WebView a second time.
                    if (myView != null) {
                        flVideoView.removeAllViews();
                        lilithpspContent.addView(mWebView);
                        flVideoView.setVisibility(View.GONE);
                        myView = null;
                        quitFullScreen();
                    }
                }
            };

            mWebView.setWebChromeClient(chromeClient);
            mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // The activity is exposed under the name that the back-press script calls, which
            // reaches getGoBackResult.
            mWebView.addJavascriptInterface(this, "LilithPSPCallbackHelper");
            mWebView.addJavascriptInterface(LilithPSPJavascriptCallbackHelper.getInstance(), LilithPSPJavascriptCallbackHelper.getJavaScriptName());
            // 允许DOM内容的远程调试
            WebView.setWebContentsDebuggingEnabled(Config.getInstance().pspIsDebug);
        }
    }

    /**
     * The base class's close image is used as the exit button and its return image as the debug
     * button; the base class's refresh button is hidden.
     */
    private void initView() {
        context = this;
        mWebView = getWebView();
        mExitImg = ivClose;
        lilithpspContent = getWebViewContainer();
        flVideoView = (FrameLayout) findViewById(R.id.fl_video_view);
        llPSPDebugInfo = (LinearLayout) findViewById(R.id.ll_psp_debug_info_view);
        ivPSPDebug = ivReturn;
        tvPSPUrl = (TextView) findViewById(R.id.tv_psp_url);

        ImageView logoView = new ImageView(this);
        logoView.setImageResource(R.drawable.lilith_title);
        // The logo is a 30 dp square; on a density of 3.0 that is 90 px.
        int size = (int)ViewUtils.dp2px(this, 30);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        headerArea.addView(logoView, params);


        mExitImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the debug panel is open the exit button only closes that panel; otherwise
                // it finishes the activity.
                if (llPSPDebugInfo.getVisibility() == View.VISIBLE) {
                    llPSPDebugInfo.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }
        });

        ivPSPDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llPSPDebugInfo.setVisibility(View.VISIBLE);
                // The debug text is the URL, some blank lines, then the parameter details built
                // from the same URL.
                String url = getWebParams().getUrl();
                String linkedText = url + "\n \n \n" + Utils.createParamsDebugInfo(LilithPSPMainActivity.this, url);
                tvPSPUrl.setText(linkedText);
            }
        });

        // The debug button is shown only when the configuration has debug turned on.
        ivPSPDebug.setVisibility(Config.getInstance().pspIsDebug ? View.VISIBLE : View.GONE);

        if (Config.getInstance().pspIsDebug) {
            ivPSPDebug.setImageResource(R.drawable.debug_info);
        }

        mExitImg.setImageResource(R.drawable.lilith_psp_ic_exit);
        ivFresh.setVisibility(View.GONE);
    }

    /**
     * 开启全屏
     */
    private void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    /**
     * 退出全屏
     */
    private void quitFullScreen() {
        // 声明当前屏幕状态的参数并获取
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Clears only the full-screen bit and keeps all other window flags, then also drops the
        // no-limits layout flag.
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
    @Override
    protected void onStop () {
        super.onStop();
        // A configuration change such as a rotation recreates the activity, so the timer restarts
        // only when the screen is really leaving the foreground.
        if (!isChangingConfigurations()) {
            LilithPSPInternal.getInstance().startRedPointTimer();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        LilithPSPInternal.getInstance().detachActivity(this);

        // The WebView is detached from its parent before destroy, and the field is then set to
        // null so that runnables already posted skip it through their null checks.
        if (mWebView != null) {
            try {
                ViewParent parent = mWebView.getParent();

                if (parent != null) {
                    ((ViewGroup) parent).removeView(mWebView);
                }
            } catch (Exception e) {
                Log.d("psp", "onDestroy: exception ", e);
            }

            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }

        // The closed notice is sent only when the activity is really finishing, not on recreation.
        if (!isChangingConfigurations()) {
            SDKNotifier.getInstance().notifyForPSPClosed();
        }
    }

    @Override
    public void onBackPressed() {
        // After a load error the page is not asked; the default back handling is posted to the
        // main looper, and finish is used if it throws a NullPointerException.
        if (isWebViewConnectFail) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        LilithPSPMainActivity.super.onBackPressed();
                    } catch (NullPointerException e) {
                        LilithPSPMainActivity.this.finish();
                    }
                }
            });
        } else {
            // The script passes goBack() from the page's native router, or false when the router
            // or goBack is missing, to getGoBackResult, which decides whether to leave.
            try {
                if (mWebView != null) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mWebView != null) {
                                    mWebView.loadUrl("javascript:LilithPSPCallbackHelper.getGoBackResult((window.lilith_native_router && window.lilith_native_router.goBack) ? window.lilith_native_router.goBack() : false);void(0);");
                                }
                            } catch (Exception e) {
                                LLog.w("SDKFullScreenWebActivity", "loadUrl error!", e);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                LLog.w("SDKFullScreenWebActivity", "loadUrl error!", e);
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The error panel is hidden before each navigation, so a page that loads after a failure
        // is visible.
        hideErrorPanel();
        // Every jsbridge URL is consumed by returning true, including unknown ones; any other URL
        // returns false and loads normally.
        if (url != null && url.startsWith("jsbridge")) {
            if (url.startsWith("jsbridge://lilith_psp_select_image")) {
                // While a page input element is waiting for a file, bridge select requests are
                // dropped so that the two choosers never run at once.
                if (isUserInputFileState) {
                    return true;
                }
                // When the anti-shake check returns true for this key, the request is treated as a
                // repeat and ignored.
                if (!AntiShake.getInstance().check("jsbridge://lilith_psp_select_image")) {
                    String handler = Uri.parse(url).getQueryParameter("handler");
                    if(handler != null) {
                        mSelectImageHandler = handler;
                        // Earlier picks are cleared, and selectTag is set so that a chooser
                        // reopened after a permission grant reports through the bridge path.
                        mResultUriList.clear();
                        selectTag = FILE_CHOOSER_JS_RESULT_CODE;
                        openImageChooserWithJs(FILE_CHOOSER_JS_RESULT_CODE);
                    }
                }
            } else if (url.startsWith("jsbridge://lilith_psp_upload_image")) {
                Uri uri = Uri.parse(url);
                Log.d("LilithPSPMainActivity", "=== 使用OSSupload ===");

                    // The bridge model fetches the upload parameters from the page, then passes
                    // them with the model to uploadImageWithJs; without a handler nothing happens.
                    String handler = uri.getQueryParameter("handler");
                    if (handler != null) {
                        JSBridgeManager.getInstance().addBridgeModel(handler).getParams(mWebView, new JSBridgeModel.Callback() {
                            @Override
                            public void getParams(String content, final JSBridgeModel model) {
                                uploadImageWithJs(mWebView, content, model);
                            }
                        });
                    }
            } else if (url.startsWith("jsbridge://lilith_psp_compres_settings")) {
                String handler = Uri.parse(url).getQueryParameter("handler");
                if(handler != null) {
                    JSBridgeManager.getInstance().addBridgeModel(handler).getParams(mWebView, new JSBridgeModel.Callback() {
                        @Override
                        public void getParams(String content, final JSBridgeModel model) {
                            try {
                                // A missing "enable" gives false and a missing "minSize" gives 0;
                                // with enable true and minSize 0, every video whose read size is
                                // above 0 is compressed.
                                JSONObject jsonObject = new JSONObject(content);
                                enableVideoCompressor = jsonObject.optBoolean("enable"); /*是否需要开启压缩*/
                                sizeVideoCompressor = jsonObject.optInt("minSize");  /*触发压缩的大小*/
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns at once if permission is held. The tip popup appears only on the first request ever
     * because the preference flag is set right after, whatever the outcome; then the library shows
     * its rationale or the system dialog.
     */
    private void requestPermissions() {
        if (hasStoragePermission()) {
            return;
        }
        if(!SPUtil.getBoolean(SP_KEY_STORAGE_PERMISSION_REQUEST, false)){
            showTips(this);
        }
        SPUtil.put(SP_KEY_STORAGE_PERMISSION_REQUEST, true);
        String[] perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        PermissionRequest request = new PermissionRequest.Builder((Activity) context, REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_UPLOAD, perms)
                .setRationale(R.string.lilithchat_sdk_extension_menu_album_permission_explain)
                .setPositiveButtonText(R.string.lilithchat_sdk_ok)
                .setNegativeButtonText(R.string.lilithchat_sdk_cancel)
                .setTheme(R.style.CustomAlertDialogTheme)
                .build();
        EasyPermissions.requestPermissions(request);
    }

    /**
     * A tip that is already showing is not replaced; a new one spans the width at the top of the
     * content view, shifted down by mHeight.
     */
    private void showTips(Activity context) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        popupWindow = new PopupWindow(context);
        View popView = LayoutInflater.from(context).inflate(R.layout.activity_tips, null);
        TextView contentView = popView.findViewById(R.id.tv_tips_content);

        contentView.setText(getString(R.string.lilith_psp_permission_tips_content));

        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(popView);
        popupWindow.setElevation(4);
        popupWindow.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), (R.drawable.lilith_forum_tips_border), null));
        popupWindow.setOutsideTouchable(false);

        popupWindow.showAtLocation((View) context.findViewById(android.R.id.content), Gravity.TOP, 0, mHeight);
    }

    /**
     * From API 33 the chooser opens without checking READ_EXTERNAL_STORAGE; below that the library
     * checks that permission.
     */
    private boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The library turns the raw result into onPermissionsGranted or onPermissionsDenied, and
        // the tip popup is removed in either case.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        dismissPopupWindow();
    }

    private void dismissPopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Used when the permission is permanently denied: the action opens this app's settings page,
     * and the return arrives in onActivityResult with the permission request code, which reopens
     * the chooser.
     */
    private void showPermissionDialog(int requestCode) {
        Snackbar snackbar = Utils.makeSnackbar(this, getString(R.string.lilithchat_sdk_extension_menu_album_permission_explain))
                .setAction(R.string.lilithchat_sdk_settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, requestCode);
                    }
                })
                .setActionTextColor(getResources().getColor(R.color.lilithchat_sdk_snackbar_action_color_orange));
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.lilithchat_sdk_color_65));
        snackbar.show();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        updateUIOnPageStarted();
        // A new bridge object is created for each page start and two page-callable methods are
        // registered on it, forwarding their JSON parameters.
        final PSPJsBridge jsBridge = new PSPJsBridge(this,mWebView);
        injectJSMethod("triggerLogTask", new JSBridgeFunc() {
            @Override
            public void invoke(JSBridgeContext context, JSONObject param, JSBridgeMsgSender response) {
                jsBridge.triggerLogTask(param);
            }
        });

        injectJSMethod("setUploadUrl", new JSBridgeFunc() {
            @Override
            public void invoke(JSBridgeContext context, JSONObject param, JSBridgeMsgSender response) {
                jsBridge.setUploadUrl(param);
            }
        });
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        try {
            updateUIOnPageFinished();
            ivReturn.setEnabled(true);
            ivReturn.setAlpha(1.0f);
            // The bundled offline page is loaded after a host lookup error; it receives the
            // configured locale through show(), placed inside single quotes in the script.
            if ("file:///android_asset/park/index.html".equals(url)) {
                String locale = Config.getInstance().locale;
                if (mWebView != null) {
                    mWebView.loadUrl("javascript:show('" + locale + "')");
                }
            } else {
                // The script is posted to the WebView's queue so it runs on the UI thread after
                // the current callback returns.
                if (mWebView != null) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mWebView != null) {
                                    /** 通知前端H5现在是跑在客户端原生环境里 */
                                    mWebView.loadUrl("javascript:window.lilith_native_webview=true;void(0);");
                                }
                            } catch (Exception e) {
                                LLog.w("SDKFullScreenWebActivity", "loadUrl error!", e);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            LLog.w("SDKFullScreenWebActivity", "onPageFinished error!", e);
        }
    }

    /**
     * Takes a full javascript: URL and posts it to the WebView, so it can be called from the
     * background compression thread; errors are only logged.
     */
    private void sendJsMsgTag(final String jsMsgTag) {
        try {
            if (mWebView != null) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mWebView != null) {
                                mWebView.loadUrl(jsMsgTag);
                            }
                        } catch (Exception e) {
                            LLog.w("SDKFullScreenWebActivity", "sendJsMsgTag error!", e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LLog.w("SDKFullScreenWebActivity", "sendJsMsgTag error!", e);
        }
    }

    /**
     * The tag becomes the request code, which onActivityResult uses to choose between the
     * input-element path and the bridge path. The chooser allows one openable image or video;
     * without permission it requests permission instead, and the grant path reopens it with
     * selectTag.
     */
    private void openImageChooserWithJs(int tag) {
        if(hasStoragePermission()) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            i.setType("*/*");
            i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            startActivityForResult(i, tag);
        } else {
            requestPermissions();
        }
    }

    /**
     * The page's "path" is looked up in mResultUriList. A video is compressed and the output file
     * uploaded on success, with a failure only logged; any other file is uploaded from its URI,
     * with the first argument set to true.
     */
    private void uploadImageWithJs(final WebView webView, String content, JSBridgeModel model) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            final String path = jsonObject.optString("path");
            if (TextUtils.isEmpty(path)) return;
            Uri uri = mResultUriList.get(path);
            // The match is a plain substring test on the whole URI string, so any URI containing
            // "mp4", such as one ending in clip.mp4, takes the video branch.
            if(uri.toString().contains("mp4") || uri.toString().contains("mov") ||
                    uri.toString().contains("mkv") || uri.toString().contains("rmvb") ||
                    uri.toString().contains("flv") || uri.toString().contains("avi") ||
                    uri.toString().contains("mpg")) {

                final String outputDirFilePath = SdcardUtils.createTmpFilePathVideo(context);
                ClipData clip = uploadData.getClipData();
                // The video to compress is the first clip item of the last bridge chooser intent,
                // or its single data URI when the intent has no clip data.
                Uri videoUri = (clip != null) ? clip.getItemAt(0).getUri() /*多选*/ : uploadData.getData() /*单选*/;
                VideoCompress.compressVideoLow(FilePathUtil.getFilePath(this, videoUri), outputDirFilePath, new VideoCompress.CompressListener() {
                    @Override
                    public void onStart() {
                        Log.d("test", "压缩开始了");
                    }

                    @Override
                    public void onSuccess() {
                        ImageUploadManager.getInstance().upLoadImageOss(false, webView, getApplicationContext(), content, null, outputDirFilePath, model);
                    }

                    @Override
                    public void onFail() {
                        Log.d("test", "压缩onFail");
                    }

                    @Override
                    public void onProgress(float percent) {
                        Log.d("test", " === 压缩 onProgress " + percent);
                    }
                });

            }else {
                ImageUploadManager.getInstance().upLoadImageOss(true, webView, getApplicationContext(), content, uri, null, model);
            }
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("handler", model.handler);
                JSONObject resultJsonObject = new JSONObject();
                resultJsonObject.put("success", 1);
                jsonObject.put("data", resultJsonObject);
                model.postMessage(this.mWebView, jsonObject);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_UPLOAD) {
            // Returning from the settings screen uses the permission request code, and the
            // transition animation is turned off for that return.
            overridePendingTransition(0, 0);
        }

        try {
            if (requestCode == FILE_CHOOSER_RESULT_CODE) {
                // A chooser result with no pending callback is ignored.
                if (uploadMessage == null && uploadMessageAboveL == null)
                    return;
                Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
                // The pending input-element callback is answered by onActivityResultAboveL, which
                // does its work on a background thread.
                if (uploadMessageAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, data);
                    return;
                } else if (uploadMessage != null) {

                    uploadMessage.onReceiveValue(result == null ? Uri.EMPTY : result);
                    uploadMessage = null;
                }
                return;
            } else if (requestCode == FILE_CHOOSER_JS_RESULT_CODE) {
                // Kept so that a later upload request for a video can compress it.
                uploadData = data;
                Log.d("test", "=== 使用OSSupload FILE_CHOOSER_JS_RESULT_CODE ===");
                if (mResultUriList.size() != 0) {
                    mResultUriList.clear();
                }
                final JSONObject responseObject = new JSONObject();
                try {
                    responseObject.put("handler", mSelectImageHandler);
                    final JSONObject dataObject = new JSONObject();
                    // A null intent, as on cancel, reports selected false and no file list.
                    if (data == null) {
                        dataObject.put("selected", false);
                    } else {
                        ClipData clipData = data.getClipData();
                        if (clipData != null) {//多选适配
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                Uri uri = clipData.getItemAt(i).getUri();

                                mResultUriList.put(Uri.decode(uri.toString()), uri);
                            }
                        } else {//单选模式
                            Uri uri = data.getData();
                            if (uri != null) {
                                mResultUriList.put(Uri.decode(String.valueOf(uri)), uri);
                            }
                        }

                        final JSONArray jsonArray = new JSONArray();
                        // The file list follows the map's key order, with one JSON object per
                        // picked file built by getResultDataInfo.
                        for (String path : mResultUriList.keySet()) {
                            Uri uri = mResultUriList.get(path);
                            String content = Utils.getFileName(context, uri);
                            JSONObject object = new JSONObject();
                            getResultDataInfo(content,jsonArray,object,uri,path);
                        }

                        dataObject.put("files", jsonArray);
                        dataObject.put("selected", true);
                    }

                    responseObject.put("data", dataObject);
                    if (mWebView != null) {
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                // The page receives {"handler": ..., "data": {"selected": ...,
                                // "files": [...]}} through its Bridge.postMessage function.
                                String url = "javascript:Bridge.postMessage(" + responseObject.toString() + ");void(0);";
                                try {
                                    if (mWebView != null) {
                                        mWebView.loadUrl(url);
                                    }
                                } catch (Exception e) {
                                    LLog.w("SDKFullScreenWebActivity", "loadUrl error!", e);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_UPLOAD) {
                // On return from settings the chooser is reopened for the stored tag;
                // openImageChooserWithJs checks again, so a permission that is still missing is
                // requested again.
                openImageChooserWithJs(selectTag);
            }
        } catch (Exception e) {
            Log.d("test", "==="+e.toString());
        }

    }

    /**
     * The file name decides the branch: a name containing any listed video substring gets video
     * details from Utils.getVideoInfo, and any other name gets width, height and size from
     * Utils.getImageSize, whose first pair value is the size.
     */
    private void getResultDataInfo(String fileName, JSONArray jsonArray, JSONObject object, Uri uri, String path) {
        if(!fileName.contains("mp4") && !fileName.contains("mov") &&
                !fileName.contains("mkv") && !fileName.contains("rmvb") &&
                !fileName.contains("flv") && !fileName.contains("avi") &&
                !fileName.contains("mpg")) {//如果是图片走这里

            try {
                Pair<Long, Size> pair = Utils.getImageSize(uri);
                object.put("width", pair.second.width); // 图片信息
                object.put("height", pair.second.height); // 图片信息
                object.put("size", pair.first); // 图片信息
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {//如果是视频走这里
            Utils.getVideoInfo(context, object, uri);
        }

        final int index = fileName.lastIndexOf(".");
        if (index != -1) {
            // The extension starts at the last dot and the regex keeps only the dot and the
            // letters and digits after it, so "photo.JPG?x=1" gives ".JPG" and "a.tar.gz" gives
            // ".gz"; a name with no dot gets no ext_name.
            String extension = fileName.substring(index).replaceAll("(\\.[0-9a-zA-Z]+).*$", "$1");
            try {
                object.put("ext_name", extension);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            // "uri" holds the map key, which the page later sends back as "path" to upload this
            // file.
            object.put("uri", path);
            jsonArray.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, final Intent data) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Log.d("test", "=== 使用 inputfile  ===");

        Async.run(new Runnable() {
            @Override
            public void run() {
                Log.d("test", "=== onActivityResultAboveL === " + data);

                Uri[] results = null;
                List<Uri> pathTempList = new ArrayList<>();

                try {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {

                            data.getDataString();

                            //single
                            results = new Uri[1];

                            String name = Utils.getFileName(context, data.getData());
                            Log.d("test", "=== file name === " + name);
                            boolean isVideo = Utils.checkFileName(name);

                            // A video is compressed only when the page turned compression on and
                            // its read size is above the threshold; every other file goes through
                            // as picked.
                            if (enableVideoCompressor && isVideo) { /*如果当前是视频的，则要根据参数判断，是否启用视频处理*/
                                long videoSize = Utils.readVideoSize(context, data.getData());
                                if (videoSize > sizeVideoCompressor) {
                                    final String outputDirFilePath = SdcardUtils.createTmpFilePathVideoFilesDir(context);
                                    String filePath = null;
                                    try {
                                        filePath = FilePathUtil.getFilePath(context, data.getData());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        filePath = null;
                                    }

                                    // A new latch is made before compressing so that onSuccess,
                                    // onFail or the catch block below can release the waiting
                                    // thread.
                                    countDownLatch = new CountDownLatch(1);
                                    try {
                                        VideoCompress.compressVideoLow(filePath, outputDirFilePath, new VideoCompress.CompressListener() {
                                            @Override
                                            public void onStart() {
                                                sendJsMsgTag("javascript:window.showLoading('UPLOADING_FILE');void(0);");
                                                Log.d("test", "压缩开始了");
                                            }

                                            @Override
                                            public void onSuccess() {
                                                Log.d("test", "压缩success");

                                                if(outputDirFilePath.contains("file:") || outputDirFilePath.contains("content:")) {
                                                    pathTempList.add(Uri.parse(outputDirFilePath));
                                                } else {
                                                    pathTempList.add(Uri.parse("file:///"+outputDirFilePath));
                                                }

                                                countDownLatch.countDown();
                                                sendJsMsgTag("javascript:window.hideLoading();void(0);");
                                            }

                                            @Override
                                            public void onFail() {
                                                Log.d("test", "压缩onFail");
                                                //使用原始视频
                                                pathTempList.add(data.getData());
                                                countDownLatch.countDown();
                                                sendJsMsgTag("javascript:window.hideLoading();void(0);");
                                            }

                                            @Override
                                            public void onProgress(float percent) {
                                                Log.d("test", " === 压缩 onProgress " + percent);

                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // The original video is added here only if no callback has
                                        // already counted down, so the list never holds two
                                        // entries.
                                        if (countDownLatch.getCount() > 0) {
                                            //使用原始视频
                                            pathTempList.add(data.getData());
                                            countDownLatch.countDown();
                                        }
                                    }

                                    try {
                                        // The thread waits until compression succeeds or fails; an
                                        // interrupt is ignored and the list is used as it stands.
                                        countDownLatch.await();
                                    } catch (InterruptedException e) {
                                    }
                                } else {
                                    pathTempList.add(data.getData());
                                }
                            } else {
                                //直接上传
                                pathTempList.add(data.getData());
                            }

                            for (int i = 0; i < pathTempList.size(); i++){
                                Log.e("test","=== url ==="+pathTempList.get(i));
                                results[i] = pathTempList.get(i);
                            }

                        }

                        // After an OK result, whether or not an intent came back, the page is told
                        // that compression is supported and upload is not.
                        sendJsMsgTag("javascript:window._lilith_sdk_support={image_compress:true, image_upload:false};void(0);");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d("test", "=== 开始上传资源 ===" + results);
                // A cancelled or failed pick is answered with an empty array, which resets the
                // input element; an interrupted wait leaves a null slot in the array.
                uploadMessageAboveL.onReceiveValue(results == null ? new Uri[0] : results);
                uploadMessageAboveL = null;
                // Clearing the flag lets bridge select-image requests through again.
                isUserInputFileState = false;

                //不为空，清除掉之前的图片列表
                if(!pathTempList.isEmpty()){
                    pathTempList.clear();
                }

            }
        });
    }


    /**
     * Called from page JavaScript, so the leaving step is posted to the main looper. False means
     * the page did not handle back and the default back handling runs, falling back to finish on a
     * NullPointerException; true does nothing.
     */
    @JavascriptInterface
    public void getGoBackResult(boolean result) {
        if (!result) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        LilithPSPMainActivity.super.onBackPressed();
                    } catch (NullPointerException e) {
                        LilithPSPMainActivity.this.finish();
                    }
                }
            });
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // A grant for the storage request reopens the chooser for whichever path asked for it; the
        // tip popup is removed in all cases.
        if (requestCode == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_UPLOAD) {
            openImageChooserWithJs(selectTag);
        }
        dismissPopupWindow();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A permanent denial shows the settings snackbar; any other denial shows a toast.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            showPermissionDialog(REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_UPLOAD);
        } else {
            Toast.makeText(context, R.string.lilithchat_sdk_dis_agree,
                    Toast.LENGTH_LONG).show();
        }
        dismissPopupWindow();

        // A waiting input element is answered with an empty array so it is not left blocked, and
        // the flag is cleared so bridge picks work again.
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(new Uri[0]);
            uploadMessageAboveL = null;
        }
        isUserInputFileState = false;
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        // Reopening goes through openImageChooserWithJs, which opens the chooser if permission is
        // now held and otherwise requests it again.
        if (requestCode == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_UPLOAD) {
            openImageChooserWithJs(selectTag);
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        dismissPopupWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果有弹层在展示则返回时直接关闭弹层
            if (llPSPDebugInfo != null && llPSPDebugInfo.getVisibility() == View.VISIBLE) {
                llPSPDebugInfo.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description) {
        // Any load error sets the failure flag that changes back handling; only a host lookup
        // failure switches to the bundled offline page.
        Log.e("LilithPSPMainActivity", "onReceivedError: " + errorCode);
        isWebViewConnectFail = true;
        try {
            if (mWebView != null) {
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    mWebView.loadUrl("file:///android_asset/park/index.html");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The token saved here is what isRestoredFromDeadProcess compares on the next create.
        outState.putInt(KEY_STATE_PROCESS_TOKEN, PROCESS_TOKEN);
    }

    @Override
    protected void onResume() {
        super.onResume();

        final View decor = getWindow().getDecorView();
        // Each resume sets this listener, replacing any earlier one; whenever the status bar flag
        // is cleared and the bars come back, they are hidden again after 200 ms.
        decor.setOnSystemUiVisibilityChangeListener(visibility -> {
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                decor.postDelayed(this::hideSystemNavigationUI, 200);
            }
        });
    }

    /**
     * The layout flags keep content laid out as if the bars were hidden, so it does not shift when
     * they appear; immersive sticky lets the bars show briefly on a swipe and then hide again.
     */
    public void hideSystemNavigationUI() {
        // 设置全屏显示以隐藏任务底栏
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

}
