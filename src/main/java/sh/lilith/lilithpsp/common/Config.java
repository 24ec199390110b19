package sh.lilith.lilithpsp.common;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

import sh.lilith.lilithpsp.service.ParkService;

/**
 * Configuration
 */
public class Config {

    public static volatile Config mInstance;

    public static Config getInstance() {
        if(mInstance == null) {
            synchronized (Config.class) {
                if(mInstance == null) {
                    mInstance = new Config();
                }
            }
        }
        return mInstance;
    }

    private Config() {
    }

    public void setLanguage(Context context) {

        if (locale != null && !TextUtils.isEmpty(locale)) {
            Locale myLocale = null;
            String[] arr = locale.split("_");
            if (arr.length >= 2) {
                myLocale = new Locale(arr[0], arr[1]);
            } else if (arr.length == 1) {
                myLocale = new Locale(arr[0]);
            }
            if (myLocale != null) {
                LocaleHelper.setLocale(context, myLocale.getLanguage(), myLocale.getCountry());
            }
        }
    }

    public String getAPIUrl() {
        String url;
        if (isGlobal) {
            if (pspIsDebug) {
                url = isFarLight ? API_URL_DEV_FAR_LIGHT : API_URL_DEV;
            } else {
                url = isFarLight ? API_URL_RELEASE_FAR_LIGHT : API_URL_RELEASE;
            }
        } else {
            if (pspIsDebug) {
                url = API_URL_DEV_CN;
            } else {
                url = API_URL_RELEASE_CN;
            }
        }
        return url;
    }

    public String getWebPageUrl() {
        String url;
        if (isGlobal) {
            if (pspIsDebug) {
                url = isFarLight ? WEBPAGE_URL_DEV_FAR_LIGHT : WEBPAGE_URL_DEV;
            } else {
                url = isFarLight ? WEBPAGE_URL_RELEASE_FAR_LIGHT : WEBPAGE_URL_RELEASE;
            }
        } else {
            if (pspIsDebug) {
                url = WEBPAGE_URL_DEV_CN;
            } else {
                url = WEBPAGE_URL_RELEASE_CN;
            }
        }
        return url;
    }

    public String appId = "";
    public String appUid = "";
    public String appToken = "";
    public String roleId = "";
    public String locale = "";
    public String platName = "lilith";
    public String pspAppId = "";
    public String total = "";
    public String extInfo = "";
    public boolean pspIsDebug = false;
    public boolean isGlobal = false;
    public boolean isFarLight = false;
    public boolean lilithSDKIsDebug = false;

    public static final String API_URL_RELEASE_CN = "https://psp-cn-api.studio.example";
    public static final String WEBPAGE_URL_RELEASE_CN = "https://psp-cn.studio.example/web-mono-ingame";
    public static final String API_URL_RELEASE = "https://psp-api.studio.example";
    public static final String WEBPAGE_URL_RELEASE = "https://psp.studio.example/web-mono-ingame";
    public static final String API_URL_RELEASE_FAR_LIGHT = "https://psp-api.partnergames.example";
    public static final String WEBPAGE_URL_RELEASE_FAR_LIGHT = "https://psp.partnergames.example/web-mono-ingame";
    public static final String API_URL_DEV_CN = "http://psp-cn-test-api.studio.example";
    public static final String WEBPAGE_URL_DEV_CN = "http://psp-cn-test.studio.example/web-mono-ingame";
    public static final String API_URL_DEV = "http://psp-test-api.studio.example";
    public static final String WEBPAGE_URL_DEV = "http://psp-test.studio.example/web-mono-ingame";
    public static final String API_URL_DEV_FAR_LIGHT = "http://psp-test-api.partnergames.example";
    public static final String WEBPAGE_URL_DEV_FAR_LIGHT = "http://psp-test.partnergames.example/web-mono-ingame";
    public static final String SENT_ACTION_RECEIVER_KEY = "sh.lilith.lilithpsp.key";
    public static final String SENT_ACTION_RECEIVER_VALUE = "sh.lilith.lilithpsp.value";
    public static final String SENT_ACTION_RECEIVED_BROADCAST = "sh.lilith.lilithpsp.ReceivedSendAction";

    public ParkService parkService = null;
}
