/*
 * Requests a performance score for this phone's SoC and GPU, caches the server's JSON in shared
 * preferences, and broadcasts the parsed result inside the app. getMobileScore decides from the
 * stored request time and interval whether a fresh request is needed, records that decision in a
 * field, and passes it with the cached JSON to the handler. Replies arrive through an observer
 * registered in the constructor. On success it parses the list and, only after a fresh request,
 * rewrites the cache and timestamp; on failure it broadcasts an empty result. The interval is held
 * in a static field and also persisted in preferences.
 */
package com.galnotra.sdk.gamekit.mobilescore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.model.MobileScoreInfo;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>手机评分数据的请求、缓存与广播</p>
 */
public class MobileScoreManager {
  private static final String TAG = "MobileScoreManager";
  private SharedPreferences sharedPreferences;

  /**
   * Cached after the first lookup; an empty result is looked up again on the next call.
   */
  private String localGPUInfo = "";
  private String localSocModel = "";
  /**
   * In minutes; reloaded from preferences, with 1440 as the fallback, whenever a cached response
   * exists.
   */
  private static int DELAY_SEND_TIME = 60 * 24; //请求间隔时间，默认一天的分钟数

  private MobileScoreManager() {
    // Runs once, when the lazy holder builds the singleton, so the observer is registered before
    // the first request.
    Observables.getInternal().addObserver(mobileScoreObserver, 0);
  }

  /**
   * Set by each getMobileScore call and read later when the reply is parsed, so the cache write
   * follows the latest call's decision.
   */
  private boolean isNeedRequest;

  private static class SingletonHolder {
    private static final MobileScoreManager INSTANCE = new MobileScoreManager();
  }

  public static MobileScoreManager getInstance() {
    return SingletonHolder.INSTANCE;
  }

  //向服务器请求手机评分数据，并通过广播返回数据
  public void getMobileScore() {
    if (TextUtils.isEmpty(localGPUInfo)) {
      localGPUInfo = AppUtils.getGPUInfo();
    }
    if (TextUtils.isEmpty(localSocModel)) {
      localSocModel = AppUtils.getSocInfo();
    }
    Map<String, String> params = new HashMap<>();
    params.put("soc_model", localSocModel);
    params.put("gpu_model", localGPUInfo);

    // Must be computed before sending, because it chooses between a fresh and a cached reply and
    // also decides whether parsJsonObject stores the reply.
    isNeedRequest = isNeedRequestAgain();
    HandlerFactory.get(MobileScoreHandler.class).sendMobileScoreRequest(params, null, isNeedRequest, getCachedJsonObject());
  }

  /**
   * 延时请求手机评分的间隔时间
   *
   * @param delayTime 延时请求手机评分的间隔时间 单位/分钟
   */
  public void setDelayRequestTime(int delayTime) {
    // Changes the in-memory interval at once and persists it; isNeedRequestAgain re-reads the
    // persisted value only when a cached response exists.
    DELAY_SEND_TIME = delayTime;
    SharedPreferences sp = getSharedPreferences();
    if (sp != null) {
      sp.edit().putInt("mobile_score_delay_time", delayTime).apply();
    }

  }

  private MobileScoreObserver mobileScoreObserver = new MobileScoreObserver() {
    @Override
    protected void onSuccess(JSONObject data) {
      if (data != null) {
        // An empty object produces no broadcast at all, whereas a failure still broadcasts.
        if (data != null && data.length() > 0) {
          MobileScoreInfo info = parsJsonObject(data);
          sendBroadcast(info);
        }
      }

    }

    @Override
    protected void onFailed(Map<String, String> requestParams, int code) {
      // A default-constructed info is sent so listeners still get a callback on failure.
      sendBroadcast(new MobileScoreInfo());

    }
  };

