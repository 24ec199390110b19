/*
 * Shows a web page in a full-screen activity, with a title header whose visibility and back and
 * close buttons are set by intent extras. onCreate reads the extras, inflates the layout and
 * applies notch margins for the requested orientation. It then builds the views, the JS bridge and
 * the web clients, in that order, before loading the URL. A delayed H5 loading dialog appears at
 * start and on each overridden navigation, and it is dismissed when a page starts or finishes.
 * Load errors switch to a bundled local page, which is sent the current language once it finishes
 * loading. File chooser requests pass through a media permission check, and results come back
 * through onActivityResult and the permission callbacks.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.payment.common.h5mall.H5LoadingDialog;
import com.galnotra.sdk.R;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.js.JSBridgeBaseFunction;
import com.galnotra.sdk.base.js.JSMessenger;
import com.galnotra.sdk.base.js.app.JSBridgeAppFunction;
import com.galnotra.sdk.base.js.media.JSInputMediaChooser;
import com.galnotra.sdk.base.js.media.MediaPermissionHelper;
import com.galnotra.sdk.base.web.BrowserView;
import com.galnotra.sdk.common.util.LLog;

import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

@NotifyLifeCycle
public class SDKFullScreenBrowserActivity extends BaseDialogActivity implements EasyPermissions.PermissionCallbacks {
  private static final String TAG = "SDKFullScreenBrowserActivity";
  /**
   * Intent extra keys read in onCreate; the orientation extra is an
   * ActivityInfo.SCREEN_ORIENTATION_* value.
   */
  public static final String EXTRA_ORIENTATION = "extra_orientation";
  public static final String EXTRA_CUSTOM_TITLE = "extra_title";
  public static final String EXTRA_URL = "extra_url";
  public static final String EXTRA_HIDE_HEADER = "is_hide_header";
  public static final String EXTRA_HIDE_BACK = "is_hide_back";
  public static final String EXTRA_HIDE_CLOSE = "is_hide_close";

  /**
   * Null when the intent has no EXTRA_URL, because getStringExtra returns null for a missing key.
   */
  public String url = "";
  private String title = "";
  private boolean isHideHeader = false;
  private boolean isHideBackBtn = false;
  private boolean isHideCloseBtn = false;
  protected RelativeLayout header;
  protected TextView tv_title;
  protected ImageView iv_close;
  protected ImageView iv_return;
  protected BrowserView mViewBrowserView;
  protected LinearLayout webViewContainer;
  /**
   * Stays UNSPECIFIED without an intent; otherwise it comes from the extra or from
   * BaseActivity.getOrientation().
   */
  public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
  private H5LoadingDialog loadingDialog;

  private JSBridgeBaseFunction jsBridgeObject;

  private JSBridgeAppFunction jsBridgeAppFunctionNew;

  /**
   * Holds the callback of the most recent onShowFileChooser request.
   */
  private ValueCallback<Uri[]> filePathCallback;
  private final JSInputMediaChooser jsInputMediaChooser = new JSInputMediaChooser();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getIntent() != null) {
      // 判断是否传 orientation 参数，没有传取当前方向
      if (getIntent().hasExtra(EXTRA_ORIENTATION)) {
        orientation = getIntent().getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setRequestedOrientation(orientation);
      } else {
        orientation = BaseActivity.getOrientation();
      }
      url = getIntent().getStringExtra(EXTRA_URL);
      title = getIntent().getStringExtra(EXTRA_CUSTOM_TITLE);
      isHideHeader = getIntent().getBooleanExtra(EXTRA_HIDE_HEADER, false);
      isHideBackBtn = getIntent().getBooleanExtra(EXTRA_HIDE_BACK, false);
      isHideCloseBtn = getIntent().getBooleanExtra(EXTRA_HIDE_CLOSE, false);
    }

    setContentView(R.layout.lilith_sdk_new_browser);

    // 刘海屏适配
    switch (orientation) {
      case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
      case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
        doNotchHandler(Configuration.ORIENTATION_PORTRAIT);
        break;
      case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
      case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
      case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
        doNotchHandler(Configuration.ORIENTATION_LANDSCAPE);
        break;
      default:
        break;
    }

    // The order matters. initView creates the header, the browser and jsBridgeAppFunctionNew,
    // which initJSBridge hands to the bridge, and initBrowser then exposes that bridge to the
    // page.
    initView();
    initJSBridge();
    initBrowser();
    mViewBrowserView.loadUrl(url);
    iv_close.setOnClickListener(v -> handleClose());
    iv_return.setOnClickListener(v -> handleBack());

    // The dialog is created after loadUrl has been issued, with 1000 as its delay argument.
    loadingDialog = new H5LoadingDialog(this);
    loadingDialog.showDelayed(1000);

    AccountServiceFactory.getInstance().initWeibo(this);
  }

  public void initJSBridge() {
    // Subclasses can override onCreateJSBridge to supply a different bridge, which then gets the
    // same views and app function.
    jsBridgeObject = onCreateJSBridge();
    jsBridgeObject.initWebUI(mRootView, header, mViewBrowserView, iv_close, iv_return, tv_title);
    jsBridgeObject.initAppFunction(jsBridgeAppFunctionNew);
  }

  protected JSBridgeBaseFunction onCreateJSBridge() {
    return new JSBridgeBaseFunction(this, orientation);
  }

  public void handleClose() {
    finish();
  }

  public void handleBack() {
    try {
      // Back goes through the WebView history first. The activity finishes when there is no
      // history, when the view is null, or when anything throws.
      if (mViewBrowserView != null && mViewBrowserView.canGoBack()) {
        mViewBrowserView.goBack();
      } else {
        finish();
      }
    } catch (Exception e) {
      finish();
    }
  }

  private void initView() {
    header = (RelativeLayout) findViewById(R.id.common_title);
    tv_title = (TextView) findViewById(R.id.tv_common_title_context);
    iv_return = (ImageView) findViewById(R.id.iv_common_title_left_btn);
    iv_close = (ImageView) findViewById(R.id.iv_common_title_right_btn);

    // A hidden header hides both buttons with it; the per-button extras only apply when the header
    // is shown.
    if (isHideHeader) {
      header.setVisibility(View.GONE);
    } else {
      iv_close.setVisibility(isHideCloseBtn ? View.GONE : View.VISIBLE);
      iv_return.setVisibility(isHideBackBtn ? View.GONE : View.VISIBLE);
    }

    if (!TextUtils.isEmpty(title)) {
      tv_title.setText(title);
    }

    // If the browser view cannot be built or added, the activity is finished.
    try {
      webViewContainer = (LinearLayout) findViewById(R.id.container_webview);
      mViewBrowserView = new BrowserView(this);
      mViewBrowserView.setLayoutParams(new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT));
      webViewContainer.addView(mViewBrowserView);
      // The scroll-top listener is set but does nothing.
      mViewBrowserView.setOnScrollTopListener(isTop -> {
      });
    } catch (Exception e) {
      e.printStackTrace();
      this.finish();
    }

    jsBridgeAppFunctionNew = new JSBridgeAppFunction();
    jsBridgeAppFunctionNew.attach(mViewBrowserView);
  }

  public void initBrowser() {
    // The bridge is exposed to page JavaScript under the name "parkJSBridge", only above API 17
    // (JELLY_BEAN_MR1).
    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
      mViewBrowserView.addJavascriptInterface(getJSBridge(), "parkJSBridge");
    }

    mViewBrowserView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 加载网页需要时间
        loadingDialog.showDelayed(1000);
        // Each overridden navigation shows the delayed dialog again and passes the URL to the
        // handleQueryParams hook. Returning the default result lets the WebView load the URL
        // itself.
        handleQueryParams(url);
        return super.shouldOverrideUrlLoading(view, url);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The dialog is dismissed both when a page starts and when it finishes.
        loadingDialog.dismiss();
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        loadingDialog.dismiss();
        // Applies only to the local fallback page: its show() function gets the language code. A
        // null locale gives "zh_CN"; otherwise only the language part is sent, for example "en"
        // for an en_US locale.
        if ("file:///android_asset/park/index.html".equals(url)) {
          Locale locale = SDKConfig.INSTANCE.getLocale();
          String language = locale == null ? "zh_CN" : locale.getLanguage();
          if (mViewBrowserView != null) {
            mViewBrowserView.loadUrl("javascript:show('" + language + "')");
          }
        }
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        onWebViewReceivedError(view, errorCode, description, failingUrl);
      }

      @Override
      public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        onWebViewReceivedHttpError(view, request, errorResponse);
      }
    });
    mViewBrowserView.setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        SDKFullScreenBrowserActivity.this.filePathCallback = filePathCallback;

        // Permissions are checked under request code 20000. On success the chooser opens;
        // otherwise the WebView callback gets an empty array, so the page's pending file request
        // still completes. Returning true tells the WebView that the activity handles the chooser.
        MediaPermissionHelper.INSTANCE.checkPermission(SDKFullScreenBrowserActivity.this, 20000,
                MediaPermissionHelper.getMediaPermissions(), new MediaPermissionHelper.PermissionCallback() {
                  @Override
                  public void onRequestPermissionsResult(int requestCode, boolean passed) {
                    if (requestCode == 20000 && passed) {
                      jsInputMediaChooser.showFileChooser(SDKFullScreenBrowserActivity.this, filePathCallback, fileChooserParams);
                    } else {
                      if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(new Uri[0]);
                      }
                      LLog.e(TAG, "show file chooser fail");
                    }
                  }
                });

        return true;
      }

    });
    // The messenger is created for this view, resumed in onResume and destroyed in clear.
    JSMessenger.INSTANCE.create(mViewBrowserView);
  }

  protected void onWebViewReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    // A load error forces a white background and a visible header, with back hidden so only close
    // is offered, then loads the local fallback page.
    if (mRootView != null) {
      setBackgroundColor(Color.WHITE);
    }
    if (header != null) {
      header.setVisibility(View.VISIBLE);
    }
    if (iv_return != null) {
      iv_return.setVisibility(View.GONE);
    }
    if (iv_close != null) {
      iv_close.setVisibility(View.VISIBLE);
    }
    if (mViewBrowserView != null) {
      mViewBrowserView.loadUrl("file:///android_asset/park/index.html");
    }
  }

  protected void onWebViewReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    // Only main-frame HTTP errors switch to the fallback page; failing subresources such as images
    // are ignored.
    if (request.isForMainFrame()) {
      if (mViewBrowserView != null) {
        mViewBrowserView.loadUrl("file:///android_asset/park/index.html");
      }
    }
  }

  public Object getJSBridge() {
    return jsBridgeObject;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every result goes to both the JS bridge and the media chooser, and super is not called.
    jsBridgeObject.onActivityResult(this, requestCode, resultCode, data);
    jsInputMediaChooser.onActivityResult(this, requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The grant results are handed to the media helper after the default handling.
    MediaPermissionHelper.INSTANCE.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
  }

  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {
    MediaPermissionHelper.INSTANCE.onPermissionsGranted(this, requestCode, perms);
  }

  @Override
  public void onPermissionsDenied(int requestCode, List<String> perms) {
    MediaPermissionHelper.INSTANCE.onPermissionsDenied(this, requestCode, perms);
  }

  @Override
  public void onBackPressed() {
    // Hardware back walks the WebView history before the default back behaviour.
    if (mViewBrowserView.canGoBack()) {
      mViewBrowserView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Empty hook for subclasses, called with the URL of each navigation seen by
   * shouldOverrideUrlLoading.
   */
  protected void handleQueryParams(String url) {

  }

  @Override
  protected void onResume() {
    super.onResume();
    JSMessenger.INSTANCE.resume(mViewBrowserView);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Teardown runs after the superclass's onDestroy.
    clear();
  }

  public void clear() {
    // The view is removed from its container and its history, cache and form data are cleared
    // before destroy. Nothing happens if either reference is null, and errors only print a stack
    // trace.
    if (mViewBrowserView != null && webViewContainer != null) {
      try {
        webViewContainer.removeAllViews();
        mViewBrowserView.clearHistory();
        mViewBrowserView.clearCache(true);
        mViewBrowserView.setTag(null);
        mViewBrowserView.clearFormData();
        mViewBrowserView.destroy();
        JSMessenger.INSTANCE.destroy(mViewBrowserView);
        // Detaches the app function attached to this browser in initView.
        jsBridgeAppFunctionNew.detach();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public boolean getIsFullScreen() {
    return true;
  }
}
