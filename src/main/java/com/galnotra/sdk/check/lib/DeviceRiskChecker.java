/*
 * Adds up a device risk score from DeviceHardwareInfo checks, an optional native check and
 * hardware feature checks, and caches the first score it computes. evaluate runs the checks from
 * strongest to weakest and returns early with a fixed score for a positive HPE or cloud-game check
 * (10) or an emulator check (9). Otherwise it builds a running total through the native check and
 * then scoreFeatures. The static block loads the native library once, and libraryLoaded decides
 * whether the native call is made. getInstance hands out a shared object, and check passes the
 * score to a callback.
 */
package com.galnotra.sdk.check.lib;

import android.content.Context;
import android.util.Log;

import com.galnotra.sdk.check.lib.callback.CheckCallback;
import com.galnotra.sdk.check.lib.common.NDKUtil;

public class DeviceRiskChecker {
    public static boolean libraryLoaded;
    public int score = 0;

    static {
        try {
            // Catching Throwable also covers UnsatisfiedLinkError. A missing native library
            // therefore leaves libraryLoaded false instead of failing class initialisation.
            System.loadLibrary("check");
            libraryLoaded = true;
            Log.d("check", "=== so load success ===");
        } catch (Throwable e) {
            libraryLoaded = false;
            Log.d("check", "=== so load failed, skip JNI check === " + e.getMessage());
        }
    }

    public static DeviceRiskChecker instance = null;
    /**
     * Static flag that only setScore sets. Once it is true, evaluate returns score without running
     * any check again.
     */
    public static boolean checked = false;

    public synchronized int evaluate(Context mContext) {
        Log.d("check", "=== start === ");

        // The score is computed once and cached for later calls
        if (checked) {
            return score;
        }

        // A null context returns 0 without calling setScore. A later call with a valid context
        // still runs the checks.
        if (mContext == null) {
            return 0;
        }

        if (DeviceHardwareInfo.hasHpeExperience(mContext) || DeviceHardwareInfo.isCloudGameSwitchOn(mContext)) {
            setScore(10);
            Log.d("check", "=== check success hpe or cloud devices");
            return 10;
        }

        if (DeviceHardwareInfo.isEmulator()) {
            setScore(9);
            Log.d("check", "=== check success ");
            return 9;
        }

        int baseScore = 0;

        // Emulator hardware gives a base of 5, and the native result is added on top. Any total
        // above 5 is final: 5 plus a native result of 2 returns 7 at once, while 5 plus 0 falls
        // through to the feature checks.
        if (DeviceHardwareInfo.isEmulatorHardware()) {
            Log.d("check", "=== hardWare hit 5");
            baseScore = 5;
        }

        try {
            if (libraryLoaded) {
                baseScore += NDKUtil.CK();
            }
            if (baseScore > 5) {
                setScore(baseScore);
                Log.d("check", "=== check success JNI");
                return baseScore;
            }
        } catch (Throwable e) {
            Log.d("check", "=== JNI check failed === " + e.getMessage());
        }

        baseScore = scoreFeatures(mContext, baseScore);

        setScore(baseScore);
        return baseScore;
    }

    // Adds points for missing hardware features; board and DRM checks run only once the score reaches 3
    public final int scoreFeatures(Context mContext, int baseScore) {
        if (mContext == null) {
            return baseScore;
        }

        // A sensor count from 0 to 9 adds a point, and a negative count adds nothing. Example:
        // base 0, 4 sensors gives 1, no flash gives 2, and a baseband result of 1 reaches 3, so
        // the board and DRM checks also run.
        int numberSensor = DeviceHardwareInfo.getSensorCount(mContext);
        if (numberSensor >= 0 && numberSensor < 10) {
            Log.d("check", "=== sensorNumber " + baseScore);
            baseScore++;
        }

        if (!DeviceHardwareInfo.hasCameraFlash(mContext)) {
            Log.d("check", "=== supportCameraFlash " + baseScore);
            baseScore++;
        }

        if (!DeviceHardwareInfo.hasLightSensor(mContext)) {
            baseScore++;
        }
        Log.d("check", "=== hasLightSensor " + baseScore);

        baseScore += DeviceHardwareInfo.getBasebandType(mContext);
        Log.d("check", "=== checkFeaturesByBaseBand " + baseScore);

        if (baseScore >= 3) {
            baseScore += DeviceHardwareInfo.getBoardEmulatorType();
            Log.d("check", "=== checkFeaturesByBoard " + baseScore);

            if (DeviceHardwareInfo.isDrmIdUnavailable()) {
                Log.d("check", "=== getDRMId is null " + baseScore);
                baseScore++;
            }
            Log.d("check", "=== getDRMId " + baseScore);
        }

        return baseScore;
    }

    public void check(final Context pContext, final CheckCallback pCallback) {
        // Runs synchronously on the caller's thread. With a null callback the score is still
        // computed and cached.
        final int checkScore = evaluate(pContext);

        if (pCallback != null) {
            pCallback.checkScore(checkScore);
        }
    }

    /**
     * Double-checked locking creates one shared instance on first use.
     */
    public static final DeviceRiskChecker getInstance() {
        if (instance == null) {
            synchronized (DeviceRiskChecker.class) {
                if (instance == null) {
                    instance = new DeviceRiskChecker();
                }
            }
        }
        return instance;
    }

    public final void setScore(int score) {
        this.score = score;
        checked = true;
    }
}
