// Stand-in for com.aliyun.sls.android.core.configuration.UserInfo of the Aliyun SLS Android SDK
// (not served): the user the diagnosis results are attributed to.
package com.aliyun.sls.android.core.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserInfo {
    public String uid;
    public String channel;
    private final Map<String, String> ext = new LinkedHashMap<>();

    public void addExt(String key, String value) {
        ext.put(key, value);
    }
}
