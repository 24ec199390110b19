/*
 * Collects static helpers used across the app: density conversion, string checks, package, process
 * and orientation queries, media and file metadata reads, resource and manifest config lookups,
 * and assembly of a web page URL from Config values. The class keeps two mutable static fields:
 * the cached screen density and the last Snackbar made by makeSnackbar. createParams builds the
 * URL and appends the result of createExtInfoString. createExtInfoString runs deleteCommonParams
 * and then jsonToUrlParms over the ext info. createParams then passes the whole string to
 * encodeGetUrlParams, which encodes each key and value through urlEncode. getOsType and
 * getOsVersion both call isHarmonyOS, and the version branch reads a system property through
 * getProp.
 */
package sh.lilith.lilithpsp.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;
import com.galnotra.sdk.base.config.SDKConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithpsp.common.CheckListener;
import sh.lilith.lilithpsp.common.Config;
import sh.lilith.lilithpsp.common.ImageUploadManager;
import sh.lilith.lilithpsp.common.LocaleHelper;
import sh.lilith.lilithpsp.common.MD5Helper;
import sh.lilith.lilithpsp.common.Size;
import sh.lilith.lilithpsp.common.info.Info;

public class Utils {
    /**
     * Cached display density; -1 marks it as not yet read, and getScreenDensity fills it on first
     * use.
     */
    private static float mDensity = -1;
    /**
     * Matches the "dimens=WIDTHxHEIGHT" form used for urls starting with "/"; group 1 is width and
     * group 2 height.
     */
    private static final Pattern sPatternDimens1 = Pattern.compile("dimens=([0-9]{1,})x([0-9]{1,})");
    /**
     * Matches "_WIDTHxHEIGHT." just before an extension, e.g. "_640x480." in "pic_640x480.jpg".
     */
    private static final Pattern sPatternDimens2 = Pattern.compile("_([0-9]{1,})x([0-9]{1,})\\.");
    private static final String SALT_DIGEST = "DIGEST_SALT_PLACEHOLDER";
    private static final int ONE_KILOBYTE = 1024;
    private static final int ONE_MEGABYTE = 1024 * ONE_KILOBYTE;
    /**
     * Equals 1073741824, which still fits in an int; formatSizeInByte compares it with a long size
     * after widening.
     */
    private static final int ONE_GIGABYTE = 1024 * ONE_MEGABYTE;
    /**
     * Always prints exactly one decimal digit, e.g. 1.5 as "1.5" and 2 as "2.0"; one instance is
     * shared by every formatSizeInByte call.
     */
    public static final DecimalFormat ONE_DECIMAL_POINT_DF = new DecimalFormat("0.0");
    /**
     * A match needs '<', any one character, at least one non-'>' character and then '>', so tags
     * with two or more characters inside, such as "<br>" or "</p>", are removed.
     */
    private static final Pattern sReplaceHtmlTagsPattern = Pattern.compile("<.[^>]+>");
    /**
     * Anchored at the start: http, https or ftp, then "://", a host label of letters, digits, '-'
     * or '_', a dot, letters or digits, then at least one more character of any kind.
     */
    public static final String PATTERN_URL_STRING = "^((http(s)?|ftp):\\/\\/[a-zA-Z0-9\\-_]+\\.[a-zA-Z0-9]+(.)+)+";
    public static final Pattern PATTERN_URL = Pattern.compile(PATTERN_URL_STRING);
    public static final int CHAT_PAGE_MAX_IMAGE_SIDE = 120;

