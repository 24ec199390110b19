/*
 * Exposes methods that the forum page in the WebView calls through the JavaScript bridge, and
 * answers each call with Messager.postMessage under a callback name. Most methods parse a JSON
 * string argument and take the page's callback name from its "func" field. When parsing fails,
 * they reply under the method's own name instead. selectImage and uploadImage share
 * imageChooserFromOverrideUrl: a picked image waits in its resultUriList until a later uploadImage
 * call names it by its "uri" key. The host activity feeds activity results to that chooser through
 * onActivityResult.
 */
package sh.lilith.lilithforum.common.web;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithforum.common.SDKNotifier;
import sh.lilith.lilithforum.common.async.Async;
import sh.lilith.lilithforum.common.upload.ImageUploadManager;
import sh.lilith.lilithforum.utils.ImageUtil;
import sh.lilith.lilithforum.utils.PermissionCheck;
import sh.lilith.lilithforum.webview.JSBridgeManager;

public class ForumBridge {
    private static final String TAG = "ForumBridge";
    private final Activity activity;
    private final WebView webView;
    private final PermissionCheck checker = PermissionCheck.getInstance();
    private final IOrientation orientation;

    /**
     * Holds images picked by selectImage until uploadImage consumes them, so both calls must go
     * through this one instance.
     */
    private final ImageChooserFromOverrideUrl imageChooserFromOverrideUrl = new ImageChooserFromOverrideUrl();

    public ForumBridge(Activity activity, WebView webView, IOrientation orientation) {
        this.activity = activity;
        this.webView = webView;
        this.orientation = orientation;
    }

    @JavascriptInterface
    public void sendGameMsg(String param) {
        Log.d(TAG, "sendGameMsg: " + param);
        try {
            JSONObject body = new JSONObject(param);
            // Only the nested "msg" object is handed to the SDK, as a string; a missing "msg" or
            // malformed JSON throws and is answered with false under "sendGameMsg".
            JSONObject msg = body.getJSONObject("msg");
            SDKNotifier.getInstance().notifyForGameMsg(msg.toString());
            Messager.postMessage(webView, "sendGameMsg", true);
        } catch (Exception exception) {
            exception.printStackTrace();
            Messager.postMessage(webView, "sendGameMsg", false);
        }
    }

    @JavascriptInterface
    public void uploadImage(String params) {
        Log.d(TAG, "uploadImage " + params);
        try {
            JSONObject data = new JSONObject(params);
            String func = data.optString("func");
            // Without a callback name the result cannot be routed, so the call fails at once under
            // the method's name.
            if (TextUtils.isEmpty(func)) {
                Messager.postMessage(webView, "uploadImage", false);
                return;
            }
            String url = data.optString("host");
            String uri = data.optString("uri");
            // The picked image is looked up by the key selectImage reported and then removed, so a
            // second upload with the same key no longer finds it.
            Uri imageUri = imageChooserFromOverrideUrl.resultUriList.get(uri);
            imageChooserFromOverrideUrl.resultUriList.remove(uri);
            // "host" and "uri" are stripped so the remaining fields form the request body string;
            // keys present with an empty value stay in it.
            if (!TextUtils.isEmpty(url)) {
                data.remove("host");
            }
            if (!TextUtils.isEmpty(uri)) {
                data.remove("uri");
            }
            // Success means the response has error_code 0; a null response posts false, and a
            // response without error_code throws JSONException and also posts false under the
            // page's func.
            ImageUploadManager.getInstance().uploadImage(url, data.toString(), imageUri, result -> {
                boolean isSuccess = false;
                try {
                    if (result != null) {
                        isSuccess = result.getInt("error_code") == 0;
                    }
                    Messager.postMessage(webView, func, isSuccess);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    Messager.postMessage(webView, func, false);
                }
            });
        } catch (Exception exception) {
            Log.d(TAG, "uploadImage " + exception);
            Messager.postMessage(webView, "uploadImage", false);
        }
    }

    @JavascriptInterface
    public void close(String close) {
        // The argument is ignored; any call closes the hosting activity.
        activity.finish();
    }

    @JavascriptInterface
    public void selectImage(String param) {
        try {
            Log.d(TAG, "selectImage " + param);
            JSONObject data = new JSONObject(param);
            String func = data.optString("func");
            // With no func the call does nothing and the page gets no reply; otherwise the chosen
            // file is posted under func when the chooser calls back.
            if (!TextUtils.isEmpty(func)) {
                imageChooserFromOverrideUrl.selectImage(activity, file -> Messager.postMessage(webView, func, true, file));
            }
        } catch (Exception exception) {
            Log.d(TAG, "selectImage " + exception);
            Messager.postMessage(webView, "selectImage", false, null);
        }
    }

