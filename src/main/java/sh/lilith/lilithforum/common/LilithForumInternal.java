package sh.lilith.lilithforum.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galnotra.sdk.base.config.AndroidResConfig;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.web.WebViewParams;
import com.galnotra.sdk.lifecycle.SDKUIState;
import com.galnotra.sdk.webkit.LLWebBaseJSBridge;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithforum.LLFCallback;
import sh.lilith.lilithforum.OrientationMode;
import sh.lilith.lilithforum.activities.LilithForumMainActivity;
import sh.lilith.lilithforum.common.network.HttpUtils;
import sh.lilith.lilithforum.common.network.IHttpCallback;
import sh.lilith.lilithforum.common.upload.ForumConfigLoader;
import sh.lilith.lilithforum.common.web.CommonUtil;
import sh.lilith.lilithforum.common.web.OrientationUtils;
import sh.lilith.lilithforum.utils.Config;
import sh.lilith.lilithforum.utils.Utils;

public class LilithForumInternal {
  private static final String TAG = "LilithForumInternal";
  private static final int MAX_LOAD_CONFIG_TIMES = 60;
  private static final String SP_PARAM_SERVER_URL = "lilith_forum_sp_param_server_url";
  private static final String SP_PARAM_ACCESS_TYPE = "lilith_forum_sp_param_access_type";
  private static final String SP_PARAM_GAME_SERVER = "lilith_forum_sp_param_game_server";
  public static final LilithForumInternal mInstance = new LilithForumInternal();
  private WeakReference<Activity> mWeakBaseActivity;
  private int mRetryTimes = 0;

  private LLFCallback mCallback;
  private List<String> mLocaleList = new ArrayList<>();
  private OrientationMode orientationMode = OrientationMode.PORTRAIT;

  private List<WeakReference<Activity>> mActivityList = new ArrayList<>();

  private LilithForumInternal() {
    mLocaleList.add("ar");
    mLocaleList.add("de");
    mLocaleList.add("en");
    mLocaleList.add("es");
    mLocaleList.add("fr");
    mLocaleList.add("in");
    mLocaleList.add("it");
    mLocaleList.add("ja");
    mLocaleList.add("ko");
    mLocaleList.add("pl");
    mLocaleList.add("pt");
    mLocaleList.add("ru");
    mLocaleList.add("th");
    mLocaleList.add("tr");
    mLocaleList.add("vi");
    mLocaleList.add("zh_CN");
    mLocaleList.add("zh_TW");
  }

  public void setBaseActivity(Activity activity) {
    mWeakBaseActivity = new WeakReference<>(activity);
  }

  public Activity getBaseActivity() {
    if (mWeakBaseActivity != null && mWeakBaseActivity.get() != null) {
      return mWeakBaseActivity.get();
    }

    SDKUIState state = SDKUIState.Companion.getInstance();
    if (state.getGameActivity() != null) {
      return state.getGameActivity();
    } else {
      return null;
    }
  }

  public void attachActivity(Activity activity) {
    mActivityList.add(new WeakReference<>(activity));
  }

  public void detachActivity(Activity activity) {
    final ArrayList<WeakReference<Activity>> activities =
        new ArrayList<>(mActivityList);
    for (WeakReference<Activity> activityWeakReference : activities) {
      if (activityWeakReference != null && activityWeakReference.get() == activity) {
        mActivityList.remove(activityWeakReference);
        break;
      }
    }
  }

  public void finishAllActivities() {
    final ArrayList<WeakReference<Activity>> activities = new ArrayList<>(mActivityList);
    for (WeakReference<Activity> activityWeakReference : activities) {
      if (activityWeakReference != null) {
        Activity activity = activityWeakReference.get();
        if (activity != null && !activity.isFinishing()) {
          activity.finish();
        }
      }
    }
  }

  public void startMainActivity() {
    startMainActivity(null, null);
  }

