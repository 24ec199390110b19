/*
 * Measures how long each configured host takes to connect, using native probes on background
 * threads, and keeps the quickest one so getEnvUrl can build its endpoint from it. Each probe task
 * logs its timing into a bounded list and offers any successful time to updateFastestHost. One
 * lock guards both the log list and the fastest-host pair, because probe tasks and getters run on
 * different threads.
 */
package sh.lilith.lilithchat.jni;

import android.net.Uri;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import sh.lilith.lilithchat.base.log.AppLogger;
import sh.lilith.lilithchat.common.thread.BackgroundExecutor;
import sh.lilith.lilithchat.sdk.SdkConfig;
import sh.lilith.lilithchat.service.network.NetworkStateMonitor;

public class NetworkCheckManager {
    public static final NetworkCheckManager INSTANCE = new NetworkCheckManager();

    private NetworkCheckManager() {
        new ArrayList<>();
        new ArrayList<>();
        logs = new ArrayList<>();
    }

    public static NetworkCheckManager getInstance() {
        return INSTANCE;
    }

    private final Lock lock = new ReentrantLock();
    private List<String> logs;
    private Pair<String, Long> fastestHost;

    public static native long testConnection(String host, String port);

    public static native long testConnectionNoLoop(String host, String port, int networkType);

    public static native long testImServerAccessible(String host, String port, int networkType);

    /**
     * Does nothing while the device reports no network. A probe time of -1 counts as failure: it
     * is logged but never offered as a fastest-host candidate.
     */
    public void checkHosts() {
        boolean isNetworkAvailable = NetworkStateMonitor.isNetworkAvailable(LilithChatInternal.getContext());
        if (!isNetworkAvailable) return;

        for (String h : SdkConfig.hosts) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final Uri uri = Uri.parse("https://" + h);
                    // Uri.getPort() is -1 unless the host entry carries an explicit port, so an
                    // entry ending in ":8443" passes "8443" while a bare host passes the scheme
                    // text "https" in the port argument.
                    final long time = testConnection(uri.getHost(), uri.getPort() != -1 ? String.valueOf(uri.getPort()) : uri.getScheme());
                    final String log = String.format(Locale.getDefault(),"checkIMConfig host = %s, time = %d", h, time);
                    AppLogger.debug(log);
                    addLog(log);

                    if (time != -1) {
                        final Pair<String, Long> p = new Pair<>(h, time);
                        updateFastestHost(p);
                    }
                }
            });
        }
    }

    public String getEnvUrl() {
        lock.lock();
        try {
            return "https://" + (fastestHost != null ? fastestHost.first : SdkConfig.hosts.get(0)) + "/api/im/env";
        } finally {
            lock.unlock();
        }
    }

    public List<String> getLogs() {
        lock.lock();
        try {
            return new ArrayList<>(logs);
        } finally {
            lock.unlock();
        }
    }

    public void addLog(String log) {
        lock.lock();
        try {
            // Checked before the add, so the list settles at 201 entries: at 201 the oldest is
            // dropped and the new one brings it back to 201.
            if (logs.size() > 200) logs.remove(0);
            logs.add(log);
        } finally {
            lock.unlock();
        }
    }

    public void updateFastestHost(Pair<String, Long> p) {
        if (p == null) return;

        lock.lock();
        try {
            // Only a strictly lower time replaces the current pick, so on a tie the host that
            // reported first is kept.
            if (fastestHost == null) {
                fastestHost = p;
            } else if (p.second < fastestHost.second) {
                fastestHost = p;
            }
        } finally {
            lock.unlock();
        }
    }
}