    @JavascriptInterface
    public void saveImage(String param) {
        try {
            Log.d(TAG, "saveImage " + param);
            JSONObject obj = new JSONObject(param);
            String func = obj.optString("func");
            String url = obj.optString("url");
            // The save is wrapped so it can start either at once or after the permission prompt,
            // and in both cases it runs through Async.
            Runnable saveImageRunnable = () -> {
                boolean isSuccess = ImageUtil.saveImageToAlbum(activity, url);
                Log.d(TAG, "save image result " + isSuccess);
                Messager.postMessage(webView, func, isSuccess);
            };
            String[] permissions = ImageUtil.getSaveImagePermissions();
            // An empty permission list (API 29 and above) means the save can start without asking.
            if (permissions.length == 0) {
                Async.run(saveImageRunnable);
            } else {
                checker.checkPermission(activity, PermissionCheck.REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE, permissions,
                        (requestCode, grantResults) -> {
                            // Only the first grant result decides; a denial or an empty result
                            // posts false under func.
                            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                Async.run(saveImageRunnable);
                            } else {
                                Messager.postMessage(webView, func, false);
                            }
                        });
            }
        } catch (JSONException jsonException) {
            // Only JSON errors are caught here, and the reply uses the method name because func
            // may not have been read.
            jsonException.printStackTrace();
            Messager.postMessage(webView, "saveImage", false, null);
        }
    }

    @JavascriptInterface
    public void showBindAccount(String s) {
        Log.d(TAG, "showBindAccount " + s);
        // The argument is only logged; the SDK is told to show account binding and the page gets
        // no reply.
        SDKNotifier.getInstance().notifyForBindAccount();
    }

    @JavascriptInterface
    public void sharePost(String s) {
        try {
            Log.d(TAG, "sharePost " + s);
            JSONObject jsonObject = new JSONObject(s);
            String func = jsonObject.optString("func");
            // func is stored under the SHARE_POST key so it can be looked up by that key after
            // this call returns.
            JSBridgeManager.getInstance().putFunc("SHARE_POST", func);
            // getString throws when "url" is missing, which lands in the catch and posts false
            // under "sharePost".
            String postUrl = jsonObject.getString("url");
            Intent intent = CommonUtil.getIntent(postUrl);
            PendingIntent pendingIntent = CommonUtil.getPendingIntent(activity);
            // The chooser is given the PendingIntent's IntentSender, which the system notifies
            // when the user picks a share target.
            activity.startActivity(Intent.createChooser(intent, null, pendingIntent.getIntentSender()));
        } catch (JSONException e) {
            Log.d(TAG, "showBindAccount " + e);
            Messager.postMessage(webView, "sharePost", false, null);
        }
    }

    @JavascriptInterface
    public void getDeviceInfo(String s) {
        // Parsing and device-info collection both run inside the Async task, so even a malformed
        // argument is answered from there.
        Async.run(() -> {
            try {
                Log.d(TAG, "getDeviceInfo " + s);
                JSONObject jsonObject = new JSONObject(s);
                String func = jsonObject.optString("func");
                JSONObject deviceInfo = CommonUtil.getDeviceInfo(activity);
                Messager.postMessage(webView, func, true, deviceInfo);
            } catch (Exception e) {
                Log.d(TAG, "getDeviceInfo " + e);
                Messager.postMessage(webView, "getDeviceInfo", false, null);
            }
        });
    }

    @JavascriptInterface
    public void switchOrientation(String s) {
        Log.d(TAG, "switchOrientation " + s);
        // A successful switch posts nothing; only an exception from the orientation object is
        // reported to the page.
        try {
            int orientationId = orientation.getCurrentOrientation();
            // toggles between orientation 0 and 1, other values are left unchanged
            switch (orientationId) {
                case 0:
                    orientation.setForumOrientation(1);
                    break;
                case 1:
                    orientation.setForumOrientation(0);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Messager.postMessage(webView, "switchOrientation", false, null);
        }
    }

    /**
     * Passes activity results to the chooser started by selectImage; the host activity has to call
     * this from its own onActivityResult.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        imageChooserFromOverrideUrl.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Name to register this object under with addJavascriptInterface; page scripts reach its
     * methods through that global name.
     */
    public static String getJavaScriptName() {
        return "ForumBridge";
    }
}