  public void startMainActivity(String loadUrl, String extra_info) {
    try {
      SDKNotifier.getInstance().notifyForRedPointDismiss();
      stopRedPointTimer();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    Activity activity = getBaseActivity();
    if (activity != null) {
      Intent intent = new Intent(activity, LilithForumMainActivity.class);
      String url =
          getForumUrl(activity, loadUrl, extra_info, OrientationUtils.getOrientation(activity));
      if (TextUtils.isEmpty(url)) {
        Log.d(TAG, "startForumActivity: url is null");
        return;
      }
      WebViewParams params = new WebViewParams(url);
      params.setShowHeader(false);
      params.setOrientation(OrientationUtils.getOrientation(activity));
      params.setShowProgress(false);
      params.setShowLoading(false);
      String ua = "FF_SDK_WV/" +
                  AndroidResConfig.getConfigValue(activity, "lilith_sdk_forum_version_name",
                                                  "") +
                  " " + LLWebBaseJSBridge.Companion.getUA();
      params.setUa(ua);
      intent.putExtra("extra_params", params);
      activity.startActivity(intent);
    }
  }

  private String getForumUrl(Activity activity, String loadUrl, String extra, int orientation) {
    String url = "";
    SharedPreferences sharedPreferences =
        activity.getSharedPreferences(LilithForumMainActivity.class.getName(), Context.MODE_PRIVATE);
    String serverUrl = sharedPreferences.getString(SP_PARAM_SERVER_URL, null);
    Log.d(TAG, "getForumUrl: " + serverUrl);
    if (!TextUtils.isEmpty(serverUrl)) {
      String accessType = sharedPreferences.getString(SP_PARAM_ACCESS_TYPE, "");
      String gameServer = sharedPreferences.getString(SP_PARAM_GAME_SERVER, "");
      Log.d(TAG, "startLoad " + loadUrl + ", " + serverUrl);
      if (loadUrl != null && !loadUrl.isEmpty() && loadUrl.contains(serverUrl)) {
        url = CommonUtil.generateUrl(activity, loadUrl, extra, accessType, gameServer, orientation);
      } else {
        url =
            CommonUtil.generateUrl(activity, serverUrl, extra, accessType, gameServer, orientation);
      }
    }
    return url;
  }

  public void loadServerUrl() {
    Log.d(TAG, "loadServerUrl " + Config.getInstance().envId);
    ForumConfigLoader.loadServerConfig(Config.getInstance().envId, new ForumConfigLoader.Callback() {
      @Override
      public void onFinished(JSONObject object) {
        Log.d(TAG, "loadServerConfig finished " + object);
        if (object != null) {
          Log.d(LilithForumMainActivity.class.getName(), object.toString());
          String url = object.optString("url");
          String accessType = object.optString("access_type", "");
          String gameServer = object.optString("game_server", "");
          Activity activity = getBaseActivity();
          if (activity != null) {
            SharedPreferences.Editor editor =
                activity
                    .getSharedPreferences(LilithForumMainActivity.class.getName(), Context.MODE_PRIVATE)
                    .edit();
            editor.putString(SP_PARAM_SERVER_URL, url);
            editor.putString(SP_PARAM_ACCESS_TYPE, accessType);
            editor.putString(SP_PARAM_GAME_SERVER, gameServer);
            editor.apply();
            startRedPointTimer();
            return;
          }
        }
        Log.d(TAG, "start retry");
        if (mRetryTimes++ < MAX_LOAD_CONFIG_TIMES) {
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
              // try to reload config
              loadServerUrl();
            }
          }, 1000L);
        }
      }
    });
  }

  public void reportOnlineTime(JSONObject params) {
    Activity activity = getBaseActivity();
    if (activity == null) {
      return;
    }
    SharedPreferences sharedPreferences =
        activity.getSharedPreferences(LilithForumMainActivity.class.getName(), Context.MODE_PRIVATE);
    String serverUrl = sharedPreferences.getString(SP_PARAM_SERVER_URL, null);
    String accessType = sharedPreferences.getString(SP_PARAM_ACCESS_TYPE, "");
    String gameServer = sharedPreferences.getString(SP_PARAM_GAME_SERVER, "");
    long roleId = Config.getInstance().roleId;
    long timestamp = System.currentTimeMillis() / 1000;

    String p = "access_type=" + accessType + "&game_server=" + gameServer + "&role_id=" + roleId +
               "&timestamp=" + timestamp;
    String secretKey = "YOUR_SIGNATURE_SECRET";
    String sign = Utils.getMD5(p + secretKey);
    if (params == null) {
      params = new JSONObject();
    }
    try {
      params.put("access_type", accessType);
      params.put("game_server", gameServer);
      params.put("role_id", roleId);
      params.put("timestamp", timestamp);
      params.put("signature", sign);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    HttpUtils.getHttpUtil(serverUrl + "/api/v1/public/oss_logs", params.toString(),
                          new IHttpCallback() {
                            @Override
                            public void onResponse(String response) {
                              Log.d("report online time:", response);
                            }
                          })
        .httpPost();
  }

  private String getRealLocale(String locale) {
    if (TextUtils.isEmpty(locale)) {
      return "";
    }
    String realLocale = locale;
    for (String str : mLocaleList) {
      if (str.equals(realLocale)) {
        break;
      }
      String[] locales = realLocale.split("_");
      if (locales.length > 0 && str.equals(locales[0])) {
        realLocale = locales[0];
        break;
      }
    }
    return realLocale;
  }

  private void refreshRedPointStatusFromServer() {
    Log.d(TAG, "refreshRedPointStatusFromServer");
    Activity activity = getBaseActivity();
    if (activity == null) {
      return;
    }
    SharedPreferences sharedPreferences =
        activity.getSharedPreferences(LilithForumMainActivity.class.getName(), Context.MODE_PRIVATE);
    String serverUrl = sharedPreferences.getString(SP_PARAM_SERVER_URL, null);
    String accessType = sharedPreferences.getString(SP_PARAM_ACCESS_TYPE, "");
    String gameServer = sharedPreferences.getString(SP_PARAM_GAME_SERVER, "");
    long timestamp = System.currentTimeMillis() / 1000;

    String p = "access_type=" + accessType + "&game_server=" + gameServer + "&role_id=" +
               Config.getInstance().roleId + "&timestamp=" + timestamp;
    String secretKey = "YOUR_SIGNATURE_SECRET";
    String sign = Utils.getMD5(p + secretKey);
    p += "&signature=" + sign + "&locale=" + getRealLocale(Config.getInstance().locale);
    Log.d(TAG, "refreshRedPointStatusFromServer params = " + p);
    HttpUtils.getHttpUtil(serverUrl + "/api/v1/public/notifications", p, new IHttpCallback() {
           @Override
           public void onResponse(String response) {
             try {
               if (response != null && !response.isEmpty()) {
                 Log.d(TAG, "refreshRedPointStatusFromServer result = " + response);
                 JSONObject obj = new JSONObject(response);
                 int count = obj.optInt("count");
                 Context context = SDKConfig.INSTANCE.getContext();
                 if (context != null) {
                   String action = context.getPackageName() + ".lilithforum.redpoint";
                   Intent intent = new Intent(action);
                   intent.putExtra("count", count);
                   intent.setPackage(context.getPackageName());
                   context.sendBroadcast(intent);
                 }
                 if (count > 0) {
                   SDKNotifier.getInstance().notifyForRedPointShow();
                   stopRedPointTimer();

                 } else {
                   SDKNotifier.getInstance().notifyForRedPointDismiss();
                 }
               }
             } catch (JSONException e) {
               e.printStackTrace();
             }
           }
         }).httpGet();
  }

  public void quickLoginDismissRedPoint() {
    try {
      Activity activity = getBaseActivity();
      if (activity == null) {
        return;
      }
      SharedPreferences sharedPreferences = activity.getSharedPreferences(
          LilithForumMainActivity.class.getName(), Context.MODE_PRIVATE);
      String serverUrl = sharedPreferences.getString(SP_PARAM_SERVER_URL, null);
      String accessType = sharedPreferences.getString(SP_PARAM_ACCESS_TYPE, "");
      String gameServer = sharedPreferences.getString(SP_PARAM_GAME_SERVER, "");
      long timestamp = System.currentTimeMillis() / 1000;

      String p = "access_type=" + accessType + "&game_server=" + gameServer + "&role_id=" +
                 Config.getInstance().roleId + "&timestamp=" + timestamp;
      String secretKey = "YOUR_SIGNATURE_SECRET";
      String sign = Utils.getMD5(p + secretKey);
      p = p + "&signature=" + sign;
      HttpUtils.getHttpUtil(serverUrl + "/api/v1/public/quick_login", p, new IHttpCallback() {
             @Override
             public void onResponse(String response) {
               try {
                 JSONObject obj = new JSONObject(response);
                 boolean success = obj.getBoolean("success");
                 if (success) {
                   new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                     @Override
                     public void run() {
                       // try to refresh redpoint status
                       getInstance().startRedPointTimer();
                     }
                   }, 2000L);
                 }
               } catch (JSONException e) {
                 e.printStackTrace();
               }
             }
           })
          .httpGet();
    } catch (Exception ex) {
    }
  }

  private Timer redPointTimer;
  public synchronized void startRedPointTimer() {
    if (redPointTimer != null) {
      stopRedPointTimer();
    }
    redPointTimer = new Timer();
    redPointTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        refreshRedPointStatusFromServer();
      }
    }, 0, 300 * 1000);
  }

  public synchronized void stopRedPointTimer() {
    if (redPointTimer != null) {
      redPointTimer.cancel();
      redPointTimer = null;
    }
  }

  public void doCallback(int code, String msg) {
    if (mCallback != null) {
      mCallback.callback(code, msg);
    }
  }

  public void setLanguage() {
    Activity baseActivity = getBaseActivity();
    if (baseActivity != null) {
      Config.getInstance().setLanguage(baseActivity);
    }
  }

  public void sendBindResult(Context context, boolean success) {
    String action = context.getPackageName() + ".lilith.outside";
    Intent intent = new Intent(action);
    intent.putExtra("type", 10000);
    intent.putExtra("success", success);
    intent.setPackage(context.getPackageName());
    context.sendBroadcast(intent);
  }

  public static LilithForumInternal getInstance() {
    return mInstance;
  }

  public OrientationMode getOrientationMode() {
    return orientationMode;
  }

  public void setCallback(LLFCallback callback) {
    this.mCallback = callback;
  }

  public void setOrientationMode(OrientationMode orientationMode) {
    this.orientationMode = orientationMode;
  }
}
