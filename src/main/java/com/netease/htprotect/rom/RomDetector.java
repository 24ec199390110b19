/*
 * Chooses a device-vendor ID provider by matching the upper-cased Build manufacturer, brand and
 * product, plus system properties read through SystemPropertyReader, and returns that provider's
 * result. The checks run in a fixed order and the first match wins, so a device that fits several
 * vendors gets the earlier branch. Most branches require Android 10, Vivo and Xiaomi/MIUI require
 * Android 9, and SkyUI requires S_V2. The Huawei/EMUI branch has no version check. Calls must be
 * made off the main thread.
 */
package com.netease.htprotect.rom;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

public final class RomDetector {
    /**
     * Computed once at class load, so all checks see the same values. The strings are upper-cased,
     * so comparisons use upper-case literals.
     */
    private static final boolean isAndroid10OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    private static final boolean isAndroid9OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    private static final String manufacturer = Build.MANUFACTURER.toUpperCase();
    private static final String brand = Build.BRAND.toUpperCase();
    private static final String product = Build.PRODUCT.toUpperCase();


    // Picks the vendor-specific provider for this device; null when none applies.
    public static String getRomSignature(Context context) {
        // Rejects calls made on the main thread by throwing IllegalArgumentException.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalArgumentException("can not run in main thread");
        }
        if (isAsus() && isAndroid10OrLater) {
            return AsusIdProvider.getId(context);
        }
        // An Honor device whose Huawei provider is unavailable falls through. If its manufacturer
        // or brand is HONOR, it then matches isHuawei and reaches EmuiIdProvider regardless of
        // Android version.
        if (isHonor() && isAndroid10OrLater && HuaweiIdProvider.isAvailable(context)) {
            HuaweiIdProvider.HuaweiIdResult result = HuaweiIdProvider.getResult(context);
            // A null result ends the search with null; no later provider is tried.
            if (result == null) {
                return null;
            }
            return result.id;
        }
        if (isHuawei() || isEmui()) {
            return EmuiIdProvider.getId(context);
        }
        if (isLenovo() && isAndroid10OrLater) {
            return LenovoIdProvider.getId(context);
        }
        if (isMeizu() && isAndroid10OrLater) {
            return MeizuIdProvider.getId(context);
        }
        if (isNubia() && isAndroid10OrLater) {
            return NubiaIdProvider.getId(context);
        }
        if (isOppo() && isAndroid10OrLater) {
            return OppoIdProvider.getId(context);
        }
        if (isSamsung() && isAndroid10OrLater) {
            return SamsungIdProvider.getId(context);
        }
        if (isVivo() && isAndroid9OrLater) {
            return VivoIdProvider.getId(context);
        }
        if ((isXiaomi() || isMiui()) && isAndroid9OrLater) {
            return MiuiIdProvider.getId(context);
        }
        if (isZte() && isAndroid10OrLater) {
            String id = ZteIdProvider.getId(context);
            // A ZTE ID shorter than 32 characters is not used. For example, a 16-character ID
            // sends the call to ZteFallbackProvider.
            if (id != null && id.length() >= 32) {
                return id;
            }
            return ZteFallbackProvider.getId(context);
        }
        if (("FERRMEOS".equals(manufacturer) || isFreeme()) && isAndroid10OrLater) {
            return FreemeIdProvider.getId(context);
        }
        if (isSmartisan() && isAndroid10OrLater) {
            return SmartisanIdProvider.getId(context);
        }
        if (isEebbk() && isAndroid10OrLater) {
            return EebbkIdProvider.getId(context);
        }
        if ("COOLPAD".equals(manufacturer) && isAndroid10OrLater) {
            return CoolpadIdProvider.getId(context);
        }
        if ("PRIZE".equals(manufacturer) && isAndroid10OrLater) {
            return PrizeIdProvider.getId(context);
        }
        // S_V2 is API level 32, so SkyUI devices below it return null here.
        if (isSkyui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
            return SkyuiIdProvider.getId(context);
        }
        // Null means no branch matched, though a matched provider may also return null.
        return null;
    }

    private static boolean isZte() {
        return isManufacturerOrBrand("ZTE");
    }

    /**
     * The check is an exact match against the upper-cased manufacturer or brand, so the arguments
     * must be upper case. An empty argument never matches.
     */
    private static boolean isManufacturerOrBrand(String str) {
        if (str.isEmpty()) {
            return false;
        }
        return str.equals(manufacturer) || str.equals(brand);
    }

    private static boolean isSamsung() {
        return isManufacturerOrBrand("SAMSUNG");
    }

    private static boolean isMeizu() {
        // Also matches any device whose display build string contains FLYME, whatever its
        // manufacturer.
        return isManufacturerOrBrand("MEIZU") || Build.DISPLAY.toUpperCase().contains("FLYME");
    }

    private static boolean isNubia() {
        return isManufacturerOrBrand("NUBIA");
    }

    private static boolean isAsus() {
        return isManufacturerOrBrand("ASUS");
    }

    private static boolean isSmartisan() {
        return isManufacturerOrBrand("SMARTISAN") || isManufacturerOrBrand("DELTAINNO");
    }

    private static boolean isHuawei() {
        // Includes HONOR, so Honor devices that skip the earlier Honor branch land here.
        return isManufacturerOrBrand("HUAWEI") || isManufacturerOrBrand("HONOR");
    }

    private static boolean isHonor() {
        // True for the HONOR name or whenever the magic version property is non-empty.
        return isManufacturerOrBrand("HONOR") || !TextUtils.isEmpty(SystemPropertyReader.get("ro.build.version.magic", ""));
    }

    private static boolean isLenovo() {
        return isManufacturerOrBrand("LENOVO") || isManufacturerOrBrand("MOTOLORA") || isManufacturerOrBrand("ZUK");
    }

    private static boolean isEmui() {
        return !TextUtils.isEmpty(SystemPropertyReader.get("ro.build.version.emui", ""));
    }

    private static boolean isOppo() {
        // Matches on the manufacturer, the product prefix or the opporom property, but not the
        // brand.
        return manufacturer.equals("OPPO") || manufacturer.equals("ONEPLUS")
                || manufacturer.equals("REALME") || product.startsWith("ONEPLUS")
                || !TextUtils.isEmpty(SystemPropertyReader.get("ro.build.version.opporom", ""));
    }

    private static boolean isXiaomi() {
        // Matches the manufacturer, except for MEITU, which is matched on the brand.
        return manufacturer.equals("XIAOMI")
                || manufacturer.equals("BLACKSHARK") || manufacturer.equals("REDMI")
                || brand.equals("MEITU");
    }

    private static boolean isSkyui() {
        return !TextUtils.isEmpty(SystemPropertyReader.get("ro.build.skyui_version", "")) || manufacturer.equals("NIO");
    }

    private static boolean isEebbk() {
        return isManufacturerOrBrand("EEBBK");
    }

    private static boolean isMiui() {
        return !TextUtils.isEmpty(SystemPropertyReader.get("ro.miui.ui.version.name", ""));
    }

    private static boolean isFreeme() {
        // The property defaults to "unknown", so the result is true only when the label equals
        // FREEMEOS, ignoring case.
        String label = SystemPropertyReader.get("ro.build.freeme.label", "unknown");
        return !TextUtils.isEmpty(label) && "FREEMEOS".equalsIgnoreCase(label);
    }

    private static boolean isVivo() {
        // Matches the VIVO name or a non-empty vivo OS version property.
        return isManufacturerOrBrand("VIVO") || !TextUtils.isEmpty(SystemPropertyReader.get("ro.vivo.os.version", ""));
    }

}
