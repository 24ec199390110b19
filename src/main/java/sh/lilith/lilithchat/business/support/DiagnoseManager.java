/*
 * Runs one network diagnosis at a time on a background executor. startDiagnose builds the target
 * list from the config. The task then probes each target in turn with NetworkCheckManager, logs
 * and collects a line per probe, posts progress over the event bus, and reports the collected
 * lines at the end. stopDiagnose only clears the running flag, which the task checks between
 * probes; a fresh object per run marks which task is current.
 */
package sh.lilith.lilithchat.business.support;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sh.lilith.lilithchat.common.thread.BackgroundExecutor;
import sh.lilith.lilithchat.core.event.ChatEvent;
import sh.lilith.lilithchat.core.event.EventBus;
import sh.lilith.lilithchat.jni.NetworkCheckManager;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;
import sh.lilith.lilithchat.sdk.SdkConfig;
import sh.lilith.lilithchat.service.report.LogReporter;

/**
 * The network diagnosis the player starts from the chat: each config host and the IM server is probed
 * (a timed connect), the UI is told the progress ({"progress": 0-100}), and the findings are reported
 * to the chat server ("llc_log_type_diagnose"). Stopping ends it before the next probe.
 */
public class DiagnoseManager {
    private static final DiagnoseManager INSTANCE = new DiagnoseManager();
    private volatile boolean running;
    /**
     * Token of the newest run. A task whose token is no longer current stops, skips its report and
     * leaves running alone, so a stop followed by a new start cannot have the old task end the new
     * one.
     */
    private volatile Object currentRun;

    public static DiagnoseManager getInstance() {
        return INSTANCE;
    }

    public synchronized void startDiagnose() {
        if (running) {
            return;
        }
        running = true;
        final Object run = new Object();
        currentRun = run;
        final List<String> targets = new ArrayList<>();
        for (String host : SdkConfig.hosts) {
            targets.add("https://" + host);
        }
        if (!TextUtils.isEmpty(SdkConfig.getInstance().getImHost())) {
            targets.add("tcp://" + SdkConfig.getInstance().getImHost() + ":" + SdkConfig.getInstance().getImPort());
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder findings = new StringBuilder();
                for (int i = 0; i < targets.size() && running && currentRun == run; i++) {
                    Uri uri = Uri.parse(targets.get(i));
                    long time = NetworkCheckManager.testConnection(uri.getHost(),
                            uri.getPort() != -1 ? String.valueOf(uri.getPort()) : uri.getScheme());
                    String line = String.format(Locale.ROOT, "diagnose %s, time = %d", targets.get(i), time);
                    NetworkCheckManager.getInstance().addLog(line);
                    findings.append(line).append('\n');
                    if (currentRun == run) {
                        // Integer percent of targets done: with three targets it posts 33, 66 and
                        // 100.
                        progress((i + 1) * 100 / targets.size());
                    }
                }
                // A stopped or superseded run reports nothing; with no targets the loop is skipped
                // and an empty report is sent.
                if (running && currentRun == run) {
                    LogReporter.report(findings.toString(), "llc_log_type_diagnose");
                }
                synchronized (DiagnoseManager.this) {
                    if (currentRun == run) {
                        running = false;
                    }
                }
            }
        });
    }

    public void stopDiagnose() {
        running = false;
    }

    private static void progress(int percent) {
        WritableMap map = RNBridgeUtils.createMap();
        map.putInt("progress", percent);
        EventBus.getInstance().post(ChatEvent.EventType.DIAGNOSE_UPLOAD_PROGRESS_CHANGED, map);
    }
}
