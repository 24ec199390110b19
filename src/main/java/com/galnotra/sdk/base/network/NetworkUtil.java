package com.galnotra.sdk.base.network;

import java.net.InetAddress;
import java.net.URL;

/**
 * Network helpers for the request logs.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * The address the URL's host resolves to, or null when it can't be resolved.
     */
    public static String queryIPAddress(URL url) {
        if (url == null) {
            return null;
        }
        try {
            return InetAddress.getByName(url.getHost()).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }
}
