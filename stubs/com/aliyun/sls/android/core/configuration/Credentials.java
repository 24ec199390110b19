// Stand-in for com.aliyun.sls.android.core.configuration.Credentials of the Aliyun SLS Android SDK
// (not served): the credentials handed to SLSAndroid, here only those of network diagnosis.
package com.aliyun.sls.android.core.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

public class Credentials {
    public final NetworkDiagnosisCredentials networkDiagnosisCredentials = new NetworkDiagnosisCredentials();

    public static class NetworkDiagnosisCredentials {
        public String secretKey;
        public final Map<String, String> extension = new LinkedHashMap<>();
        public String endpoint;
        public String project;
        public String accessKeyId;
        public String accessKeySecret;
    }
}
