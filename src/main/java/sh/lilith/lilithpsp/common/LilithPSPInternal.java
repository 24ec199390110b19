package sh.lilith.lilithpsp.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galnotra.sdk.base.web.WebViewParams;
import com.galnotra.sdk.common.util.LLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithpsp.LLFPSPCallback;
import sh.lilith.lilithpsp.R;
import sh.lilith.lilithpsp.activities.LilithPSPMainActivity;
import sh.lilith.lilithpsp.common.network.HttpHelper;
import sh.lilith.lilithpsp.common.network.HttpUtils;
import sh.lilith.lilithpsp.common.network.IHttpCallback;
import sh.lilith.lilithpsp.utils.Utils;

/**
 * SDK inner class
 */
public class LilithPSPInternal {

    private static final long MIN_CLICK_INTERVAL = 500;
    public static final LilithPSPInternal mInstance = new LilithPSPInternal();
    private LLFPSPCallback mCallback;
    private Context context;
    private long lastTimeMillis = 0;

    private Timer redPointTimer;
    private List<WeakReference<Activity>> mActivityList = new ArrayList<>();

    private LilithPSPInternal() {
    }

    public static LilithPSPInternal getInstance() {
        return mInstance;
    }

    public Context getAppContext() {
        Context ctx = getApplicationContext();
        if (ctx != null) {
            return ctx.getApplicationContext();
        }
        return null;
    }

    public Context getApplicationContext() {
        return context != null ? context : null;
    }

    public void setApplicationContext(Context context) {
        this.context = context;
    }

    public void setCallback(LLFPSPCallback callback) {
        this.mCallback = callback;
    }


    public void attachActivity(Activity act) {
        mActivityList.add(new WeakReference<Activity>(act));
    }

    public void detachActivity(Activity act) {
        List<WeakReference<Activity>> list = new ArrayList<>(mActivityList);
        for(WeakReference<Activity> value : list) {
            if(value != null) {
                Activity a = value.get();
                if(a == act) {
                    mActivityList.remove(value);
                    break;
                }
            }
        }
    }

    public void finishAllActivities() {
        List<WeakReference<Activity>> list = new ArrayList<>(mActivityList);
        for(WeakReference<Activity> value : list) {
            if(value != null) {
                Activity a = value.get();
                if(a != null && !a.isFinishing())
                    a.finish();
            }
        }
    }

    public void startMainActivity() {
        if (!isTimeEnabled()) {
            return;
        }
        realStartMainActivity();
    }

    public void realStartMainActivity() {
        final Context context = this.getApplicationContext();
        Utils.checkUUid(context, new CheckListener() {
            @Override
            public void checkUUid(String result, String errorResult) {
                if (context != null) {
                    Intent intent = new Intent(context, LilithPSPMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String paramsString = Utils.createParams(context, result, errorResult);
                    if (TextUtils.isEmpty(paramsString)) {
                        return;
                    }
                    WebViewParams webParams = new WebViewParams(paramsString);
                    webParams.setShowHeader(true);
                    webParams.setOrientation(1);
                    webParams.setShowProgress(true);
                    webParams.setShowLoading(false);
                    webParams.setShowCloseBtn(true);
                    webParams.setTitle("");
                    webParams.setCloseRes(R.drawable.lilith_psp_ic_exit);
                    intent.putExtra("extra_params", webParams);
                    intent.putExtra("ext_info", Utils.createExtInfoString());

                    if(Looper.myLooper() == Looper.getMainLooper()) {
                        context.startActivity(intent);
                    } else {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                context.startActivity(intent);
                            }
                        });
                    }
                }
            }
        }
        );
    }

    private void refreshRedPointStatusFromServer() {
        if (this.getApplicationContext() == null) {
            return;
        }
        // 是否是 debug 环境上报给服务端区分红点接口数据
        int sdkDebug = Config.getInstance().lilithSDKIsDebug ? 1 : 0;
        String visitId = LocaleHelper.getLocalVisitorUUid(getAppContext());
        if (TextUtils.isEmpty(visitId)) {
            visitId = Utils.getMD5RandomUUID();
            LocaleHelper.localSaveVisitorUUid(getAppContext(),visitId);
        }
        String pspAppId = Config.getInstance().pspAppId;  //获得PSP AppId
        StringBuffer sb = new StringBuffer();
        sb.append("&app_id=" + Config.getInstance().appId);
        sb.append("&psp_appid=" + pspAppId);
        sb.append("&app_uid=" + Config.getInstance().appUid);
        sb.append("&tempid=" + visitId);
        sb.append("&lilith_sdk_isdebug=" + sdkDebug);
        HttpUtils.getInstance().httpGET(Config.getInstance().getAPIUrl()
                + "/http/user-service/userstatus", sb.toString(), new IHttpCallback() {
            @Override
            public void success(JSONObject object) {
                if (object == null) {
                    return;
                }
                try {
                    LLog.d("LilithPSP", "refreshRedPointStatusFromServer result :" + object);
                    int unackNum = object.optInt("unack_num");
                    // 发送广播出去
                    Context context = LilithPSPInternal.getInstance().getAppContext();
                    if (context != null) {
                        String action = context.getPackageName() + ".lilithpsp.redpoint";
                        Intent intent = new Intent(action);
                        intent.putExtra("unack_num", unackNum);
                        intent.setPackage(context.getPackageName());
                        context.sendBroadcast(intent);
                    }
                    boolean needLoop = object.optBoolean("need_loop", true);
                    if (!needLoop) {
                        // 停止轮询
                        LilithPSPInternal.this.stopRedPointTimer();
                    }
                    // 更新SDK中的红点显示
                    if (unackNum > 0) {
                        SDKNotifier.getInstance().notifyForRedPointShow();
                    } else {
                        SDKNotifier.getInstance().notifyForRedPointDismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail() {
            }
        });
    }

    public void syncUploadLogStatus(Context context, String task_id, String get_url, boolean status) {
        try {
            JSONObject data = new JSONObject();
            data.put("task_id", task_id);
            data.put("get_url", get_url);
            data.put("status", status ? "success" : "fail");
            HttpHelper.getInstance().jsonObjectPostRequest(context,
                    Config.getInstance().getAPIUrl() + "/http/api/sdk/logs/callback", data, new IHttpCallback() {
                        @Override
                        public void success(JSONObject result) {
                            Log.d("LilithPSPMainActivity", "syncUploadLogStatus: success");
                        }

                        @Override
                        public void fail() {
                            Log.d("LilithPSPMainActivity", "syncUploadLogStatus: fail");
                        }
                    });
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void startRedPointTimer() {
        if (redPointTimer != null) {
            stopRedPointTimer();
        }
        redPointTimer = new Timer();
        redPointTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                refreshRedPointStatusFromServer();
            }
        }, 0, 5 * 60 * 1000);
    }

    public void stopRedPointTimer() {
        if (redPointTimer != null) {
            redPointTimer.cancel();
            redPointTimer = null;
        }
    }

    public void doCallback(int type, String msg) {
        if (mCallback != null) {
            mCallback.callback(type, msg);
        }
    }

    public void setLanguage() {
        Context context = getApplicationContext();
        if (context != null) {
            Config.getInstance().setLanguage(context);
        }
    }

    protected boolean isTimeEnabled() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastTimeMillis > MIN_CLICK_INTERVAL) {
            lastTimeMillis = currentTimeMillis;
            return true;
        }
        return false;
    }
}
