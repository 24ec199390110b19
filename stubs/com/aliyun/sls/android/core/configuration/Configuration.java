// Stand-in for com.aliyun.sls.android.core.configuration.Configuration of the Aliyun SLS Android
// SDK (not served): the switches SLSAndroid starts with.
package com.aliyun.sls.android.core.configuration;

public class Configuration {
    public Boolean enableNetworkDiagnosis;
    public Boolean enableBlockDetection;
    public Boolean enableCrashReporter;
    public boolean debuggable;
    public UserInfo userInfo;
}
