/*
 * Finds the fastest-responding log server and records it as the backup server. checkProxyConnects
 * starts a background thread that loads host:port pairs from a fixed HTTP endpoint, or from a
 * bundled raw resource when that fetch yields no stream. It then times a HEAD request to each pair
 * through HttpUtil and passes the quickest one under 5000 ms to LogConstants.setBackupServer.
 */
package com.galnotra.sdk.logger;

import android.content.Context;
import android.util.Pair;

import com.galnotra.sdk.common.Constant.LogConstants;
import com.galnotra.sdk.common.util.HttpUtil;
import com.galnotra.sdk.common.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LogIPCheckHelper {
    private volatile Pair<String, Integer> mProxyAddress;
    private static final String TAG = "LogIPCheckHelper";

    /**
     * Returns at once because each call starts its own thread. Repeated calls therefore probe in
     * parallel, and each may overwrite the backup server.
     */
    public void checkProxyConnects(final Context context) {
        new Thread() {
            @Override
            public void run() {
                List<Pair<String, Integer>> list = getAndParseIpList(context);
                if (list == null || list.isEmpty())
                    return;
                Pair<String, Integer> pair = null;
                // Only durations strictly below 5000 count. For durations 800, 300 and 6000 the
                // loop keeps the pair that took 300. If none is under 5000, pair stays null and
                // the backup server is left unchanged.
                long minTime = 5000;
                for (int i = 0; i < list.size(); i++) {
                    Pair<String, Integer> addressPair = list.get(i);
                    long duration = HttpUtil.getInstance().headHttpRequestSync(addressPair);
                    if (duration < minTime) {
                        minTime = duration;
                        pair = addressPair;
                    }
                }
                if (pair != null) {
                    LogConstants.setBackupServer(pair.first, pair.second);
                }
            }
        }.start();
    }

    /**
     * Never returns null. Lines with fewer than two colon-separated parts or a non-numeric port
     * are skipped, so the list may be empty. Any text after a second colon is ignored.
     */
    private List<Pair<String, Integer>> getAndParseIpList(Context context) {
        List<Pair<String, Integer>> list = new ArrayList<>();
        InputStream in = null;
        try {
            URL url = new URL("http", "203.0.113.10", 8088, "");
            in = HttpUtil.getServerListFromUrl(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (in == null) {
            in = context.getResources().openRawResource(R.raw.local_log_ips);
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                String[] vals = line.split(":");
                if (vals.length < 2) continue;
                String ip = vals[0];
                try {
                    int port = Integer.parseInt(vals[1]);
                    Pair<String, Integer> pair = new Pair<>(ip, port);
                    list.add(pair);
                } catch (NumberFormatException e) {
                    LogUtils.w(TAG, "warning:", e);
                }
            }
        } catch (IOException e) {
            LogUtils.w(TAG, "warning:", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogUtils.w(TAG, "warning:", e);
                }
            }
        }
        return list;
    }
}
