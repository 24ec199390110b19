/*
 * Sets up the process before any activity starts. onCreate registers lifecycle logging, resolves
 * the push type, reads the config file and initializes the LiLithSDKUtils UI-less SDK with a
 * locale and landscape orientation. It then starts FCM push and registers the PupAuth callback
 * whose bPupAuth flag MainActivity acts on. attachBaseContext installs MultiDex before onCreate
 * runs, and a small sv.txt file is read and replaced through static helpers.
 */
package com.vellavia.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.vellavia.fcmpush.FcmPush;
import com.vellavia.sdk.LiLithSDKUtils;
import com.galnotra.sdk.base.pupauth.PupAuthManager;
import com.galnotra.sdk.base.pupauth.PupAuthNotifyCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Locale;

public class MyApplication extends Application {

	/**
	 * Assigned in onCreate.
	 */
	static MyApplication instance = null;
	/**
	 * Set by the PupAuth ready callback and cleared by MainActivity.CheckPupAuthActivity once it
	 * opens the auth screen.
	 */
	static boolean bPupAuth = false;
	/**
	 * Cached push type; a value of length 0 or 1 counts as unset.
	 */
	private static String pushType = "";
	public MyApplication() {
		super();
	}

	private static String getSaveInfoPath() {
		return AndroidUtils.getSaveOtherPath() + "/sv.txt";
	}

	/**
	 * Returns each line followed by a newline, so a one-line file "a" gives "a\n". A missing file
	 * or a read error gives the empty string.
	 */
	private static String getSaveInfo() {
		File f = new File(getSaveInfoPath());
		try {
			if (f.exists()) {
				StringBuffer sb = new StringBuffer();
				FileReader fr = new FileReader(f);
				BufferedReader br = new BufferedReader(fr);  
				String line = br.readLine();
				while (line != null) {
					sb.append(line);  
					sb.append("\n");  
					line = br.readLine();  
				}  
				br.close();  
				fr.close(); 
				return sb.toString();
			}
		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Replaces the file with val. Returns true only if an old file was deleted first; write errors
	 * are swallowed.
	 */
	public static boolean setSaveInfo(String val) {
		boolean ret = false;
		File f = new File(getSaveInfoPath());
		try {
			if (f.exists()) {
				f.delete();
				ret = true;
			}
			f.createNewFile();
			FileWriter fw = new FileWriter(f);
			fw.write(val);
			fw.close();
		} catch (Exception e) {

		}
		return ret;
	}
	/**
	 * A cached value longer than one character is returned as is. Otherwise the "pushtype"
	 * meta-data is used if it is longer than one character, else "umeng". Example: meta-data "x"
	 * is too short and yields "umeng"; missing meta-data throws, is caught, and also yields
	 * "umeng".
	 */
	private String getPushType() {
		if (pushType.length() > 1) {
			Log.d("MyApplication", "pushType:"+pushType);
			return pushType;
		}
		try {
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			String val = appInfo.metaData.getString("pushtype");
			if (val != null && val.length() > 1) {
				pushType = val;
			}
		} catch (Exception e) {
		}
		if (pushType.length() < 2) {
			pushType = "umeng";
		}
		Log.d("MyApplication", "pushType1:"+pushType);
		return pushType;
    }

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("MyApplication", "onCreate .......");
		instance = this;
		RegisterActivityLifecycleCB();
		// Called only to fill the pushType cache; the returned value is not kept here.
		getPushType();
		AndroidUtils.ReadConfigFile(this);
		Log.d("test", "1");
		LiLithSDKUtils.SDKUILess().init(this);
        Log.d("test", "2");
		// Either TW build flag forces Traditional Chinese; every other build follows the device
		// locale.
		if (LiLithSDKUtils.isTWMycard || LiLithSDKUtils.isTWAppstore) {
			LiLithSDKUtils.SDKUILess().setLocale(Locale.TRADITIONAL_CHINESE);
		} else {
			LiLithSDKUtils.SDKUILess().setLocale(Locale.getDefault());
		}
        // isFcmPush returns true, so FCM starts whatever pushType was resolved above.
        if (MyApplication.isFcmPush()) {
			FcmPush.init(this);
            Log.d("MyApplication", "pushType3:"+pushType);
        }
		Log.d("test", "3");
		LiLithSDKUtils.SDKUILess().setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		Log.d("test", "4");
		// The callback only raises a flag. The auth activity is opened later from
		// MainActivity.onResume, once a user is logged in.
		PupAuthManager.INSTANCE.registerPupAuthCallback(new PupAuthNotifyCallback() {
			@Override
			public void onReadyShow(@Nullable String s) {
				bPupAuth = true;
			}
		});

		try {
			// 开启自动初始化，这会在 app 启动期间内部 FacebookContentProvider 类
			// 被触发时将 FB Sdk 提前初始化
			FacebookSdk.setAutoInitEnabled(true);
		} catch (Exception e) {
			Log.d("test", "FacebookSdk setAutoInitEnabled exception: "+e);
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		LiLithSDKUtils.SDKUILess().unInit();
	}

	private void RegisterActivityLifecycleCB() {
		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				Log.i("ActivityLifecycle", "Activity Created: " + activity.getLocalClassName());
			}

			@Override
			public void onActivityStarted(Activity activity) {
				Log.i("ActivityLifecycle", "Activity Started: " + activity.getLocalClassName());
			}

			@Override
			public void onActivityResumed(Activity activity) {
				Log.i("ActivityLifecycle", "Activity Resumed: " + activity.getLocalClassName());
			}

			@Override
			public void onActivityPaused(Activity activity) {
				Log.i("ActivityLifecycle", "Activity Paused: " + activity.getLocalClassName());
			}

			@Override
			public void onActivityStopped(Activity activity) {
				Log.i("ActivityLifecycle", "Activity Stopped: " + activity.getLocalClassName());
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				Log.i("ActivityLifecycle", "Activity SaveInstanceState: " + activity.getLocalClassName());
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				Log.i("ActivityLifecycle", "Activity Destroyed: " + activity.getLocalClassName());
			}
		});
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate, so secondary dex files can be loaded by the time onCreate reaches
		// the SDK classes.
		MultiDex.install(this);
	}

	/**
	 * Fixed answers: umeng push is reported off and FCM push on.
	 */
	public static boolean isUmengPush() {
        return false;
    }

    public static boolean isFcmPush() {
        return true;
    }

}
