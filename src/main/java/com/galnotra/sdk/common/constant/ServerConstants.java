package com.galnotra.sdk.common.constant;

import com.galnotra.sdk.base.config.SDKConfig;

import java.net.URI;
import java.util.List;

/**
 * Ports and hosts of the SDK's servers, read from the config (SDKConfig.configParams).
 */
public final class ServerConstants {

    private ServerConstants() {
    }

    /**
     * Port of the SDK server: the one that the entries of sdkHostList name ("https://host:port"),
     * -1 (the scheme's default) when they name none. HttpsEngine keeps the port when it moves to
     * the next host, so the entries of one list share it.
     */
    public static int getPort() {
        List<String> hosts = SDKConfig.INSTANCE.getConfigParams().getSdkHostList();
        return hosts == null || hosts.isEmpty() ? -1 : portOf(hosts.get(0));
    }

    /**
     * Host of the GM server (configParams.mainUrl), without scheme or port.
     */
    public static String getGMHost() {
        try {
            return URI.create(SDKConfig.INSTANCE.getConfigParams().getMainUrl()).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    public static int getGMPort() {
        return portOf(SDKConfig.INSTANCE.getConfigParams().getMainUrl());
    }

    private static int portOf(String url) {
        try {
            return URI.create(url).getPort();
        } catch (Exception e) {
            return -1;
        }
    }
}