    /**
     * Multiplies by density and adds 0.5 before truncating, which rounds positive results to the
     * nearest int; e.g. 10.3 dp at density 2.0 gives 20.6 + 0.5 = 21.1, so 21.
     */
    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * getScreenDensity(context) + 0.5f);
    }

    /**
     * Inverse of dp2px with the same +0.5 rounding; e.g. 45 px at density 2.0 gives 22.5 + 0.5 =
     * 23.
     */
    public static int px2dp(Context context, float pxValue) {
        return (int) (pxValue / getScreenDensity(context) + 0.5f);
    }

    /**
     * Reads density from the given context only while mDensity is -1; after that every call
     * returns the cached value, whichever context is passed.
     */
    public static float getScreenDensity(Context context) {
        if (mDensity == -1) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            mDensity = displayMetrics.density;
        }
        return mDensity;
    }

    /**
     * 检测是否全是空白字符
     */
    public static boolean stringContainsOnlySpaces(String str) {
        // Null or empty input does not count as blank and returns false.
        if (str == null || str.length() == 0) {
            return false;
        }

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Only ASCII space, the full-width space U+3000, '\n' and '\r' count as blank; a tab
            // or any other character makes the result false.
            if (c != ' ' && c != '　' && c != '\n' && c != '\r') {
                return false;
            }
        }

        return true;
    }

    /**
     * Strings starting with "/" are searched for "dimens=WxH", all others for "_WxH."; e.g.
     * "/p?dimens=300x200" gives 300x200 and "a_640x480.jpg" gives 640x480. No match gives Size(0,
     * 0), and digits too large for an int make Integer.parseInt throw.
     */
    public static Size parseImageSizeFromUrl(String url) {
        Matcher matcher;
        // Old image urls do not contain image sizes
        if (url.startsWith("/")) {
            matcher = sPatternDimens1.matcher(url);
        } else {
            matcher = sPatternDimens2.matcher(url);
        }
        // find stops at the first match, so only the first size is used when several appear.
        if (matcher.find()) {
            return new Size(Integer.parseInt(matcher.group(1)),
                    Integer.parseInt(matcher.group(2)));
        }
        return new Size(0, 0);
    }

    /**
     * Scales src in place so its longer side equals maxSideLength, keeping the ratio, and returns
     * the same object; small sizes are enlarged as well as big ones shrunk.
     */
    public static Size scaleSize(Size src, int maxSideLength) {
        // bad params
        if (maxSideLength == 0 || src.width == 0 || src.height == 0) {
            return src;
        }

        // The rate comes from the longer side, and a square uses height. E.g. 400x200 with max 120
        // gives rate 0.3, so 120x60. Results are truncated, so 100x30 with max 120 gives rate 1.2
        // and 120x36.
        float rate = (src.width > src.height) ? maxSideLength / (float) src.width
                : maxSideLength / (float) src.height;
        src.width = (int) (src.width * rate);
        src.height = (int) (src.height * rate);
        return src;
    }

    /**
     * 检测字符串是否只包含英文与数字
     */
    public static boolean stringContainsOnlyLetterAndNumeric(String str) {
        // Because matches requires the whole string to fit, "*" here acts like "+" once empty
        // input is rejected above; e.g. "abc123" is true and "abc 123" false.
        if (str == null || str.length() == 0) {
            return false;
        }
        String regex = "^[a-zA-Z0-9]*";
        return str.matches(regex);
    }

    /**
     * 检测字符串是否以字母开头，且由4到20位英文与数字组成
     */
    public static boolean stringCanBeYyid(String str) {
        // One leading letter plus 3 to 19 letters or digits; e.g. "a123" passes, while "1abc" and
        // "abc" fail.
        if (str == null || str.length() == 0) {
            return false;
        }
        String regex = "^[a-zA-Z][a-zA-Z0-9]{3,19}$";
        return str.matches(regex);
    }

    /**
     * True when at least one activity can handle the intent; the query result is used without a
     * null check.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        return list.size() > 0;
    }

    /**
     * Picks the largest unit the size reaches and prints one decimal; e.g. 1536 gives "1.5K",
     * 1048576 gives "1.0M", 1023 gives "1023B". Negative sizes fall through to the byte branch.
     */
    public static String formatSizeInByte(long size) {
        String sizeString;
        if (size >= ONE_GIGABYTE) {
            sizeString = ONE_DECIMAL_POINT_DF.format((double) size / ONE_GIGABYTE) + "G";
        } else if (size >= ONE_MEGABYTE) {
            sizeString = ONE_DECIMAL_POINT_DF.format((double) size / ONE_MEGABYTE) + "M";
        } else if (size >= ONE_KILOBYTE) {
            sizeString = ONE_DECIMAL_POINT_DF.format((double) size / ONE_KILOBYTE) + "K";
        } else {
            sizeString = size + "B";
        }
        return sizeString;
    }

    /**
     * Form-style UTF-8 encoding, so a space becomes "+"; if the charset were unsupported, the
     * input is returned unchanged.
     */
    public static String urlEncode(String str) {
        try {
            return URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * Reverses urlEncode, turning "+" into a space; a malformed percent sequence raises
     * IllegalArgumentException, which this method does not catch.
     */
    public static String urlDecode(String str) {
        try {
            return URLDecoder.decode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * Deletes each match of sReplaceHtmlTagsPattern and keeps the text between tags, e.g. "a<br>b"
     * becomes "ab".
     */
    public static String removeHtmlTags(String originalString) {
        return sReplaceHtmlTagsPattern.matcher(originalString).replaceAll("");
    }

    /**
     * Returns this app's versionName, or null if any exception is thrown while reading it.
     */
    public static String getVersionName(Context context) {
        String value = null;
        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            value = packageInfo.versionName;
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Returns this app's versionCode, or 0 on any exception, so 0 also means the lookup failed.
     */
    public static int getVersionCode(Context context) {
        int value = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            value = packageInfo.versionCode;
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Falls back to defaultValue when parsing fails, including null input, for which
     * Integer.parseInt also throws NumberFormatException.
     */
    public static int parseIntQuietly(String intString, int defaultValue) {
        int result = defaultValue;
        try {
            result = Integer.parseInt(intString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Resolves the launcher activities of pkg and starts the first one in a new task. For an
     * uninstalled package it only logs the exception, and it starts nothing when the app has no
     * launcher activity.
     */
    public static void openApp(Context context, String pkg) {
        PackageInfo pi;
        try {
            pi = context.getPackageManager().getPackageInfo(pkg, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(
                    resolveIntent, 0);
            if (apps == null || apps.size() == 0) {
                return;
            }
            // Only the first resolved launcher activity is started, even if the package declares
            // several.
            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                String className = ri.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a non-Activity context, which
                // Android otherwise rejects.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cn = new ComponentName(ri.activityInfo.packageName, className);
                intent.setComponent(cn);
                context.startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null instead of throwing when the package is not installed; other exceptions still
     * propagate.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return packageInfo;
    }

    /**
     * True exactly when getPackageInfo finds the package.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /**
     * Compares className with the exact class name of each running service; any exception during
     * the query gives false.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // getRunningServices is capped at 100 entries, so a service beyond that cap is not
            // found.
            List<ActivityManager.RunningServiceInfo> servicesList = activityManager
                    .getRunningServices(100);
            if (servicesList != null && servicesList.size() > 0) {
                for (int i = 0; i < servicesList.size(); i++) {
                    if (className.equals(servicesList.get(i).service.getClassName())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null view or null text both give an empty string rather than null.
     */
    public static String getFilterTextFromEditText(EditText editText) {
        if (editText == null) {
            return "";
        }

        Editable editable = editText.getText();
        if (editable == null) {
            return "";
        }

        // Trimming comes first, so only inner line breaks remain to be turned into spaces; e.g. "
        // a\nb\n" becomes "a b".
        return editable.toString().trim().replace('\n', ' ').replace('\r', ' ');
    }

    /**
     * Returns a SpannableString in which textToReplace is drawn as the drawable. Empty text, an
     * empty target or a drawableId of 0 or less returns originalText untouched.
     */
    public static CharSequence replaceTextWithDrawable(Context context, String originalText,
            String textToReplace, int drawableId) {
        if (TextUtils.isEmpty(originalText)) {
            return originalText;
        }

        if (TextUtils.isEmpty(textToReplace) || drawableId <= 0) {
            return originalText;
        }

        SpannableString sp = new SpannableString(originalText);
        ImageSpan imageSpan = new ImageSpan(context, drawableId);
        // indexOf finds only the first occurrence, so later copies of textToReplace stay plain
        // text.
        int start = originalText.indexOf(textToReplace);
        int end = start + textToReplace.length();

        // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the start of the span joins it, while
        // text inserted at its end does not.
        sp.setSpan(imageSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * Queries the content resolver for the media DATA column and returns it from the first row. No
     * row gives null, and an exception during the query gives contentUri.getPath() instead.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        String result = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                result = cursor.getString(column_index);
            } else {
                result = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = contentUri.getPath();
        } finally {
            // The cursor is closed on every path, including the exception fallback.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Null or empty text is never a URL.
     */
    public static boolean isUrlText(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        Matcher matcher = PATTERN_URL.matcher(text);
        if (matcher == null || !matcher.find() || matcher.start() != 0
                || matcher.end() != text.length()) {
            return false;
        }
        return true;
    }

    /**
     * Produces an MD5 of the "&"-separated pairs in sorted order, followed by SALT_DIGEST, so pair
     * order in params does not change the digest; params must not be null.
     */
    public static String generateObfuscatedDigest(String params) {
        String query = "";
        if (params.length() > 0) {
            String[] queryList = params.split("&");
            ArrayList<String> sortedQueryList = new ArrayList<String>(Arrays.asList(queryList));
            // Sorting is plain String order on whole pairs, e.g. "b=2&a=1" becomes "a=1&b=2".
            Collections.sort(sortedQueryList);
            StringBuilder queryStr = new StringBuilder();
            for (String str : sortedQueryList) {
                queryStr.append(str).append('&');
            }
            // Drops the "&" added after the last pair.
            queryStr.delete(queryStr.length() - 1, queryStr.length());
            query = queryStr.toString();
        }
        // With empty params the sort is skipped and only SALT_DIGEST is hashed.
        return MD5Helper.getMD5String(query + SALT_DIGEST);
    }

    /**
     * True when a running process has the package name as its process name and also has this pid,
     * so processes named "package:suffix" do not qualify.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcess : runningAppProcesses) {
            if (runningAppProcess.processName.equals(context.getPackageName()) && runningAppProcess.pid == android.os.Process.myPid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Last Snackbar returned by makeSnackbar, kept so dismissCurrentSnackbar can close it; set to
     * null once dismissed.
     */
    private static Snackbar sLastSnackBar;

    /**
     * Returns a 4-digit string from 0000 to 9999 drawn with SecureRandom.
     */
    public static String generate4RandomPwd() {
        StringBuffer recode = new StringBuffer();
        recode.append(new SecureRandom().nextInt(10000));
        while (recode.length() < 4) {
            // insert(0, 0) prepends the digit '0' until the length is 4, e.g. 42 becomes "0042".
            recode.insert(0, 0);
        }
        return recode.toString();
    }

    /**
     * Opens the system uninstall screen for pkg through a "package:" URI; the user still has to
     * confirm the removal.
     */
    public static void uninstallPkg(Activity activity, String pkg) {
        Intent uninstall = new Intent(
                Intent.ACTION_DELETE, Uri.fromParts("package", pkg, null));
        activity.startActivity(uninstall);
    }

    /**
     * Same flow as openApp: launches the first launcher activity of pkg in a new task, does
     * nothing when none resolves, and logs NameNotFoundException for a missing package.
     */
    public static void startTargetApp(Context context, String pkg) {
        PackageInfo pi;
        try {
            pi = context.getPackageManager().getPackageInfo(pkg, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(
                resolveIntent, 0);
            if (apps == null || apps.size() == 0) {
                return;
            }
            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                String packageName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName hostCn = new ComponentName(packageName, className);
                intent.setComponent(hostCn);
                context.startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 传入一个url和一个key，获取这个key的PathParam的value值，如果无法获取，则返回空字符串
     *
     * @param str url链接
     * @param key 查询key值
     */
    public static String getHttpUrlParamValueByKey(String str, String key) {
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(key) && str.contains(key)) {
            try {
                String query = new URL(str).getQuery();
                if (!TextUtils.isEmpty(query) && query.contains(key)) {
                    String[] paramStr = query.split("&");
                    for (int i = 0; i < paramStr.length; i++) {
                        String params = paramStr[i];
                        if (!TextUtils.isEmpty(params) && params.contains(key)) {
                            // A limit of 2 keeps any further "=" inside the value, so "t=a=b"
                            // yields "a=b".
                            String[] param = params.split("=", 2);
                            if (param.length == 2 && key.equals(param[0]) && !TextUtils.isEmpty(param[1])) {
                                return param[1];
                            }
                        }
                    }
                }
            } catch (MalformedURLException e) {
                // ignore
            }
        }
        return "";
    }

    /**
     * Works out the device's natural orientation from the current rotation and configuration. If
     * the screen is landscape at 0 or 180 degrees, or portrait at 90 or 270, the result is
     * landscape; otherwise it is portrait.
     */
    public static int getDeviceDefaultOrientation(Context context) {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Configuration config = context.getResources().getConfiguration();

        int rotation = windowManager.getDefaultDisplay().getRotation();

        // E.g. ROTATION_0 with ORIENTATION_LANDSCAPE gives landscape, while ROTATION_90 with
        // ORIENTATION_LANDSCAPE gives portrait.
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Maps the display rotation to an ActivityInfo orientation constant. With isGameHorizontal
     * true: 0 gives portrait, 90 landscape, 180 reverse portrait, 270 reverse landscape. With
     * false: 0 gives landscape, 90 reverse portrait, 180 reverse landscape, 270 portrait.
     */
    public static int getDeviceOrientation(Activity activity, boolean isGameHorizontal) {
        final int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        int orientation;
        if ((rotation == Surface.ROTATION_0 && isGameHorizontal)
                || (rotation == Surface.ROTATION_270 && !isGameHorizontal)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if ((rotation == Surface.ROTATION_180 && isGameHorizontal)
                || (rotation == Surface.ROTATION_90 && !isGameHorizontal)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else if ((rotation == Surface.ROTATION_90 && isGameHorizontal)
                || (rotation == Surface.ROTATION_0 && !isGameHorizontal)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if ((rotation == Surface.ROTATION_270 && isGameHorizontal)
                || (rotation == Surface.ROTATION_180 && !isGameHorizontal)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else {
            // Only reached for a rotation value outside the four Surface constants.
            orientation = -1;
        }
        return orientation;
    }

    /**
     * 显示SnackBar
     */
    public static Snackbar makeSnackbar(Activity pActivity, String pContent) {
        // Closes any earlier Snackbar first, so sLastSnackBar tracks at most one; the new bar is
        // built but not shown, so the caller must call show().
        dismissCurrentSnackbar();
        // Anchors on the activity's content view, so the activity must already have set its
        // content.
        Snackbar snackbar = Snackbar.make(pActivity.findViewById(android.R.id.content), pContent,
                Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        // Lets the message wrap to at most three lines; the text view is found by the Material
        // library's snackbar_text id.
        TextView tv = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        tv.setMaxLines(3);
        // Tapping the bar dismisses it through dismissCurrentSnackbar, which also clears
        // sLastSnackBar.
        snackBarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View pView) {
                dismissCurrentSnackbar();
            }
        });
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar snackbar) {
                View snackBarView = snackbar.getView();
                snackBarView.requestLayout();
                snackBarView.invalidate();
            }
        });
        // Stored before returning so a later makeSnackbar or dismissCurrentSnackbar can reach it.
        sLastSnackBar = snackbar;
        return snackbar;
    }

    public static void dismissCurrentSnackbar() {
        // Dismisses only a bar that is showing or queued; the field is cleared either way.
        if (sLastSnackBar != null && sLastSnackBar.isShownOrQueued()) {
            sLastSnackBar.dismiss();
        }
        sLastSnackBar = null;
    }

    /**
     * 生成唯一标示
     */
    public static String getMD5RandomUUID() {
        // Returns the 32-character lowercase hex MD5 of a fresh random UUID string, or an empty
        // string if the digest cannot be made.
        String md5 = "";
        try {
            String random = "";
            random += UUID.randomUUID().toString();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset; the UUID text is ASCII, so the bytes are
            // the same under the usual charsets.
            byte[] bs = messageDigest.digest(random.getBytes());

            md5 = bytesToHex(bs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Converts each byte to two lowercase hex digits, so the output is twice the input length;
     * e.g. {10, -1} gives "0aff".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        //把数组每一字节换成16进制连成md5字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];

            // A negative byte gets 256 added to reach its unsigned value, e.g. -1 becomes 255 and
            // prints "ff".
            if (digital < 0) {
                digital += 256;
            }
            // Pads values below 16 with a leading "0" so each byte always takes two characters.
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString();
    }

    /**
     * @param checkListener 获取uuid，获取lilithOpenId
     */
    public static void checkUUid(Context context, CheckListener checkListener) {

        // Without a listener nothing is read or generated.
        if (checkListener == null) {
            return;
        }
        String lilithOpenId = LocaleHelper.getLocalLilithOpenId(context);
        String UUID = LocaleHelper.getLocalVisitorUUid(context);

        // A visitor UUID is generated and saved only when none is stored, so once saved, repeated
        // calls pass the same UUID.
        if (TextUtils.isEmpty(UUID)) {
            UUID = getMD5RandomUUID();
            LocaleHelper.localSaveVisitorUUid(context, UUID);
        }

        // The open id is passed as read and may be empty; only the UUID is generated on demand.
        checkListener.checkUUid(UUID, lilithOpenId);
    }

    /**
     * 删除公共字段
     *
     * @param str json字符串
     */
    public static String deleteCommonParams(String str) {
        // Parses str as a JSON object and removes exactly the keys that createParams writes into
        // the URL itself, so ext info cannot add a second copy of them. Keys that are absent are
        // ignored. Text that is not a JSON object is returned unchanged.
        try {
            JSONObject jsonObject = new JSONObject(str);
            jsonObject.remove("app_id");
            jsonObject.remove("app_token");
            jsonObject.remove("visitor_uid");
            jsonObject.remove("app_uid");
            jsonObject.remove("role_id");
            jsonObject.remove("locale");
            jsonObject.remove("psp_sdk_version");
            jsonObject.remove("psp_appid");
            jsonObject.remove("os_version");
            jsonObject.remove("os");
            jsonObject.remove("lilith_sdk_isdebug");
            jsonObject.remove("app_version");
            jsonObject.remove("network");
            jsonObject.remove("device");
            // toString re-serialises the object, so key order and spacing may differ from the
            // input.
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * json字符串转为"="为键值的字符串，多个之间用"&"连接
     */
    public static String jsonToUrlParms(String str) {
        // Turns a flat JSON object into "key=value" pairs joined by "&", in the object's key
        // iteration order; e.g. {"a":1,"b":"x"} gives "a=1&b=x". Keys and values are not encoded
        // here.
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // getString turns numbers and booleans into text, and a nested object or array
                    // into its JSON text.
                    builder.append(key).append("=").append(jsonObject.getString(key)).append("&");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Removes the trailing "&"; if parsing fails partway, the pairs already added are
            // kept.
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        return builder.toString();
    }

    /**
     * Looks up a string resource named configName; see the generic overload for how the name is
     * resolved.
     */
    public static final String getConfigValue(Context context, String configName,
            String defaultValue) {
        return getConfigValue(context, configName, String.class, defaultValue);
    }

    /**
     * Reads the bool resource named in the call, giving true when the resource is not defined.
     */
    public static boolean isShowFirstDialog(Context context) {
        return getConfigValue(context, "lilith_sdk_is_show_psp_first_dialog", true);
    }

    public static final boolean getConfigValue(Context context, String configName,
            boolean defaultValue) {
        return getConfigValue(context, configName, Boolean.class, defaultValue);
    }

    public static final int getConfigValue(Context context, String configName, int defaultValue) {
        return getConfigValue(context, configName, Integer.class, defaultValue);
    }

    /**
     * Finds a resource of the app's own package by name at runtime and picks its type from clazz:
     * String maps to "string", Integer or Long to "integer", Boolean to "bool". A missing
     * resource, a null context or an empty name gives defaultValue.
     */
    public static final <T> T getConfigValue(Context context, String configName, Class<T> clazz,
            T defaultValue) {
        String refType = null;
        if (clazz != null) {
            if (String.class.isAssignableFrom(clazz)) {
                refType = "string";
            } else if (Integer.class.isAssignableFrom(clazz) || Long.class.isAssignableFrom(clazz)) {
                refType = "integer";
            } else if (Boolean.class.isAssignableFrom(clazz)) {
                refType = "bool";
            }
        }

        // Any other class, or null, throws IllegalArgumentException, even before the context is
        // checked.
        if (TextUtils.isEmpty(refType)) {
            throw new IllegalArgumentException("return type not valid...");
        }

        if (context != null && !TextUtils.isEmpty(configName)) {
            Resources res = context.getResources();
            // getIdentifier returns 0 when no such resource exists, and the check below turns that
            // into defaultValue.
            int refid = res.getIdentifier(configName, refType, context.getPackageName());
            if (refid > 0) {
                try {
                    if ("string".equals(refType)) {
                        return (T) res.getString(refid);
                    } else if ("integer".equals(refType)) {
                        if (Long.class.isAssignableFrom(clazz)) {
                            // Long values are still read with getInteger, so they are limited to
                            // the int range.
                            return (T) Long.valueOf(res.getInteger(refid));
                        }
                        return (T) Integer.valueOf(res.getInteger(refid));
                    } else if ("bool".equals(refType)) {
                        return (T) Boolean.valueOf(res.getBoolean(refid));
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }


    /**
     * Reads a manifest meta-data entry of this app. The value is cast without a type check, so a
     * mismatch surfaces as ClassCastException where the caller uses it, and clazz is not
     * consulted.
     */
    public static final <T> T getMetaValue(Context context, String metaName, Class<T> clazz,
            T defaultValue) {
        if (context != null && !TextUtils.isEmpty(metaName)) {
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    // Once the metaData bundle exists, an absent key returns null here;
                    // defaultValue is used only when the bundle or package info is unavailable.
                    return (T) appInfo.metaData.get(metaName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * 获取渠道号
     */
    public static final String getChannelID(Context context) {
        // Reads "channel_id" from the channel.properties asset and tries the second properties
        // asset only when that file cannot be opened or read. If both fail, it returns an empty
        // string. A file that opens but lacks the key also gives an empty string, with no
        // fallback.
        if (context == null) {
            return "";
        }
        String channelID = "";
        InputStream in = null;
        try {
            in = context.getAssets().open("channel.properties");
            Properties props = new Properties();
            props.load(in);
            channelID = props.getProperty("channel_id", "");
        } catch (IOException e) {
            e.printStackTrace();
            try {
                in = context.getAssets().open("lilith_uni_channel.properties");
                Properties props = new Properties();
                props.load(in);
                channelID = props.getProperty("lilith.uni.channel", "");
            } catch (IOException io) {
                io.printStackTrace();
                return "";
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return channelID;
    }


    public static String getIsDebugUrl(Context context) {
        // Reads "is_Debug" from the preferences file named after the package plus ".url", falling
        // back to a fixed test address when nothing is stored.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".url",
                Context.MODE_PRIVATE);
        return prefs.getString("is_Debug", "http://psp-test.example/web-mono-ingame");
    }

    /**
     * 是否第一次弹出
     */
    public static void saveIsFirstShow(Context context) {
        // Writes is_show = true with commit, which writes synchronously; getIsFirstShow reads the
        // same file and key.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".psp_show",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("is_show", true);
        edit.commit();
    }

    /**
     * False until saveIsFirstShow has run once for this install, true afterwards.
     */
    public static boolean getIsFirstShow(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".psp_show",
                Context.MODE_PRIVATE);
        return prefs.getBoolean("is_show", false);
    }


    /**
     * Returns the video's size in whole megabytes from the SIZE column, or 50 if the query, the
     * cursor or the read fails.
     */
    public static int readVideoSize(Context context, Uri data) {

        Cursor cursor = null;
        try {
            String[] filePathColumn = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE};

            cursor = context.getContentResolver().query(data,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();

            // Column 1 is SIZE, as ordered in filePathColumn; integer division truncates, e.g.
            // 5,500,000 bytes gives 5.
            return cursor.getInt(1) / ONE_MEGABYTE;
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 50;
    }

    /**
     * Adds width, height, rotation and size to the given jsonObject and returns that same object.
     * Width, height and rotation come from MediaMetadataRetriever; size is the SIZE column as
     * text.
     */
    public static JSONObject getVideoInfo(Context context, JSONObject jsonObject, Uri data) {

        MediaMetadataRetriever metadataRetriever = null;
        Cursor cursor = null;
        try {
            metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(context, data);
            int height = Integer.valueOf(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int width = Integer.valueOf(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int rotation = Integer.valueOf(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));


            String[] filePathColumn = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE};

            cursor = context.getContentResolver().query(data,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();
            String size = cursor.getString(1);

            // All reads finish before the first put, so any failure above leaves jsonObject
            // without these fields rather than half filled.
            jsonObject.put("width", width);
            jsonObject.put("height", height);
            jsonObject.put("rotation", rotation);
            jsonObject.put("size", size);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The retriever and cursor are released in finally on every path; a failure while
            // releasing the retriever is only logged.
            if (metadataRetriever != null) {
                try {
                    metadataRetriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }


        return jsonObject;
    }


    /**
     * Case-sensitive substring test anywhere in the path, so "/a/clip.MP4" gives false and a
     * folder name containing "avi" gives true.
     */
    public static boolean checkFileName(String path) {
        return path.contains("mp4") || path.contains("mkv") || path.contains("rmvb")
                || path.contains("flv") || path.contains("avi") ||
                path.contains("mpg");
    }

    public static String getFileName(Context context, Uri uri ) {
        String result = null;
        if (uri == null || uri.getScheme() == null){
            return  result;
        }
        if (uri.getScheme().equals("content")) {
            Cursor  cursor = context.getContentResolver().query(uri, null, null, null, null );
            try  {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally  {
                if (cursor != null ) {
                    cursor.close();
                }
            }
        }

        // Also reached when the content query returned no row or threw.
        if (result == null) {
            result = uri.getPath();

            if (result != null) {
                int cut = result.lastIndexOf('/');

                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }
        }

        return result;
    }

    /**
     * inJustDecodeBounds reads only the dimensions, so no pixel memory is allocated. The URI is
     * first copied to a temporary file, deleted once read, and the pair holds that file's byte
     * length and the scaled size. Any failure gives (0, 0x0).
     */
    public static Pair<Long, Size> getImageSize(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            String imagePath = ImageUploadManager.getInstance().createTmpImageFile(uri);
            File file = new File(imagePath);

            // The length is read before the delete below, because a deleted file reports length 0.
            long fileSize = file.length();
            // With inJustDecodeBounds set, decodeFile returns null and only fills outWidth and
            // outHeight; an undecodable file leaves them at -1.
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            file.delete();
            int height = options.outHeight;
            int width = options.outWidth;

            // The returned size is the one from BitmapUtils.getScaledSize, not the raw decoded
            // bounds.
            Size size = BitmapUtils.getScaledSize(new Size(width, height),
                    ImageUploadManager.MAX_UPLOADED_IMAGE_SIDE_LENGTH);
            return new Pair<> (fileSize, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Pair<> (0L, new Size(0,0));
    }


    /**
     * Builds multi-line text listing the known query parameters of url, plus OS, network, device
     * and the activity's "ext_info" extra. A malformed url or any other exception gives an empty
     * string.
     */
    public static String createParamsDebugInfo(Activity activity, String url){
        try {
            URL parsedUrl = new URL(url);
            String query = parsedUrl.getQuery();
            Map<String,String> mapQuery = new HashMap<>();


            if (query != null) {
                for (String s : query.split("&")) {
                    // Each pair is split at its first "=", so pairs without "=" are dropped and
                    // values keep any later "="; values are not decoded.
                    int pos = s.indexOf("=");
                    if (pos != -1){
                        mapQuery.put(s.substring(0, pos), s.substring(pos+1));
                    }
                }
            }

            // A key missing from the query shows as the text "null" in the output.
            String appId = mapQuery.get("app_id");
            String visitorUid = mapQuery.get("visitor_uid");
            String appToken = mapQuery.get("app_token");
            String roleId = mapQuery.get("role_id");
            String appUid = mapQuery.get("app_uid");
            String locale = mapQuery.get("locale");
            String pspAppid = mapQuery.get("psp_appid");
            String lilithSdkIsDebug = mapQuery.get("lilith_sdk_isdebug");
            String appVersion = mapQuery.get("app_version");
            String ext_info = activity.getIntent().getStringExtra("ext_info");
            String os = getOsType();
            StringBuffer stringBuffer = new StringBuffer("");
            // The SDK version is a literal here, matching the psp_sdk_version literal in
            // createParams.
            stringBuffer.append("\n\napp_id: ").append(appId).append("\n")
                    .append("\napp_token: ").append(appToken).append("\n")
                    .append("\nvisitor_uid: ").append(visitorUid).append("\n")
                    .append("\napp_uid: ").append(appUid).append("\n")
                    .append("\nrole_id: ").append(roleId).append("\n")
                    .append("\npsp_sdk_version: ").append("1.3.6").append("\n")
                    .append("\nos_version: ").append(getOsVersion()).append("\n")
                    .append("\nos: ").append(os).append("\n")
                    .append("\nlocale: ").append(locale).append("\n")
                    .append("\npspAppId: ").append(pspAppid).append("\n")
                    .append("\nlilith_sdk_isdebug: ").append(lilithSdkIsDebug).append("\n")
                    .append("\napp_version: ").append(appVersion).append("\n")
                    .append("\nnetwork: ").append(Info.getNetworkType(activity.getApplicationContext())).append("\n")
                    .append("\ndevice: ").append(Info.getDeviceModel()).append("\n")
                    .append("\nextInfo: ").append(ext_info).append("\n")
            ;

            return stringBuffer.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return  "";
    }

    /**
     * 生成客服url
     */
    public static String createParams(Context context, String visitorUid, String appUid) {

        // Reads all values from the Config singleton; an empty locale becomes "en" or "zh_CN"
        // depending on SDKConfig.INSTANCE.isForeign().
        String pageUrl = Config.getInstance().getWebPageUrl();
        String appId = Config.getInstance().appId;
        String appToken = Config.getInstance().appToken;
        String roleId = Config.getInstance().roleId;
        String locale = Config.getInstance().locale;
        if (TextUtils.isEmpty(locale)) {
            if (SDKConfig.INSTANCE.isForeign()) {
                locale = "en";
            } else {
                locale = "zh_CN";
            }
        }
        String pspAppId = Config.getInstance().pspAppId;
        // The debug flag from Config becomes "1" or "0".
        String isDebug = Config.getInstance().lilithSDKIsDebug ? 1 + "" : 0 + "";
        String extInfo = Config.getInstance().extInfo;

        try {
            if (!TextUtils.isEmpty(extInfo)) {
                JSONObject jsonObject = new JSONObject(extInfo);
                // As a side effect, stores plat_name from the ext info JSON on Config, or an empty
                // string when the key is absent; invalid JSON is only logged.
                Config.getInstance().platName = jsonObject.optString("plat_name");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Either empty or starting with "&", so it can be inserted between fixed parameters.
        String extInfoStr = createExtInfoString();
        String joiner = "?";
        // The page URL may already carry a query, in which case the new parameters continue it
        // with "&".
        if (pageUrl.contains("?")) {
            joiner = "&";
        }
        String os = getOsType();

        // Returns null when appId or visitorUid is null. This check runs after the plat_name
        // update above, so that update happens even then. Other null values are concatenated as
        // the text "null".
        if (appId == null || visitorUid == null) {
            return null;
        }

        String url = pageUrl + joiner + "app_id=" + appId
                + "&app_token=" + appToken
                + "&visitor_uid=" + visitorUid
                + "&app_uid=" + appUid
                + "&role_id=" + roleId
                + "&locale=" + locale
                + "&psp_sdk_version=1.3.6"
                + "&psp_appid=" + pspAppId
                + "&os_version=" + getOsVersion()
                + "&os=" + os
                + extInfoStr
                + "&lilith_sdk_isdebug=" + isDebug
                + "&app_version=" + Info.getVersionName(context)
                + "&network=" + Info.getNetworkType(context)
                + "&device=" + Info.getDeviceModel();
        // Encodes every key and value after the first "?", including any query the page URL
        // already had; an empty result falls back to the unencoded url.
        String encodedUrl = encodeGetUrlParams(url);
        if (!TextUtils.isEmpty(encodedUrl)) {
            url = encodedUrl;
        }

        return url;
    }

    /**
     * Splits url at the first "?", leaves the part before it as is, and URL-encodes each key and
     * value of the query separately; e.g. "p?a=b c&d" becomes "p?a=b+c&d". A url without "?" is
     * returned unchanged.
     */
    public static String encodeGetUrlParams(String url) {
        try {
            int queryIndex = url.indexOf('?');
            if (queryIndex == -1) {
                return url;
            }

            String urlWithoutParams = url.substring(0, queryIndex);
            String queryString = url.substring(queryIndex + 1);

            // The split is on the raw "&", so a value that itself contains "&" becomes two
            // parameters before encoding.
            String[] params = queryString.split("&");
            StringBuilder encodedParams = new StringBuilder();

            for (int i = 0; i < params.length; i++) {
                String param = params[i];
                // 使用 split("=", 2) 来处理只有key没有value的情况
                String[] keyValue = param.split("=", 2);

                // Thanks to the limit of 2, a value keeps any later "=" signs, and they are then
                // encoded as "%3D".
                if (keyValue.length == 2) {
                    String key = keyValue[0];
                    String value = keyValue[1];

                    // 对key和value分别进行编码
                    String encodedKey = Utils.urlEncode(key);
                    String encodedValue = Utils.urlEncode(value);

                    // "&" goes before every parameter but the first, so an empty piece from "&&"
                    // still keeps its separator.
                    if (i > 0) {
                        encodedParams.append("&");
                    }
                    encodedParams.append(encodedKey).append("=").append(encodedValue);
                } else if (keyValue.length == 1) {
                    // 只有参数名的情况，直接编码整个参数
                    String encodedParam = URLEncoder.encode(keyValue[0], "UTF-8");
                    if (i > 0) {
                        encodedParams.append("&");
                    }
                    encodedParams.append(encodedParam);
                }
            }

            // Rejoins the untouched prefix and the encoded query with a single "?".
            return urlWithoutParams + "?" + encodedParams.toString();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return url;
        }
    }

    /**
     * 生成扩展参数
     */
    public static String createExtInfoString() {
        // Converts Config ext info into "&key=value" pairs, minus the keys createParams already
        // writes; empty or unparsable ext info gives an empty string.
        String extInfoStr = "";
        String extInfo = Config.getInstance().extInfo;
        if (!TextUtils.isEmpty(extInfo)) {
            try {
                extInfo = deleteCommonParams(extInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String str = jsonToUrlParms(extInfo);
                if (!TextUtils.isEmpty(str)) {
                    // The leading "&" lets createParams splice the result into the middle of its
                    // query.
                    extInfoStr = "&" + str;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return extInfoStr;
    }

    /**
     * Calls a static getOsBrand method on a class found by name and reports true only when it
     * returns "harmony"; a missing class or method, or any Throwable, gives false.
     */
    public static boolean isHarmonyOS() {
        boolean ishong = false;
        try {
            Class cls = Class.forName("com.huawei.system.BuildEx");
            // invoke receives the Class object as its receiver, which a static method ignores.
            Object invoke = cls.getMethod("getOsBrand").invoke(cls);
            ishong = "harmony".equals(invoke);
        } catch (Throwable ignored) {
        }
        return ishong;
    }


    /**
     * Uses the system property read by getHarmonyVersion when isHarmonyOS is true, which can be an
     * empty string, and Info.getOSVersion otherwise.
     */
    public static String getOsVersion() {
        try {
            if (Utils.isHarmonyOS()) {
                return getHarmonyVersion();
            }
        } catch (Exception ignored) {
        }

        return Info.getOSVersion();
    }

    /**
     * Reads the "hw_sc.build.platform.version" system property, giving an empty string if it is
     * unset.
     */
    public static String getHarmonyVersion() {
        return getProp("hw_sc.build.platform.version", "");
    }

    /**
     * Calls the hidden SystemProperties.get(String) through reflection; a reflection failure or an
     * empty value both give defaultValue.
     */
    private static String getProp(String property, String defaultValue) {
        String value;
        try {
            Class system = Class.forName("android.os.SystemProperties");
            value = (String) (system.getDeclaredMethod("get", String.class).invoke(system,
                    property));
        } catch (Exception exception) {
            exception.printStackTrace();
            return defaultValue;
        }
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        } else {
            return value;
        }
    }

    /**
     * "harmony" when isHarmonyOS is true, otherwise "android"; this is the os value sent by
     * createParams and shown by createParamsDebugInfo.
     */
    public static String getOsType() {
        String os = "android";
        try {
            if (Utils.isHarmonyOS()) {
                os = "harmony";
            }
        } catch (Exception ignored) {
        }
        return os;
    }

    /**
     * Returns value unless it is null; e.g. v(null, 5) gives 5.
     */
    public static <T> T v(T value, T defaultValue) {
        return (value == null) ? defaultValue : value;
    }

    /**
     * Null becomes an empty string; any other string is returned as is.
     */
    public static String v(String value) {
        return (value == null) ? "" : value;
    }
}
