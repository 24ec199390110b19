/*
 * Process-wide singleton holding values the host passes in, plus fixed constants for the server
 * config endpoint and for a broadcast action with its extra keys. setLanguage turns the stored
 * locale string into a language and a country for LocaleHelper.
 */
package sh.lilith.lilithforum.utils;

import android.content.Context;

import java.util.Locale;

import sh.lilith.lilithpsp.common.LocaleHelper;

/**
 * 外部传进来的值
 */
public class Config {
    public static final String SERVER_CONFIG_URL_LILITH_TAG =
            "https://conf.forum-main.example/api/forum/env";
    public static final String SERVER_CONFIG_URL_FAR_LIGHT_TAG =
            "https://conf.forum-global.example/api/forum/env";

    public String appId; //appid
    public String appUid; //appuid
    public String appToken; //apptoken
    public String gameServer; //serverid
    public long roleId; //roleid
    public String locale; //区域码
    public String envId;
    public boolean isFarLight = false;

    private Config() {
    }

    public void setLanguage(Context context) {
        if (locale != null && !locale.isEmpty()) {
            // Example: "en_US" gives Locale("en", "US"), and "zh" gives language "zh" with an
            // empty country. Parts beyond the second are ignored. A string of only underscores
            // splits into an empty array and returns without changing anything.
            String[] localeGroup = locale.split("_");

            Locale l;
            if (localeGroup.length >= 2) {
                l = new Locale(localeGroup[0], localeGroup[1]);
            } else if (localeGroup.length == 1) {
                l = new Locale(localeGroup[0]);
            } else {
                return;
            }

            LocaleHelper.setLocale(context, l.getLanguage(), l.getCountry());
        }
    }

    public static final Config mInstance = new Config();

    static public Config getInstance() {
        return mInstance;
    }

    /**
     * Chooses between the two endpoint constants by the argument only; the instance field of the
     * same name is not read here.
     */
    public static String getServerConfigUrl(boolean isFarLight) {
        if(isFarLight){
            return SERVER_CONFIG_URL_FAR_LIGHT_TAG;
        }else{
            return SERVER_CONFIG_URL_LILITH_TAG;
        }
    }

    public static final String SENT_ACTION_RECEIVED_BROADCAST =
            "sh.lilith.lilithforum.ReceivedSendAction";
    public static final String SENT_ACTION_RECEIVER_KEY = "sh.lilith.lilithforum.key";
    public static final String SENT_ACTION_RECEIVER_VALUE = "sh.lilith.lilithforum.value";
}
