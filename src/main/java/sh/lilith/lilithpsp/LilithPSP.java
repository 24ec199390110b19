/*
 * Static entry point that keeps runtime settings and user session data in the shared Config object
 * and opens or closes the module's screens. init decides the isGlobal and isFarLight flags, stores
 * the application context and registers, once only, a receiver that opens the page in a locale
 * carried by an app-private broadcast. login copies credentials and locale into Config, records
 * the open id, writes a version value to prefs and broadcasts a login action within this package.
 * login and both helpers read the application context that init stores.
 */
package sh.lilith.lilithpsp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.LLog;

import org.json.JSONObject;

import sh.lilith.lilithpsp.common.Config;
import sh.lilith.lilithpsp.common.LilithPSPInternal;
import sh.lilith.lilithpsp.common.LocaleHelper;
import sh.lilith.lilithpsp.service.ParkService;
import sh.lilith.lilithpsp.utils.Utils;

/**
 * Public interface.
 */
public class LilithPSP {
    private static final String TAG = "LilithPSP";

    /**
     * Read and set only inside the synchronized method, so repeated init calls refresh the flags
     * without adding a second receiver.
     */
    private static boolean receiverRegistered = false;
    /**
     * init runtime flags and register the show receiver once
     */
    public static void init(Context context, boolean isGlobal) {
        // A true argument always wins; false falls back to the app config value, with false as its
        // default.
        if (!isGlobal) {
            isGlobal = Utils.getConfigValue(context.getApplicationContext(), "lilith_sdk_is_psp_global", isGlobal);
        }

        boolean isFarLight;
        // In config-driven mode, PspParkConfig decides the far-light flag and the app config value
        // is not read.
        if (PspParkConfig.isConfigDriven()) {
            isFarLight = PspParkConfig.isFarlight();
        } else {
            isFarLight = Utils.getConfigValue(context.getApplicationContext(), "lilith_sdk_is_psp_far_light", false);
        }
        initRuntimeFlagsAndReceiver(context, isGlobal, isFarLight);
        LLog.d(TAG, "init: mode=" + PspParkConfig.getMode()
                + " config_source=" + PspParkConfig.getConfigSource()
                + " runtime_init_done=true"
                + " isGlobal=" + isGlobal
                + " isFarLight=" + isFarLight
                + " psp_debug=" + Config.getInstance().pspIsDebug
                + " park_server_region=" + PspParkConfig.getParkServerRegion());
    }

    private static synchronized void initRuntimeFlagsAndReceiver(Context context, boolean isGlobal, boolean isFarLight) {
        Config.getInstance().isGlobal = isGlobal;
        Config.getInstance().isFarLight = isFarLight;

        // Set before the early return, so every init call refreshes the context that login and the
        // helpers use.
        LilithPSPInternal.getInstance().setApplicationContext(context);
        if (receiverRegistered) {
            return;
        }

        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only type 1000 opens the page; intents missing the extra get -1 and are ignored.
                int type = intent.getIntExtra("type", -1);
                String local = intent.getStringExtra("local");
                if (type == 1000) {
                    LilithPSP.show(local);
                }
            }
        };
        String action = context.getPackageName() + ".lilithpsp.action";
        // The registerReceiver overload that takes flags exists only from Android O, so older
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(br, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(br, new IntentFilter(action));
        }
        receiverRegistered = true;
    }

    public static void setParkSDKDebug(boolean debug) {
        Config.getInstance().lilithSDKIsDebug = debug;
    }

    public static void setLocal(String local) {
        Config.getInstance().locale = local;
    }

    public static void setParkServiceInstance(ParkService service){
        Config.getInstance().parkService = service;
    }

    /**
     * user login
     */
    public static void login(String lilithAppId, String openId, String openKey, long userId, String local, String pspAppId, String serverId, String plateName) {
        Config.getInstance().appId = lilithAppId;
        Config.getInstance().appUid = openId;
        Config.getInstance().appToken = openKey;
        Config.getInstance().roleId = String.valueOf(userId);
        Config.getInstance().locale = local;

        // Config gets the value PspParkConfig returns after the update, which need not be the
        // argument passed in.
        PspParkConfig.updatePspAppId(pspAppId);
        Config.getInstance().pspAppId = PspParkConfig.getPspAppId();
        Config.getInstance().extInfo = plateName;
        LilithPSPInternal.getInstance().setLanguage();

        LocaleHelper.localSaveLilithOpenId(LilithPSPInternal.getInstance().getAppContext(), openId);

        try {
            // plateName is kept raw in extInfo and, if not empty, parsed as JSON. Invalid JSON or
            // a missing "plat_name" throws, is caught, and leaves platName as it was.
            if (!TextUtils.isEmpty(plateName)) {
                JSONObject json = new JSONObject(plateName);
                Config.getInstance().platName = json.getString("plat_name");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        saveSharedPreference();
        sendBroadcast();

    }

    public static void startRedPointTimer() {
        LilithPSPInternal.getInstance().startRedPointTimer();
    }

    /**
     * show page with extra info
     */
    public static void showPageWithExtInfo(String extInfo) {
        Config.getInstance().extInfo = extInfo;
        LilithPSPInternal.getInstance().startMainActivity();
    }

    /**
     * show page
     */
    public static void show() {
        LilithPSPInternal.getInstance().startMainActivity();
    }

    /**
     * show page in the given locale, also used by the broadcast receiver
     */
    public static void show(String local) {
        // Null or empty falls back to "en-US" before the language is applied.
        if (TextUtils.isEmpty(local)) {
            local = "en-US";
        }
        Config.getInstance().locale = local;
        LilithPSPInternal.getInstance().setLanguage();

        LilithPSPInternal.getInstance().startMainActivity();
    }

    /**
     * hide page and all activity
     */
    public static void hide() {
        LilithPSPInternal.getInstance().finishAllActivities();
    }

    /**
     * debug
     */
    public static void setDebug(int debug) {
        LLog.i(TAG, "setDebug " + debug);
        // Only the value 1 turns debug on; any other value turns it off, and either way it is
        // marked as set by hand.
        Config.getInstance().pspIsDebug = debug == 1;
        PspParkConfig.pspDebugManuallySet = true;
    }

    /**
     * call back
     */
    public static void setCallback(LLFPSPCallback callback) {
        LilithPSPInternal.getInstance().setCallback(callback);
    }

    private static void saveSharedPreference() {
        Context context = LilithPSPInternal.getInstance().getAppContext();
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + ".lilithpsp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Writes a fixed value each time login runs, replacing any earlier one.
        editor.putInt("version", 1003006);
        editor.apply();
    }

    private static void sendBroadcast() {
        Context context = LilithPSPInternal.getInstance().getAppContext();
        String action = context.getPackageName() + ".lilithpsp.login";
        Intent intent = new Intent(action);
        // The package restriction keeps the login broadcast inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
