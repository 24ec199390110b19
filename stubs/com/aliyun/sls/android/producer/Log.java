// Stand-in for com.aliyun.sls.android.producer.Log of the Aliyun SLS Android log producer
// (not served): one log record, a map of text fields.
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {
    private final Map<String, String> content = new LinkedHashMap<>();

    public void putContent(String key, String value) {
        content.put(key, value);
    }

    public void putContents(Map<String, String> contents) {
        if (contents != null) {
            content.putAll(contents);
        }
    }

    public Map<String, String> getContent() {
        return content;
    }
}
