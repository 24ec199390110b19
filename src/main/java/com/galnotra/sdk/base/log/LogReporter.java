/*
 * Three upload forms differ in payload: a JSON string with a log level, a string map, or a bare
 * string map for the SDK's internal events.
 */
package com.galnotra.sdk.base.log;

import java.util.HashMap;

/**
 * Sends the SDK's own events to the log service.
 */
public interface LogReporter {
    void uploadLogWithCustomContent(String eventName, String eventModuleTag, String customJsonString, int logLevel,
            boolean isError);

    void uploadLogWithRootParams(String eventName, String eventModuleTag, HashMap<String, String> map, boolean isError);

    void uploadLogSDKInternal(String eventName, HashMap<String, String> paramsMap);
}
