package sh.lilith.lilithchat.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import sh.lilith.lilithchat.base.log.AppLogger;
import sh.lilith.lilithchat.base.task.BackgroundTaskRunner;
import sh.lilith.lilithchat.jni.NetworkCheckManager;

/**
 * Brings the chat up in a server environment. prepare loads the environment's config (the IM server, the
 * biz hosts, the protocol) from the config hosts' /api/im/env once per environment (again after a failed load), on the chat's
 * background thread, before the tasks given to execute run there in order. Deferred tasks wait for the
 * IM login (onLoggedIn).
 */
public class SdkInitializer {
    private static String preparedEnvId;
    private static boolean loggedIn;
    private static final List<Runnable> deferred = new ArrayList<>();

    /** False when the environment is already prepared (nothing to load again). */
    public static synchronized boolean prepare(final String serverEnvId) {
        if (serverEnvId.equals(preparedEnvId)) {
            return false;
        }
        preparedEnvId = serverEnvId;
        BackgroundTaskRunner.post(new Runnable() {
            @Override
            public void run() {
                loadEnvironment(serverEnvId);
            }
        });
        return true;
    }

    public static void execute(Runnable task) {
        BackgroundTaskRunner.post(task);
    }

    public static synchronized void executeDeferred(Runnable task) {
        if (loggedIn) {
            BackgroundTaskRunner.post(task);
        } else {
            deferred.add(task);
        }
    }

    public static synchronized void onLoggedIn() {
        loggedIn = true;
        for (Runnable task : deferred) {
            BackgroundTaskRunner.post(task);
        }
        deferred.clear();
    }

    private static void loadEnvironment(String serverEnvId) {
        if (SdkConfig.hosts.isEmpty()) {
            AppLogger.error("no config host for the server environment %s", serverEnvId);
            clearPrepared(serverEnvId);
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("server_env_id", serverEnvId);
            params.put("locale", SdkConfig.getInstance().getLocale());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SDKConfigLoader.ServerEnvConfig config = SDKConfigLoader.loadConfig(NetworkCheckManager.getInstance().getEnvUrl(), params);
        if (config == null || config.imConfigs == null || config.imConfigs.isEmpty()) {
            AppLogger.error("no IM config for the server environment %s", serverEnvId);
            clearPrepared(serverEnvId);
            return;
        }
        SdkConfig.getInstance().setEnvironment(config);
    }

    private static synchronized void clearPrepared(String serverEnvId) {
        if (serverEnvId.equals(preparedEnvId)) {
            preparedEnvId = null;
        }
    }
}
