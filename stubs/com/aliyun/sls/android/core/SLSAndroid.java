// Stand-in for com.aliyun.sls.android.core.SLSAndroid of the Aliyun SLS Android SDK (not served):
// keeps the configuration it was started with; NetworkDiagnosis runs only when that enables it.
package com.aliyun.sls.android.core;

import android.content.Context;

import com.aliyun.sls.android.core.configuration.Configuration;
import com.aliyun.sls.android.core.configuration.Credentials;
import com.aliyun.sls.android.core.configuration.UserInfo;
import com.aliyun.sls.android.core.utdid.Utdid;

public final class SLSAndroid {
    public interface OptionConfiguration {
        void onConfiguration(Configuration configuration);
    }

    static volatile Configuration configuration;

    private SLSAndroid() {
    }

    /**
     * Here both preInit and initialize only rebuild the configuration, ignoring the context and
     * credentials, whereas the Aliyun SDK uses the credentials to send its data to the log
     * service.
     */
    public static void preInit(Context context, Credentials credentials, OptionConfiguration option) {
        setUp(credentials, option);
    }

    public static void initialize(Context context, Credentials credentials, OptionConfiguration option) {
        setUp(credentials, option);
    }

    private static synchronized void setUp(Credentials c, OptionConfiguration option) {
        Configuration conf = new Configuration();
        if (option != null) {
            option.onConfiguration(conf);
        }
        configuration = conf;
    }

    public static synchronized void setUserInfo(UserInfo userInfo) {
        if (configuration != null) {
            configuration.userInfo = userInfo;
        }
    }

    public static void setUtdid(Context context, String utdid) {
        Utdid.getInstance().setUtdid(context, utdid);
    }

    public static boolean networkDiagnosisEnabled() {
        Configuration conf = configuration;
        return conf != null && Boolean.TRUE.equals(conf.enableNetworkDiagnosis);
    }
}
