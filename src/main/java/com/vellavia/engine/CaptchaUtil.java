/*
 * Drives a GeeTest captcha dialog for the game and reports its outcome to Lua as JSON messages.
 * Init must run first: it stores the activity, creates the shared GT3GeetestUtils and starts the
 * X5 WebView core through QbSdk, and every later method uses that static utility object.
 * ShowCaptchaWebView reads lang and useNA from the JSON it receives and queues teardown of any
 * previous dialog. It then configures and starts a new flow on the UI thread. That flow's listener
 * sends TCaptchaVerify_Loaded when the dialog is ready and TCaptchaVerify_CallBack with the
 * challenge, validate and seccode on a result, or with empty strings on failure or close. All
 * state is static, so a new call tears down the previous dialog rather than opening a second one.
 */
package com.vellavia.engine;

import android.app.Activity;
import android.util.Log;

import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;
import com.geetest.sdk.utils.GT3ServiceNode;
import com.tencent.smtt.sdk.QbSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptchaUtil {
    private static String TAG = "GeeTest";
    private static Activity activity;
    private static String strResultJson;

    private static GT3GeetestUtils gt3GeetestUtils;
    private static GT3ConfigBean gt3ConfigBean;

    /**
     * Has to be called before any other method here, because gt3GeetestUtils is created only here
     * and the others dereference it.
     */
    public static void Init(Activity activity) {
        CaptchaUtil.activity = activity;
        gt3GeetestUtils = new GT3GeetestUtils(activity);

        // x5内核初始化回调
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {

            }

            @Override
            public void onViewInitFinished(boolean arg0) {
                Log.e("appxxxx", " onViewInitFinished is " + arg0);
            }

        };
        // 初始化x5内核环境
        QbSdk.initX5Environment(activity, cb);
    }


    /**
     * Packs the three GeeTest result values under MSG_ID TCaptchaVerify_CallBack. Lua receives
     * empty strings for all three when verification failed, errored or was closed. The JSON is
     * built on the calling thread and only the send is queued.
     */
    public static void CaptchaVerifySdkBack(String challenge, String validate, String seccode) {
        JSONObject param = new JSONObject();
        try {
            param.put("MSG_ID", "TCaptchaVerify_CallBack");
            param.put("challenge", challenge);
            param.put("validate", validate);
            param.put("seccode", seccode);
            final String message = param.toString();
            // The runnable sends the string built above when it runs on the Unity thread.
            AndroidUtils.AddUnityThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            AndroidUtils.sendMessageToLua(message);
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Tells Lua the dialog is ready; called from onDialogReady and the message carries only the
     * MSG_ID field.
     */
    public static void CaptchaVerifyLoaded() {
        JSONObject param = new JSONObject();
        try {
            param.put("MSG_ID", "TCaptchaVerify_Loaded");
            final String message = param.toString();
            AndroidUtils.AddUnityThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            AndroidUtils.sendMessageToLua(message);
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * These are written by ShowCaptchaWebView and read later inside its UI-thread runnable, so a
     * second call made before that runnable runs changes what the first one uses.
     */
    private static JSONObject api1JsonObject;
    private static String language = "en";
    private static Boolean useNA = false;

    /**
     * Expects a JSON object with lang and a boolean useNA. If either is missing or the text is not
     * JSON, the call returns without showing anything and without telling Lua. The whole object is
     * also handed to GeeTest as its API1 data.
     */
    public static void ShowCaptchaWebView(String nob64sResultJson) {
        try {
            api1JsonObject = new JSONObject(nob64sResultJson);
            language = api1JsonObject.getString("lang");
            useNA = api1JsonObject.getBoolean("useNA");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // ClearWebView posts its teardown before the setup runnable below is posted, so off the UI
        // thread the old dialog is destroyed before the new one is built. On the UI thread
        // runOnUiThread runs each at once, giving the same order.
        ClearWebView();
        AndroidUtils.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                gt3ConfigBean = new GT3ConfigBean();
                gt3ConfigBean.setPattern(1);
                gt3ConfigBean.setCanceledOnTouchOutside(true);
                // 语言为"null"时使用默认语言
                if (language.equals("null")) {
                    gt3ConfigBean.setLang(null);
                    Log.e(TAG, "GT3BaseListener--> use default language");
                } else
                    gt3ConfigBean.setLang(language);

                if (useNA) {
                    gt3ConfigBean.setGt3ServiceNode(GT3ServiceNode.NODE_NORTH_AMERICA);
                    Log.e(TAG, "GT3BaseListener-->onApi1Result--> GT3ServiceNode.NODE_NORTH_AMERICA");
                }
                Log.e(TAG,"GT3BaseListener-->onApi1Result-->" +language);
                gt3ConfigBean.setTimeout(20000);
                gt3ConfigBean.setWebviewTimeout(20000);
                gt3ConfigBean.setApi1Json(api1JsonObject);

                gt3ConfigBean.setListener(new GT3Listener() {

                    @Override
                    public void onDialogReady(String arg0) {
                        Log.e(TAG, "GT3BaseListener-->onDialogReady-->" + arg0);
                        CaptchaVerifyLoaded();
                    }

                    @Override
                    public void onReceiveCaptchaCode(int arg0) {
                        Log.e(TAG, "GT3BaseListener-->onReceiveCaptchaCode-->" + arg0);
                    }

                    @Override
                    public void onDialogResult(String arg0) {
                        Log.e(TAG, "GT3BaseListener-->onDialogResult-->" + arg0);
                        try {
                            JSONObject strJson = new JSONObject(arg0);
                            CaptchaVerifySdkBack(strJson.getString("geetest_challenge"), strJson.getString("geetest_validate"), strJson.getString("geetest_seccode"));
                            gt3GeetestUtils.dismissGeetestDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                            gt3GeetestUtils.showFailedDialog();
                            CaptchaVerifySdkBack("", "", "");
                        }
                    }

                    /**
                     * 打印统计数据
                     */
                    @Override
                    public void onStatistics(String arg0) {
                        Log.e(TAG, "GT3BaseListener-->onStatistics-->" + arg0);
                    }

                    @Override
                    public void onClosed(int arg0) {
                        Log.e(TAG, "GT3BaseListener-->onClosed-->" + arg0);

                        // Closing the dialog reports the same empty result as a failure.
                        CaptchaVerifySdkBack("", "", "");
                    }

                    @Override
                    public void onSuccess(String arg0) {
                        Log.e(TAG, "GT3BaseListener-->onSuccess-->" + arg0);
                    }

                    @Override
                    public void onFailed(GT3ErrorBean arg0) {
                        Log.e(TAG, "GT3BaseListener-->onFailed-->" + arg0.toString());
                        CaptchaVerifySdkBack("", "", "");

                    }

                    @Override
                    public void onButtonClick() {
                        Log.e(TAG, "GT3BaseListener-->onButtonClick");
                        gt3GeetestUtils.getGeetest();

                    }
                });
                // init receives the fully configured bean, listener included, before
                // startCustomFlow is called.
                gt3GeetestUtils.init(gt3ConfigBean);
                gt3GeetestUtils.startCustomFlow();

            }

        });

    }

    private static boolean bResultOK = false;

    /**
     * Both outcomes only dismiss the dialog; the flag goes into a static field for the UI-thread
     * runnable to read.
     */
    public static void DealCaptchaVerifyResult(boolean bVerifyResultOK) {
        CaptchaUtil.bResultOK = bVerifyResultOK;
        AndroidUtils.gameActivity.runOnUiThread(
                new Runnable() {
                    public void run() {
                        if (CaptchaUtil.bResultOK) {
                            gt3GeetestUtils.dismissGeetestDialog();
                        } else {
                            gt3GeetestUtils.dismissGeetestDialog();
                        }
                    }
                });
    }

    /**
     * Posts dismissal and destruction of the current GeeTest dialog to the UI thread; requires
     * Init to have run.
     */
    public static void ClearWebView() {

        AndroidUtils.gameActivity.runOnUiThread(
                new Runnable() {
                    public void run() {
                        Log.e(TAG, "gt3GeetestUtils.destory()");
                        gt3GeetestUtils.dismissGeetestDialog();
                        gt3GeetestUtils.destory();
                    }
                });
    }

    /**
     * Runs on the caller's thread with no runOnUiThread hop, unlike the other dialog calls here.
     */
    public static void ChangeDialogLayout() {
        gt3GeetestUtils.changeDialogLayout();
    }
}
