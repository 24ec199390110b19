// Stand-in for the TikTok Business SDK (com.tiktok:tiktok-business-android-sdk), which no registry
// here serves: an ad service, not rebuilt. It keeps the config it was initialised with and, once
// tracking started, prints each tracked event ("[tiktok] <tt app id> <event> <properties>");
// nothing is sent anywhere.
package com.tiktok;

import android.content.Context;

import com.tiktok.appevents.base.EventName;
import com.tiktok.appevents.base.TTBaseEvent;

public class TikTokBusinessSdk {
    public enum LogLevel { DEBUG }

    private static TTConfig config;
    private static boolean tracking;

    public static class TTConfig {
        private String ttAppId;

        public TTConfig(Context context) {
        }

        public TTConfig setAppId(String appId) {
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }

        public TTConfig openDebugMode() {
            return this;
        }

        public TTConfig setLogLevel(LogLevel level) {
            return this;
        }
    }

    public static void initializeSdk(TTConfig ttConfig) {
        config = ttConfig;
    }

    public static void startTrack() {
        tracking = config != null;
    }

    public static void trackTTEvent(EventName event) {
        track(event.name(), "{}");
    }

    public static void trackTTEvent(TTBaseEvent event) {
        track(event.eventName, event.properties.toString());
    }

    private static void track(String name, String properties) {
        if (tracking) {
            System.out.println("[tiktok] " + config.ttAppId + " " + name + " " + properties);
        }
    }
}
