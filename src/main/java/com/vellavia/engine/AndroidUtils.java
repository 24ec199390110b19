package com.vellavia.engine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.galnotra.sdk.CommonResultCallback;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.report.LLHReport;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The engine's bridge to Android: paths, preferences and resources for the game, and messages to Lua
 * (JSON with a MSG_ID) through the native sendMessageToLua. Lua-bound work runs on one "Unity" thread,
 * in the order it was added.
 */
public class AndroidUtils {
    private static final String TAG = "AndroidUtils";

    public static Activity gameActivity;

    /** Filled by ReadConfigFile; MainActivity hands them to SetGameName/SetAppPath/SetDocPath. */
    public static String INIT_GAME_NAME = "";
    public static String INIT_APP_PATH_VALUE = "";
    public static String INIT_DOC_PATH_VALUE = "";

    private static Context appContext;
    private static String gameName = "";
    private static String appPath = "";
    private static String docPath = "";

    private static final ExecutorService unityThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "UnityMain");
        t.setDaemon(true);
        return t;
    });

    public static native void sendMessageToLua(String msg);

    public static void AddUnityThread(Runnable runnable) {
        unityThread.execute(runnable);
    }

    public static void SendJsonToLua(final JSONObject json) {
        final String msg = json.toString();
        AddUnityThread(() -> sendMessageToLua(msg));
    }

    private static void sendToLua(String msgId, String key, String value) {
        JSONObject json = new JSONObject();
        try {
            json.put("MSG_ID", msgId);
            if (key != null) {
                json.put(key, value);
            }
        } catch (Exception e) {
            Log.e(TAG, "sendToLua " + msgId, e);
        }
        SendJsonToLua(json);
    }

    /**
     * The game's name, its installed package (where the engine reads assets) and a writable document
     * folder (external app files when mounted, else internal files).
     */
    public static void ReadConfigFile(Context app) {
        appContext = app.getApplicationContext();
        INIT_GAME_NAME = String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager()));
        INIT_APP_PATH_VALUE = app.getApplicationInfo().sourceDir;
        File doc = app.getExternalFilesDir(null);
        INIT_DOC_PATH_VALUE = (doc != null ? doc : app.getFilesDir()).getAbsolutePath();
    }

    public static void SetGameName(String name) {
        gameName = name;
    }

    public static void SetAppPath(String path) {
        appPath = path;
    }

    public static void SetDocPath(String path) {
        docPath = path;
    }

    public static String GetDocPath() {
        return docPath;
    }

    /** Called once the game activity is set: falls back to its paths when ReadConfigFile did not run. */
    public static void init() {
        if (appContext == null && gameActivity != null) {
            ReadConfigFile(gameActivity);
            SetGameName(INIT_GAME_NAME);
            SetAppPath(INIT_APP_PATH_VALUE);
            SetDocPath(INIT_DOC_PATH_VALUE);
        }
        new File(docPath).mkdirs();
        Log.d(TAG, "init game=" + gameName + " app=" + appPath + " doc=" + docPath);
    }

    private static Context context() {
        return appContext != null ? appContext : gameActivity;
    }

    /** Small save files (privacy agreement, sv.txt): the app's internal files folder. */
    public static String getSaveOtherPath() {
        File dir = new File(context().getFilesDir(), "saveOther");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Where older versions kept them: the external app files folder. */
    public static String getOldSaveOtherPath() {
        File ext = context().getExternalFilesDir(null);
        return new File(ext != null ? ext : context().getFilesDir(), "saveOther").getAbsolutePath();
    }

    /** The "SharedPrefs" file, which also holds BuglyAppID. */
    public static String GetSharePreference(String key, String defValue) {
        SharedPreferences sp = context().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    /** A string resource by name; "" when the app has none. */
    public static String GetStringFromResource(String name) {
        Context ctx = context();
        int id = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
        return id == 0 ? "" : ctx.getString(id);
    }

    public static boolean IsDebugEnv() {
        return (context().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** A game event for the SDK's client log; the three values go as param1..param3. */
    public static void EventLog(String event, String param1, String param2, String param3) {
        Log.i(TAG, "EventLog " + event + " " + param1 + " " + param2 + " " + param3);
        HashMap<String, String> content = new HashMap<>();
        content.put("param1", param1);
        content.put("param2", param2);
        content.put("param3", param3);
        LLHReport.INSTANCE.sendClientLog(event, content);
    }

    /** The link the game was opened with (launch intent data). */
    public static void OpenByUrl(String url) {
        sendToLua("OpenByUrl", "url", url);
    }

    public static void OnLaunchDeferredLinkUrlUpdated(String url) {
        sendToLua("OnLaunchDeferredLinkUrlUpdated", "url", url);
    }

    /** The player agreed to the game's privacy screen. */
    public static void AgreePrivacy() {
        sendToLua("AgreePrivacy", null, null);
    }

    /** Reads the Google ad id off the calling thread and hands it to Lua ("" when unavailable). */
    public static void getGoogleAdid_nsync() {
        DeviceUtils.INSTANCE.getGoogleAdIdAsync(context(), new CommonResultCallback() {
            @Override
            public void onSuccess(String result) {
                sendToLua("GoogleAdid", "adid", result == null ? "" : result);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                sendToLua("GoogleAdid", "adid", "");
            }
        });
    }

    public static void ExitGame(int code) {
        if (gameActivity != null) {
            gameActivity.finishAffinity();
        }
        System.exit(code);
    }
}