  /**
   * 通过广播返回数据
   *
   * @param info 手机评分
   */
  private void sendBroadcast(MobileScoreInfo info) {
    Context context = SDKConfig.INSTANCE.getContext();
    if (context == null) {
      return;
    }
    // Limited to this app's package. The success extra is true on both the success and the failure
    // path, so an empty info is the only sign of failure.
    String action = Constants.BroadcastConstants.getRequiredAction(context);
    Intent broadcastIntent = new Intent(action);
    broadcastIntent.setPackage(context.getPackageName());
    Bundle bundle = new Bundle();
    bundle.putSerializable("mobile_score", info);
    broadcastIntent.putExtras(bundle);
    broadcastIntent.putExtra("success", true);
    broadcastIntent.putExtra("type", Constants.BroadcastConstants.TYPE_MOBILE_SCORE_CALLBACK);

    context.sendBroadcast(broadcastIntent);
  }

  private MobileScoreInfo parsJsonObject(JSONObject data) {
    MobileScoreInfo info = new MobileScoreInfo();

    if (data != null) {
      LLog.e(TAG, data.toString());
      JSONArray phoneListJsonArr = data.optJSONArray("list");
      if (phoneListJsonArr != null && phoneListJsonArr.length() > 0) {
        // Scalar fields come from the first list item only; the loop below then copies every item,
        // the first included, as a map of strings.
        dealMobileScoreData(info, phoneListJsonArr); //处理列表第一项的数据
        for (int i = 0; i < phoneListJsonArr.length(); i++) {
          Map<String, String> phoneMap = new HashMap<>();
          JSONObject itemJsonObject = phoneListJsonArr.optJSONObject(i);
          Iterator<String> keys = itemJsonObject.keys();
          while (keys.hasNext()) {
            String key = keys.next();
            // optString turns numbers and nested values into their string form.
            String value = itemJsonObject.optString(key);
            phoneMap.put(key, value);
          }
          info.addMobileScoreMap(phoneMap);
        }
      }
      //重新请求时缓存返回数据与请求时间
      if (isNeedRequest) {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
          sp.edit().putString("mobile_score_json_object_str", data.toString()).apply();
          sp.edit().putLong("mobile_score_request_time", System.currentTimeMillis()).apply();
        }
      }
    }
    return info;
  }

  /**
   * A missing key is skipped. A key of the wrong type throws, and the catch stops the remaining
   * fields while keeping those already set.
   */
  private void dealMobileScoreData(MobileScoreInfo info, JSONArray data) {
    try {
      if (data != null && data.length() > 0) {
        JSONObject json = data.optJSONObject(0);
        if (json == null) {
          return;
        }

        if (json.has("match_result")) {
          info.setMatchResult(json.getString("match_result"));
        }
        if (json.has("android_opengl_ver")) {
          info.setAndroidOpenglVer(json.getString("android_opengl_ver"));
        }
        if (json.has("android_vulkan_ver")) {
          info.setAndroidVulkanVer(json.getString("android_vulkan_ver"));
        }
        if (json.has("apple_graph_api_ver")) {
          info.setAppleGraphApiVer(json.getString("apple_graph_api_ver"));
        }
        if (json.has("cpu_Ins")) {
          info.setCpuIns(json.getString("cpu_Ins"));
        }
        if (json.has("cpu_core")) {
          info.setCpuCore(json.getInt("cpu_core"));
        }
        if (json.has("cpu_core_arch")) {
          info.setCpuCoreArch(json.getString("cpu_core_arch"));
        }
        if (json.has("cpu_freq_ghz")) {
          info.setCpuFreqGhz(json.getDouble("cpu_freq_ghz"));
        }
        if (json.has("cpu_model")) {
          info.setCpuModel(json.getString("cpu_model"));
        }
        if (json.has("device_model")) {
          info.setDeviceModel(json.getString("device_model"));
        }
        if (json.has("gpu_freq_mhz")) {
          info.setGpuFreqMhz(json.getInt("gpu_freq_mhz"));
        }
        if (json.has("gpu_gflops")) {
          info.setGpuFflops(json.getDouble("gpu_gflops"));
        }
        if (json.has("gpu_manu")) {
          info.setGpuManu(json.getString("gpu_manu"));
        }
        if (json.has("gpu_model")) {
          info.setGpuModel(json.getString("gpu_model"));
        }
        if (json.has("mb_geekbench")) {
          info.setMbGeekbench(json.getDouble("mb_geekbench"));
        }
        if (json.has("mem_arch")) {
          info.setMemArch(json.getString("mem_arch"));
        }
        if (json.has("mem_band_gbs")) {
          info.setMemBandGbs(json.getString("mem_band_gbs"));
        }

        if (json.has("soc_manu")) {
          info.setSocManu(json.getString("soc_manu"));
        }
        if (json.has("soc_model")) {
          info.setSocModel(json.getString("soc_model"));
        }
        if (json.has("soc_series")) {
          info.setSocSeries(json.getString("soc_series"));
        }
        if (json.has("storage_type")) {
          info.setStorageType(json.getString("storage_type"));
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns null when preferences are unavailable, nothing is cached, or the stored text is not
   * valid JSON.
   */
  private JSONObject getCachedJsonObject() {
    SharedPreferences sp = getSharedPreferences();
    JSONObject data = null;
    if (sp != null) {
      String jsonString = sp.getString("mobile_score_json_object_str", "");
      if (!TextUtils.isEmpty(jsonString)) {
        try {
          data = new JSONObject(jsonString);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    return data;
  }

  /**
   * Returns true when no response is cached, when no request time is stored, or when the minutes
   * since the last request reach the interval.
   */
  private boolean isNeedRequestAgain() {
    SharedPreferences sp = getSharedPreferences();
    //没有本地缓存信息需要重新请求
    if (sp != null) {
      if (!sp.contains("mobile_score_json_object_str")) {
        return true;
      } else {
        //保存的下次请求间隔时间
        DELAY_SEND_TIME = sp.getInt("mobile_score_delay_time", 60 * 24);
        //没有请求时间需要重新请求
        if (!sp.contains("mobile_score_request_time")) {
          // Stamps the current time so the interval counts from this request.
          sp.edit().putLong("mobile_score_request_time", System.currentTimeMillis()).apply();
          return true;
        }
        //有请求时间则判断请求间隔时间
        else {
          long requestTime = sp.getLong("mobile_score_request_time", 0L);
          // Formatting and then parsing both times drops the milliseconds, so the difference is in
          // whole seconds.
          SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          String lastRequestStr = sdf.format(new Date(requestTime));
          String currentStr = sdf.format(new Date(System.currentTimeMillis()));
          Date current = null;
          Date lastRequestTime = null;
          try {
            current = sdf.parse(currentStr);
            lastRequestTime = sdf.parse(lastRequestStr);
          } catch (ParseException e) {
            e.printStackTrace();
          }
          long diff = current.getTime() - lastRequestTime.getTime();
          // Example: with an interval of 1440, a request 25 hours old gives 90,000,000 ms, or 1500
          // minutes, which is at least 1440, so it requests again; after 23 hours (1380 minutes)
          // the cache is used.
          if (diff > 0) {
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
            long seconds = diff / 1000;
            //间隔按总分钟数比较
            return diff / (1000 * 60) >= DELAY_SEND_TIME;
          } else {
            // A zero or negative gap, as in the same second or a clock set back, restamps the time
            // and requests again.
            sp.edit().putLong("mobile_score_request_time", System.currentTimeMillis()).apply();
            return true;
          }

        }
      }
    }

    // Without a context there is no cache to consult, so a request is always made.
    return true;
  }

  /**
   * Opened lazily once a context exists; until then it returns null, which every caller checks.
   */
  private SharedPreferences getSharedPreferences() {
    if (sharedPreferences == null) {
      Context context = SDKConfig.INSTANCE.getContext();
      if (context != null) {
        sharedPreferences = context.getSharedPreferences(Constants.SPConstants.SP_NAME_ODD_DEVICE_RECORD, Context.MODE_PRIVATE);
      }
    }
    return sharedPreferences;
  }

}
