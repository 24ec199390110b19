/*
 * Adds SDK and device fields to a JSON parameter string and returns the new JSON text. It adds an
 * optional bbx_region, the SDK version and environment, a Google-services summary when the SDK is
 * foreign, and the session id. It sets source to 1 unless the action is close_account or source is
 * already 2. getGoogleAvailable builds that summary from three package checks and the Play
 * services status, which is read by name through a manager component, with 9 as the fallback.
 */
package sh.lilith.lilithpsp;

import android.text.TextUtils;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsHelper {

    /** The older form (CustomerService): no bbx region. */
    public static String addSdkInfo(String params) {
        return addSdkInfo(params, null);
    }

    public static String addSdkInfo(String params, String region){
        try {
            JSONObject jsonObj;
            // Null or empty input starts from an empty object; non-JSON input throws and returns
            // params unchanged.
            if (TextUtils.isEmpty(params)){
                jsonObj = new JSONObject();
            }else {
                jsonObj = new JSONObject(params);
            }
            if(!TextUtils.isEmpty(region)){
                jsonObj.put("bbx_region", region);
            }
            jsonObj.put("device_parksdkversion", AppUtils.getSDKVersionName(SDKConfig.INSTANCE.getApplication()));
            jsonObj.put("device_parksdkenv", SDKConfig.INSTANCE.getEnvId());

            if (SDKConfig.INSTANCE.isForeign()) {
                jsonObj.put("device_google", getGoogleAvailable());
            }
            jsonObj.put("device_parksdksession", DeviceUtils.getAliLogSessionId());
            String act = jsonObj.optString("action");
            int source = jsonObj.optInt("source");
            // optInt gives 0 when source is missing. So {"source":3} and {} become source 1, while
            // {"source":2} or action close_account keep source as it was.
            if (!"close_account".equals(act) && 2 != source)
                jsonObj.put("source", 1);
            LLog.d("CustomerService", "addSdkInfo: " + jsonObj);
            return jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }


    public static String getGoogleAvailable(){
        int playServiceStatus = isGooglePlayServiceAvailable();
        int gsfInstalled = AppUtils.isPackageInstalled(SDKConfig.INSTANCE.getApplication(), "com.google.android.gsf") ? 1 : 0;
        int gmsInstalled = AppUtils.isPackageInstalled(SDKConfig.INSTANCE.getApplication(), "com.google.android.gms") ? 1 : 0;
        int playStoreInstalled = AppUtils.isPackageInstalled(SDKConfig.INSTANCE.getApplication(), "com.android.vending") ? 1 : 0;
        // Three 0/1 digits, for gsf, gms and Play Store installed, followed by the status number.
        // Example: all installed with status 0 gives "1110"; none installed with no component
        // gives "0009".
        return String.valueOf(gsfInstalled) + gmsInstalled + playStoreInstalled + playServiceStatus;
    }

    /**
     * Google Play services status reported by the Google component, 9 if it is missing or fails.
     */
    public static int isGooglePlayServiceAvailable(){
        BaseManager component = ManagerCenter.getInstance().getComponent(ManagerCenter.GOOGLE_PLAY_GAMES_MANAGER);
        if (component != null){
            try {
                // Called by name; an exception, including a return value that cannot be cast to
                // int, falls back to 9.
                return (int)component.invoke("isGooglePlayServiceAvailable");
            }catch (Exception e){
                LLog.e("ParamsHelper", "isGooglePlayServiceAvailable exception", e);
                return 9;
            }
        }
        return 9;    }

}
