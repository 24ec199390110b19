/*
 * Hosts the game as its launch activity. onCreate sets up shared helpers, the download manager,
 * crash reporting and deferred links, then asks LiLithSDKUtils to initialize with
 * sdkInitResultOperation. On success that callback runs initSDK; on one retryable failure code it
 * queues sdkReInitTask on privacyHandler. Privacy consent is held in hasAgreePrivacy and in an
 * agreePrivacy.txt marker file under the current or older save path. ProtocolV3Activity is started
 * with request code 3864, and its result either initializes the SDK or exits the game. onStart and
 * onStop pair the SDK start/stop reports with the deep-link preference listener, while onPause
 * drops tasks that onResume may post again.
 */
package com.vellavia.engine;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.system.Os;
import android.system.OsConstants;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeferredDeeplinkResponseListener;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.vellavia.sdk.LiLithSDKUtils;
import com.vellavia.sdk.SDKInitResultOperation;
import com.galnotra.sdk.base.downloader.DownloadManager;
import com.galnotra.sdk.base.js.LLHJSCommunicationCallback;
import com.galnotra.sdk.base.js.LLHJSCommunicationManager;
import com.galnotra.sdk.base.pupauth.PupAuthManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends MyUnityPlayerActivity {

    /**
     * Assigned in onCreate. The Adjust runnable reads it as its context 3000 ms after InitAdjust
     * is called, so it is null until onCreate has run.
     */
    public static MainActivity instance = null;

    private boolean bTest = false;
    /**
     * Bound to the looper of the thread that constructs the activity, so posted tasks run there.
     * onPause removes every task queued on it.
     */
    private Handler privacyHandler = new Handler();

    /**
     * Set to true only by initSDK. It gates the SDK start and stop reports in onStart and onStop.
     */
    public boolean hasAgreePrivacy = false;
    public boolean delayResume = false;
    /**
     * While this is true, CheckHasAgreePrivacy returns true without looking at the marker files.
     */
    public boolean skipAgreePrivacy = true;
    public boolean isShowPrivacy = false;
    /**
     * Set by reInitLilithSDK and cleared when sdkReInitTask runs. While it is set, each onResume
     * posts the re-init again, so a retry that onPause cancelled is queued again.
     */
    public boolean isInitingSDK = false;
    /**
     * IsInWhiteList matches entries by substring, so an entry ending in a dot, such as a package
     * prefix, covers every activity beneath it.
     */
    private ArrayList<String> activityWhiteList = new ArrayList<>(Arrays.asList(
            "com.vellavia.engine.MainActivity",
            "com.daikeapp.support.activity.",
            "com.google.android.gms",
            "com.galnotra.sdk.special.uiless.webpay.PayWebViewActivity",
            "sh.lilith.lilithforum.activities.LilithForumMainActivity",
            "com.facebook.FacebookActivity",
            "com.facebook.CustomTabActivity",
            "com.facebook.CustomTabMainActivity",
            "com.galnotra.sdk.special.uiless.UILessSwitchOrLinkActivity",
    	    "com.github.dhaval2404.imagepicker.ImagePickerActivity",
    	    "com.yalantis.ucrop2.UCropActivity",
        	"com.google.android.finsky.billing",
        	"com.android.documentsui.DocumentsActivity",
            "com.galnotra.sdk.abroad.activity.PayActivity",
            "com.galnotra.sdk.compliance.ui.VietnamVerifyPhoneActivity",
            "com.galnotra.sdk.compliance.ui.VietnamIdentifyActivity",
            "com.galnotra.sdk.base.activity.SDKFullScreenBrowserActivity",
            "com.android.billingclient.api.ProxyBillingActivity",
            "com.galnotra.sdk.base.web.SDKFullScreenWebActivity",
            "sh.lilith.lilithpsp.activities.LilithPSPMainActivity"
    ));

    /**
     * Passed to LiLithSDKUtils Init both from onCreate and from sdkReInitTask, so retries report
     * through the same success and fail paths.
     */
    private SDKInitResultOperation sdkInitResultOperation  = new SDKInitResultOperation() {

        @Override
        public void success() {
            initSDK();
        }

        @Override
        public void fail(String error_code) {
            // Only this one code triggers a delayed retry. For any other failure code, initSDK
            // does not run and hasAgreePrivacy stays false.
            if ("30990002".equals(error_code)) {
                reInitLilithSDK();
            }
        }
    };

    private ActivityResultLauncher<String> requestPermissionLauncher = null;

	static{
		// Loads the native EngineDll library once, when the class is first initialized and before
		// any instance exists.
		System.loadLibrary("EngineDll");
	}
    /**
     * Defers Adjust setup by 3000 ms on a Handler bound to the calling thread. Any exception
     * inside the runnable is logged and swallowed, so a setup failure does not reach the game.
     */
    void InitAdjust() {
        Log.d("Adjust", "Ready To InitAdjust");
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    Log.d("Adjust", "Start InitAdjust");
                    String adjustEnv = AdjustConfig.ENVIRONMENT_PRODUCTION;
                    String adjustAppToken = AndroidUtils.GetStringFromResource("lilith_sdk_adjust_app_token");
                    // Debug environments switch to the sandbox, which also turns on verbose Adjust
                    // logging below.
                    if (AndroidUtils.IsDebugEnv()) {
                        adjustEnv = AdjustConfig.ENVIRONMENT_SANDBOX;
                    }
                    Log.d("Adjust", "AdjustConfig: " + adjustEnv);
                    Log.d("Adjust", "adjustAppToken: " + adjustAppToken);
                    AdjustConfig config = new AdjustConfig(instance, adjustAppToken, adjustEnv);
                    // Comparing by reference works here because adjustEnv always holds one of the
                    // two constants assigned above.
                    if (adjustEnv == AdjustConfig.ENVIRONMENT_SANDBOX) {
                        config.setLogLevel(LogLevel.VERBOSE);
                    }
                    config.setOnDeferredDeeplinkResponseListener(new OnDeferredDeeplinkResponseListener() {
                        @Override
                        public boolean launchReceivedDeeplink(Uri deeplink) {
                            // Called when a deep link is received. Return true to manually control deep link opening. Return false to proceed with the default action.
                            Log.d("Adjust", "Adjust Deep link URL: " + deeplink);
                            AndroidUtils.OnLaunchDeferredLinkUrlUpdated(deeplink.toString());
                            return false;
                        }
                    });
                    Adjust.initSdk(config);
                }
                catch (Exception e) {
                    Log.d("InitAdjust", "InitAdjust Exception: "+e);
                }
            }
        }, 3000);
    }

    /**
     * Set only when InitGPDeferredLink runs. Otherwise it stays null and onStart and onStop skip
     * listener registration.
     */
    private SharedPreferences preferences;
    private SharedPreferences.OnSharedPreferenceChangeListener deepLinkListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("OverrideActivity", "onCreate called!");
        // Assigned before the helpers below start, so code that reaches this activity through
        // instance or AndroidUtils.gameActivity, such as CheckPupAuthActivity, finds it.
        instance = this;
        AndroidUtils.gameActivity = this;
        AndroidUtils.SetGameName(AndroidUtils.INIT_GAME_NAME);
        AndroidUtils.SetAppPath(AndroidUtils.INIT_APP_PATH_VALUE);
        AndroidUtils.SetDocPath(AndroidUtils.INIT_DOC_PATH_VALUE);
        AndroidUtils.init();
        DealWithScheme();
        TextInput.init();
        LiLithSDKUtils.getInstance().Init(sdkInitResultOperation);
        InitDownloadManager();
		ExtHttpConnection.init();
		AndroidUtils.EventLog("onCreate","","","");
        ConfigureHandler.Init(getResources().getConfiguration());
        MyInputMapProvider.init(this);
        NetDiagnosticTools.Init(this);
        // Bugly starts on devices with pages under 16 KB. On larger pages it starts only if the
        // Bugly_16KB_Flag preference is non-empty.
        if(CanInitBugly()) {
            InitBugly();
        }
        KeyboardHeightPlugin.init(this);

        // The Facebook deferred link and the preferences listener are set up only for the build
        // flagged by isGPAppStore.
        if (LiLithSDKUtils.isGPAppStore) {
            InitGPDeferredLink();
        }
    }

    /**
     * Fetches a Facebook deferred app link once and builds a listener on a preferences file
     * without registering it. onStart registers the listener and onStop unregisters it. Both
     * sources pass the link string to AndroidUtils.OnLaunchDeferredLinkUrlUpdated.
     */
    private void InitGPDeferredLink() {
        try {
            FacebookSdk.fullyInitialize();
            AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    // Process app link data
                    if (appLinkData != null) {
                        Uri targetUri = appLinkData.getTargetUri();
                        Log.d("FBAppLink", "Target Uri: " + targetUri.toString());
                        AndroidUtils.OnLaunchDeferredLinkUrlUpdated(targetUri.toString());
                    } else {
                        Log.d("FBAppLink", "No deferred App Link data found.");
                    }
                }
            });
        } catch (Exception e) {
            Log.d("FacebookSdk", "FacebookSdk DeepLink Exception: " + e);
        }

        preferences = getSharedPreferences("google.analytics.deferred.deeplink.prefs", Context.MODE_PRIVATE);
        deepLinkListener = (sharedPreferences, key) -> {
            Log.d("GP_DEEPLINK_LISTENER", "Deep link changed");
            // Only changes to the deeplink key are forwarded. getString yields null if that key
            // has been removed.
            if ("deeplink".equals(key)) {
                String deeplink = sharedPreferences.getString(key, null);
                AndroidUtils.OnLaunchDeferredLinkUrlUpdated(deeplink);
            }
        };
    }

    /**
     * Example: a 4096-byte page gives 4096 < 16384, so the result is true. With 16384 the result
     * is true only if Bugly_16KB_Flag holds any non-empty string.
     */
    boolean CanInitBugly(){
        long sz = Os.sysconf(OsConstants._SC_PAGESIZE);
        Log.d("MainActivity","PHY pagesize: "+ sz);
        if(sz < 16*1024 || AndroidUtils.GetSharePreference("Bugly_16KB_Flag","").compareTo("") != 0){
            return true;
        }
        return false;
    }

    /**
     * Chooses by the BuglyAppID value in SharedPrefs. An empty value uses the default
     * initCrashReport(context) overload, BUGLY_IGNORE skips crash reporting, and any other string
     * is used as the app ID with debug off. Exceptions are logged and swallowed.
     */
    public void InitBugly() {
        try {
            SharedPreferences sp = getSharedPreferences("SharedPrefs",0);
            String buglyAppID = sp.getString("BuglyAppID","");
            Log.d("MainActivity","PHY buglyAppID: "+ buglyAppID);
            if("".equals(buglyAppID)){
                Log.d("MainActivity","PHY Init BUGLY MainBuglyAPPID");
                CrashReport.initCrashReport(getApplicationContext());
            }else if("BUGLY_IGNORE".equals(buglyAppID)){
                Log.d("MainActivity","PHY Do Not Init BUGLY");
            }else {
                CrashReport.initCrashReport(getApplicationContext(), buglyAppID, false);
            }
        }catch (Exception e){
            Log.d("MainActivity","PHY InitBugly Exception: "+ e.toString());
        }
    }

    /**
     * Reads this activity's meta-data, not the application's, to size download blocks, then
     * initializes the DownloadManager singleton. onDestroy uninits it.
     */
    void InitDownloadManager() {
        ActivityInfo appInfo = null;
        try {
            appInfo = this.getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
        }catch (Exception ex){
            Log.e("MyUnityPlayerActivity", "InitDownloadManager Exception:"+ex);
        }
        int maxBlockSize = 65536;
        if(appInfo != null && appInfo.metaData != null) {
            // The activity's "MaxBlockSize" meta-data overrides the 65536-byte default. If the
            // activity info can't be read or has no meta-data, the default is kept.
            maxBlockSize = appInfo.metaData.getInt("MaxBlockSize", 65536);
        }
        DownloadManager.Config config = new DownloadManager.Config();
        config.maxBlockSize = maxBlockSize;
        DownloadManager.getInstance().init(this,config);
    }

    /**
     * Uses a substring test, so a ComponentName string such as
     * ComponentInfo{com.vellavia.engine/com.vellavia.engine.MainActivity} still matches the bare
     * class entry. A null name returns false.
     */
    boolean IsInWhiteList(String className) {
        if(className == null) {
            return false;
        }
        for (String item : activityWhiteList) {
            if (className.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Skips the add when any existing entry contains actName. Adding a fragment of a listed name
     * is therefore a no-op; otherwise actName is appended.
     */
    public void AddWhiteActivity(String actName){
        for (String item : activityWhiteList) {
            if (item.contains(actName)) {
                return;
            }
        }

        activityWhiteList.add(actName);
    }
    /**
     * Removes only an exactly equal entry. A class that another entry's substring still matches
     * stays allowed.
     */
    public void RemoveWhiteActivity(String actName){
        activityWhiteList.remove(actName);
    }
    @Override
    protected void onStart() {
        super.onStart();

        LocalPushNotify.m_onfront = true;
        
        try {

            // If the task's top activity is not matched by activityWhiteList, MainActivity is
            // relaunched with CLEAR_TOP and SINGLE_TOP, which finishes the activities above it and
            // reuses this instance. Any exception is swallowed, including get(0) on an empty task
            // list.
            ActivityManager activitymanager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTasks = activitymanager.getRunningTasks(1);
            Log.i("MyUnityPlayerActivity", "bbbbbb:");
            if (runningTasks != null) {
                String topActivityName = runningTasks.get(0).topActivity.toString();
                Log.i("MyUnityPlayerActivity", "aaa:" + topActivityName );
                if(IsInWhiteList(topActivityName) == false) {
                    Intent myintent = new Intent(this, MainActivity.class);
                    myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    myintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(myintent);
                }
            }
        }
        catch (Exception e) {
        }

	    // Reports start only after consent. Before that, initSDK sends the first start report
	    // itself.
	    if (hasAgreePrivacy) {
            LiLithSDKUtils.SDKUILess().reportStart(this);
        }
        if (preferences != null) {
            preferences.registerOnSharedPreferenceChangeListener(deepLinkListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalPushNotify.callHide();
        LocalPushNotify.m_onfront = false;
	    if (hasAgreePrivacy) {
            LiLithSDKUtils.SDKUILess().reportStop(this);
        }
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(deepLinkListener);
        }
    }

    @Override
    protected void onDestroy(){
        // The input map provider is torn down before the superclass destroy runs. The remaining
        // cleanup runs after it.
        MyInputMapProvider.destroy(this);
        super.onDestroy();
        LocalPushNotify.m_onfront = false;
        LocalPushNotify.callHide();
        LiLithSDKUtils.SDKUILess().removeSDKObserver(LiLithSDKUtils.getInstance().getSDKObserver());
        DownloadManager.getInstance().uninit();
        deepLinkListener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Stops at the shorter of the two arrays, so a cancelled request with empty arrays sends
        // nothing.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            String permission = permissions[i];
            // Reports only permissions listed in PermissionUtil.REQUEST_CODE_MAP whose mapped code
            // equals requestCode. The result is "0" for denied and "1" for any other grant value.
            Integer code = PermissionUtil.REQUEST_CODE_MAP.get(permission);
            if (code != null) {
                if (requestCode == code) {
                    String result = "0";
                    if (grantResults[i] != PackageManager.PERMISSION_DENIED) {
                        result = "1";
                        Log.i("AMR", "RequestPermissionnnnnnnnnnnnnnnnnnnnnnnnnnnnn granted.");
                    } else {
                        Log.i("AMR", "RequestPermissionnnnnnnnnnnnnnnnnnnnnnnnnnnnn denied.");
                    }
                    final JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("MSG_ID", "Permission_onRequestPermissionResult");
                        jsonObject.put("result",result);
                        jsonObject.put("type",permission);
                        // The JSON is built on the calling thread but sent to Lua on the Unity
                        // thread. A JSON error drops the message silently.
                        AndroidUtils.AddUnityThread(new Runnable() {
                            @Override
                            public void run() {
                                AndroidUtils.sendMessageToLua(jsonObject.toString());
                            }
                        });
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps ConfigureHandler in step with configuration changes that the activity handles
        // itself instead of being recreated.
        ConfigureHandler.RefreshConfiguration(newConfig);
    }
    
    /**
     * Wraps each JS notification string, which may be null, as an OnJSNotify message to Lua.
     * initSDK calls this, so each initSDK call makes a registration.
     */
    public void RegisterJSCommunication(){
        LLHJSCommunicationManager.INSTANCE.registerJSCommunication(new LLHJSCommunicationCallback() {
            @Override
            public void onNotify(@Nullable String p0) {
                Log.d("JSCommunication","PHY onNotify:"+p0);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("MSG_ID","OnJSNotify");
                    jsonObject.put("notify",p0);
                    AndroidUtils.SendJsonToLua(jsonObject);
                }catch (Exception e){
                    Log.e("JSCommunication", "PHY onNotify Exception: " + e.toString());
                }
            }
        });
    }

    /**
     * Runs on SDK init success and after privacy agreement. Setting hasAgreePrivacy lets later
     * onStart and onStop calls report to the SDK, and the first start report is sent here
     * directly.
     */
    public void initSDK() {
        hasAgreePrivacy = true;
        AndroidUtils.getGoogleAdid_nsync();
        LiLithSDKUtils.SDKUILess().reportStart(this);
        RegisterJSCommunication();
    }

    /**
     * Loads ProtocolV3Activity by name and starts it for a result under request code 3864, which
     * onActivityResult routes to initWithPrivacyResult.
     */
    public void startShowPrivacyShow() {
        Class clz = null;
        try {
            clz = Class.forName("com.vellavia.engine.ProtocolV3Activity");
        } catch (ClassNotFoundException e) {
            Log.d("Permission: ",e.getMessage());
        }
        Intent intent = new Intent(this,clz);
        startActivityForResult(intent,3864);
    }

    /**
     * Agreement initializes the SDK, writes the "agree" marker that getSaveInfo checks, and
     * notifies AndroidUtils. Refusal exits the game with code 0.
     */
    public void initWithPrivacyResult(boolean val) {
        if (val) {
            initSDK();
            setSaveInfo("agree");
            AndroidUtils.AgreePrivacy();
        } else {
            AndroidUtils.ExitGame(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 3864:{
                // RESULT_FIRST_USER leaves the privacy state untouched
                if(resultCode == RESULT_FIRST_USER){

                }else{
                    // RESULT_OK counts as agreement. Any other code, including RESULT_CANCELED
                    // from a back press, counts as refusal.
                    initWithPrivacyResult(resultCode == RESULT_OK);
                }
            }
            break;
        }
    }

    private Runnable privacyResumeTask = new Runnable() {
        @Override
        public void run() {
            startShowPrivacyShow();
        }
    };

    /**
     * Clears isInitingSDK before calling Init again, so a further failure can set it anew through
     * reInitLilithSDK.
     */
    private Runnable sdkReInitTask = new Runnable() {
        @Override
        public void run() {
            Log.i("LilithSDKUtils","ReInit SDK task run.");
            isInitingSDK = false;
            LiLithSDKUtils.getInstance().Init(sdkInitResultOperation);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (isInitingSDK) {
            // Example: a retry posted for 1350 ms by reInitLilithSDK and removed by onPause is
            // posted here again to run 350 ms after the resume.
            privacyHandler.postDelayed(sdkReInitTask, 350);
        }
        CheckPupAuthActivity();
    }

    /**
     * Opens the PupAuth activity once per ready signal. MyApplication's callback sets bPupAuth; it
     * is cleared here only when a current user exists, otherwise it stays set for the next resume.
     */
    void CheckPupAuthActivity() {
        if (MyApplication.bPupAuth && LiLithSDKUtils.SDKUILess().queryCurrentUser() != null) {
            MyApplication.bPupAuth = false;
            PupAuthManager.INSTANCE.startPupAuthActivity(AndroidUtils.gameActivity);
        }
    }

    public void ShowCaptchaWebView(String url) {

    }

    public void CloseCaptchaWebView() {

    }

    public void DealCaptchaVerifyResult(boolean result) {

    }

    /**
     * Marks a re-init as pending and retries after 1350 ms. If the activity pauses first, onPause
     * removes the task and onResume posts it again.
     */
    public void reInitLilithSDK(){
        Log.i("LilithSDKUtils","ReInit SDK.");
        isInitingSDK = true;
        privacyHandler.postDelayed(sdkReInitTask, 1350);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes every pending task on privacyHandler, including a queued SDK re-init.
        // isInitingSDK keeps the pending state so onResume can post it again.
        privacyHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Reads only the intent that started this activity. A data URI on it is passed as a string to
     * AndroidUtils.OpenByUrl.
     */
    private void DealWithScheme() {
        Intent intent = this.getIntent();
        Uri url = intent.getData();
        if(url != null){
            AndroidUtils.OpenByUrl(intent.getDataString());
        }
    }

    public static String getLogTag() {
        return "MainActivity";
    }
    
    /**
     * When skipAgreePrivacy is false, consent is whatever the marker files show.
     */
    public boolean CheckHasAgreePrivacy() {
        if (skipAgreePrivacy) {
            return true;
        } else {
            return getSaveInfo();
        }
    }

    /**
     * The same file name under the current and the older save directory; a file at either path
     * counts as consent.
     */
    public static String getSavePrivacyPath(){
        return AndroidUtils.getSaveOtherPath() + "/agreePrivacy.txt";
    }

    public static String getSavePrivacyOldPath(){
        return AndroidUtils.getOldSaveOtherPath() + "/agreePrivacy.txt";
    }
    
    /**
     * Only existence counts; the file's content is never read. The current path is checked before
     * the old one.
     */
    public static boolean getSaveInfo() {
        Log.i(getLogTag(), "getSaveInfo ");
        File f = new File(getSavePrivacyPath());
        File oldf = new File(getSavePrivacyOldPath());
        try {
           if (f.exists()) {
                Log.i(getLogTag(), "getSaveInfo true");
                return true;
            }
            if(oldf.exists()){
                Log.i(getLogTag(),"getOldSaveInfo true");
                return true;
            }
        } catch (Exception e) {

        }
        Log.i(getLogTag(), "getSaveInfo false");
        return false;
    }
    
    /**
     * Deletes the marker at both paths. Returns true if either file existed before deletion was
     * attempted.
     */
    public static boolean deleteSaveInfo() {
        Log.i(getLogTag(), "deleteSaveInfo ");
        File f = new File(getSavePrivacyPath());
        File oldf = new File(getSavePrivacyOldPath());
        boolean result = false;
        try {
            if (f.exists()) {
                Log.i(getLogTag(), "deleteSaveInfo success");
                f.delete();
                result = true;
            }
            if(oldf.exists()){
                Log.i(getLogTag(), "deleteOldSaveInfo success");
                oldf.delete();
                result = true;
            }
        } catch (Exception e) {
            Log.i(getLogTag(), "deleteSaveInfo failed");
        }
        return result;
    }

    /**
     * Writes only to the current path, replacing any existing file. Returns true only when an old
     * file was deleted, so a first write returns false even when it succeeds; I/O errors are
     * swallowed.
     */
    public static boolean setSaveInfo(String val) {
        Log.i(getLogTag(), "setSaveInfo " + val);
        boolean ret = false;
        File f = new File(getSavePrivacyPath());
        try {
            if (f.exists()) {
                f.delete();
                ret = true;
            }
            f.createNewFile();
            FileWriter fw = new FileWriter(f);
            try {
                fw.write(val);
            } finally {
                fw.close();
            }
        } catch (Exception e) {

        }
        return ret;
    }
}
