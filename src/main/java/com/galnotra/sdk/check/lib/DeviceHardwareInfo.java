/*
 * Gathers device signals that hint at an emulator: the first identifying line of /proc/cpuinfo,
 * CPU ABIs, selected system properties, a DRM device id, sensors and declared platform features.
 * Every property read goes through SystemPropertyReader.getSystemProperty. It tries several
 * sources in turn and stores non-blank answers in the shared static propertyCache, so later checks
 * reuse earlier lookups. Most checks catch their own exceptions and return a fixed fallback. The
 * int checks return codes 0, 1 or 2 instead of booleans.
 */
package com.galnotra.sdk.check.lib;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceHardwareInfo {
    /**
     * The hardware and model-name patterns ignore case letter by letter, while processorPattern
     * matches only a capitalised "Processor", so a line such as "processor : 0" is not captured.
     * Group 1 is everything after the colon and any following spaces.
     */
    public static final Pattern hardwarePattern = Pattern.compile("[hH][aA][rR][dD][wW][aA][rR][eE]\\s*:\\s*(.*)");
    public static final Pattern modelNamePattern = Pattern.compile("[mM][oO][dD][eE][lL]\\s[nN][aA][mM][eE]\\s*:\\s*(.*)");
    public static final Pattern processorPattern = Pattern.compile("Processor\\s*:\\s*(.*)");
    /**
     * Each entry is matched with matches() against the single value returned by parseCpuInfo. For
     * example, "Intel(R) Core(TM) i5" matches the second entry.
     */
    public static final String[] genuineCpuPatterns = new String[]{"^Genuine.*$", "^Intel\\(R\\)\\s+Core\\(TM\\).*$"};
    /**
     * Compared with Build.MODEL as whole strings, ignoring case; a model that merely contains an
     * entry does not match.
     */
    public static final String[] emulatorModels = new String[]{"virtual machine", "Shouyoudao"};
    /**
     * Compared with the trimmed, lower-cased ro.hardware value as whole strings, so "vbox86p"
     * would not match "vbox86".
     */
    public static final String[] emulatorHardware = new String[]{"ttvm", "nox", "cancro", "intel", "vbox", "vbox86", "android_x86"};
    /**
     * Filled by SystemPropertyReader from whichever thread asks for a property; it holds only
     * non-blank values, and nothing here removes them.
     */
    public static Map<String, String> propertyCache = new ConcurrentHashMap<>();
    /**
     * Binary run by getPropertyByShell with the property name as its only argument.
     */
    public static String getpropPath = "/system/bin/getprop";

    /**
     * Gets cpuinfo text through a shell cat first and falls back to reading the file directly; no
     * text at all gives false. A genuine-CPU pattern match then gives true, followed by an exact
     * model match, then a primary ABI containing "x86". The ABI is read up front even when an
     * earlier rule decides.
     */
    public static final Boolean isEmulator() {
        String cpuInfo = readCpuInfoByShell();
        String abi = getPrimaryCpuAbi();
        if (TextUtils.isEmpty(cpuInfo)) {
            cpuInfo = readCpuInfo();
        }

        if (TextUtils.isEmpty(cpuInfo)) {
            return false;
        } else {
            String[] candidates = genuineCpuPatterns;
            int count = candidates.length;

            int i;
            String p;
            for (i = 0; i < count; ++i) {
                p = candidates[i];
                if (Pattern.compile(p).matcher(cpuInfo).matches()) {
                    return true;
                }
            }

            String model = Build.MODEL;
            candidates = emulatorModels;
            count = candidates.length;

            for (i = 0; i < count; ++i) {
                p = candidates[i];
                if (p.equalsIgnoreCase(model)) {
                    return true;
                }
            }

            if (TextUtils.isEmpty(abi)) {
                return false;
            } else if (abi.contains("x86")) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static final String getCpuAbi() {
        String abi = SystemPropertyReader.getSystemProperty("ro.product.cpu.abi");
        // Trimmed and lower-cased so callers can compare ABIs directly; null when no source had
        // the property.
        return abi != null ? abi.trim().toLowerCase() : null;
    }

    public static final List<String> getCpuAbiList() {
        String abiListValue = SystemPropertyReader.getSystemProperty("ro.product.cpu.abilist");
        if (abiListValue != null) {
            // Example: "arm64-v8a, armeabi-v7a" becomes ["arm64-v8a", "armeabi-v7a"]. A missing
            // property gives null.
            String[] abis = abiListValue.split(",");
            if (abis != null && abis.length > 0) {
                List<String> abiList = new ArrayList<>();
                String[] items = abis;
                int count = abis.length;

                for (int i = 0; i < count; ++i) {
                    String abi = items[i];
                    if (abi != null) {
                        abiList.add(abi.trim().toLowerCase());
                    }
                }

                return abiList;
            }
        }

        return null;
    }

    /**
     * Prefers ro.product.cpu.abi and falls back to the first abilist entry; null only when both
     * are missing.
     */
    public static final String getPrimaryCpuAbi() {
        String abi = getCpuAbi();
        if (abi == null) {
            List<String> abiList = getCpuAbiList();
            if (abiList != null && !abiList.isEmpty()) {
                abi = abiList.get(0);
            }
        }

        return abi;
    }

    public static final boolean isEmulatorHardware() {
        try {
            String hardware = SystemPropertyReader.getSystemProperty("ro.hardware");
            if (hardware != null) {
                hardware = hardware.trim().toLowerCase();
                String[] candidates = emulatorHardware;
                int count = emulatorHardware.length;

                for (int i = 0; i < count; ++i) {
                    String hardwareItem = candidates[i];
                    // Only a full, case-insensitive match counts; a missing property or any
                    // exception gives false.
                    if (hardwareItem.equalsIgnoreCase(hardware)) {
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
     * Returns false when the scheme reports a non-empty deviceUniqueId, and true when the id is
     * null or empty. The finally block releases the MediaDrm on every exit, including the early
     * returns.
     */
    public static final boolean isDrmIdUnavailable() {
        MediaDrm mediaDrm = null;

        boolean result;
        try {
            // Widevine DRM scheme
            mediaDrm = new MediaDrm(new UUID(-1301668207276963122L, -6645017420763422227L));
            byte[] idBs = mediaDrm.getPropertyByteArray("deviceUniqueId");
            if (idBs != null && idBs.length != 0) {
                result = false;
                return result;
            }

            result = true;
        } catch (Throwable e) {
            // Only UnsupportedSchemeException counts as unavailable; any other failure, such as a
            // failed property read, returns false.
            return e instanceof UnsupportedSchemeException;
        } finally {
            if (mediaDrm != null) {
                try {
                    mediaDrm.release();
                } catch (Throwable ignored) {
                }
            }

        }

        return result;
    }

    /**
     * Returns 1 when ro.product.board is missing, and 2 when it contains "android" or "goldfish"
     * in any case. Any other value, or an exception, gives 0.
     */
    public static int getBoardEmulatorType() {
        try {
            String board = SystemPropertyReader.getSystemProperty("ro.product.board");
            if (null == board) {
                return 1;
            }

            board = board.toLowerCase();
            if (!board.contains("android") && !board.contains("goldfish")) {
                return 0;
            }

            return 2;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getBasebandType(Context context) {
        try {
            String baseband = SystemPropertyReader.getSystemProperty("gsm.version.baseband");
            return null != baseband ? (!baseband.contains("1.0.0.0") ? 0 : 2) : (hasTelephony(context) ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getSensorCount(Context context) {
        try {
            // "sensor" is the value of Context.SENSOR_SERVICE. A null manager or any other
            // exception yields 0.
            SensorManager sensorManager = (SensorManager) context.getSystemService("sensor");
            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
            return sensors.size() > 0 ? sensors.size() : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean hasLightSensor(Context context) {
        try {
            SensorManager sensorManager = (SensorManager) context.getSystemService("sensor");
            // 5 is Sensor.TYPE_LIGHT
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            return sensor != null;
        } catch (Exception e) {
            e.printStackTrace();
            // An exception is reported as a light sensor being present, unlike getSensorCount,
            // which falls back to 0.
            return true;
        }
    }

    public static boolean hasTelephony(Context context) {
        boolean result = false;
        if (null != context) {
            try {
                // A null context or any Throwable from the package manager leaves false.
                result = context.getPackageManager().hasSystemFeature("android.hardware.telephony");
            } catch (Throwable ignored) {
            }
        }

        return result;
    }

    public static boolean isCloudGameSwitchOn(Context context) {
        // Reads a bool resource of that name from the app's own package, with false when it is
        // absent or unreadable.
        return getBooleanValue(context, "lilith_sdk_switcher_cloudgame", false);
    }

    public static boolean hasCameraFlash(Context context) {
        boolean result = false;

        try {
            result = context.getPackageManager().hasSystemFeature("android.hardware.camera.flash");
        } catch (Exception e) {
            e.printStackTrace();
            // A failed query counts as having a flash, whereas hasHpeExperience treats a failure
            // as false.
            result = true;
        }

        return result;
    }

    public static boolean hasHpeExperience(Context context) {
        boolean result = false;

        try {
            result = context.getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    public static final String readCpuInfo() {
        File file = new File("/proc/cpuinfo");
        // parseCpuInfo closes the FileReader. A missing file or FileNotFoundException gives null.
        if (file.exists()) {
            try {
                FileReader fileReader = new FileReader(file);
                return parseCpuInfo(fileReader);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static final String readCpuInfoByShell() {
        String result = null;
        String command = "cat /proc/cpuinfo";
        Process process = null;

        try {
            // The child's output is parsed, then the process is destroyed in finally. An
            // IOException leaves null, so isEmulator falls back to readCpuInfo.
            process = Runtime.getRuntime().exec(command);
            InputStreamReader streamReader = new InputStreamReader(process.getInputStream());
            result = parseCpuInfo(streamReader);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != process) {
                process.destroy();
            }

        }

        return result;
    }

    /**
     * Returns the first hardware, model name or processor value found in cpuinfo-style text.
     */
    public static final String parseCpuInfo(Reader reader) {
        // Lines are taken in input order, and each is tested against hardware, then model name,
        // then processor, so the earliest matching line wins. Example: "Processor\t: AArch64
        // Processor rev 4" returns "AArch64 Processor rev 4", keeping any trailing spaces. The
        // reader is closed on every path, and end of input or an IOException gives null.
        if (reader == null) {
            return null;
        } else {
            BufferedReader bufferedReader = null;

            try {
                bufferedReader = new BufferedReader(reader);

                String buff;
                do {
                    if ((buff = bufferedReader.readLine()) == null) {
                        return null;
                    }

                    Matcher matcher;
                    if ((matcher = hardwarePattern.matcher(buff)).matches()) {
                        buff = matcher.group(1);
                        return buff;
                    }

                    if ((matcher = modelNamePattern.matcher(buff)).matches()) {
                        buff = matcher.group(1);
                        return buff;
                    }

                    if ((matcher = processorPattern.matcher(buff)).matches()) {
                        buff = matcher.group(1);
                        return buff;
                    }
                } while (true);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != bufferedReader) {
                    try {
                        bufferedReader.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }

            }

            return null;
        }
    }

    /**
     * The return type picks the resource type: String maps to "string", Integer or Long to
     * "integer", and Boolean to "bool". Anything else, null included, throws
     * IllegalArgumentException before any lookup. A null context, empty key, unknown name (id 0)
     * or NotFoundException returns defaultValue.
     */
    public static final <T> T getResourceValue(Context context, String key, Class<T> returnType, T defaultValue) {
        String type = null;
        if (null != returnType) {
            if (String.class.isAssignableFrom(returnType)) {
                type = "string";
            } else if (Integer.class.isAssignableFrom(returnType) || Long.class.isAssignableFrom(returnType)) {
                type = "integer";
            } else if (Boolean.class.isAssignableFrom(returnType)) {
                type = "bool";
            }
        }

        if (TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException("return type not valid...");
        } else {
            if (null != context && !TextUtils.isEmpty(key)) {
                Resources resources = context.getResources();
                int id = resources.getIdentifier(key, type, context.getPackageName());
                if (id > 0) {
                    try {
                        Object value;
                        if ("string".equals(type)) {
                            value = resources.getString(id);
                            return (T) value;
                        }

                        if ("integer".equals(type)) {
                            value = resources.getInteger(id);
                            return (T) Integer.valueOf((int) value);
                        }

                        if ("bool".equals(type)) {
                            value = resources.getBoolean(id);
                            return (T) Boolean.valueOf((boolean) value);
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            return defaultValue;
        }
    }

    public static final boolean getBooleanValue(Context context, String key, Boolean defaultBooleanValue) {
        if (null == context) {
            return defaultBooleanValue.booleanValue();
        } else {
            boolean result = false;

            try {
                // An exception here yields false rather than the default; a missing resource still
                // yields the default through getResourceValue.
                result = getResourceValue(context, key, Boolean.class, defaultBooleanValue).booleanValue();
            } catch (Exception ignored) {
            }

            return result;
        }
    }

    /**
     * Returns the value of the first line matching hardwarePattern, skipping model name and
     * processor lines. End of input or an IOException gives null, and the reader is closed on
     * every path.
     */
    public static final String parseHardware(Reader reader) {
        if (reader == null) {
            return null;
        } else {
            BufferedReader bufferedReader = null;

            try {
                bufferedReader = new BufferedReader(reader);

                String buff;
                Matcher matcher;
                do {
                    if ((buff = bufferedReader.readLine()) == null) {
                        return null;
                    }
                } while (!(matcher = hardwarePattern.matcher(buff)).matches());

                buff = matcher.group(1);
                return buff;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != bufferedReader) {
                    try {
                        bufferedReader.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }

            }

            return null;
        }
    }

    /**
     * Hands out the shared map itself, so SystemPropertyReader's puts land directly in
     * propertyCache.
     */
    public static Map getPropertyCache() {
        return propertyCache;
    }

    public static String getPropPath() {
        return getpropPath;
    }

    public static final class SystemPropertyReader {
        /**
         * Set after the first getprop dump attempt, even a failed one, so the dump runs at most
         * once per process.
         */
        public static volatile boolean loaded = false;
        public static volatile Method getMethod = null;
        /**
         * Records that resolving getMethod was tried; after a failure getMethod stays null and the
         * lookup is not retried.
         */
        public static volatile boolean reflectionInitialized = false;

        /**
         * Fills the property cache from the output of the getprop command, once.
         */
        public static void loadSystemProperties() {
            // Double-checked locking: the volatile flag lets later calls skip the lock, and the
            // second check inside the lock stops two threads from both running getprop.
            if (!loaded) {
                synchronized (SystemPropertyReader.class) {
                    if (loaded) {
                        return;
                    }

                    String sh = "/system/bin/sh";
                    File shFile = new File(sh);
                    // Falls back to "sh" resolved through PATH when /system/bin/sh is missing or
                    // not executable.
                    if (!shFile.exists() || !shFile.canExecute()) {
                        sh = "sh";
                    }

                    // Parses lines such as "[ro.build.type]: [user]" into key "ro.build.type" and
                    // value "user". Entries with empty values are not cached.
                    Pattern p = Pattern.compile("\\[(.+)\\]: \\[(.*)\\]");
                    Process process = null;
                    BufferedReader reader = null;

                    try {
                        process = Runtime.getRuntime().exec(new String[]{sh, "-c", "getprop"});
                        reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                        String line;
                        while ((line = reader.readLine()) != null) {
                            Matcher m = p.matcher(line.trim());
                            if (m.find()) {
                                String key = m.group(1);
                                String value = m.group(2);
                                if (key != null && value != null && value.trim().length() > 0) {
                                    DeviceHardwareInfo.getPropertyCache().put(key.trim(), value.trim());
                                }
                            }
                        }
                    } catch (Throwable ignored) {
                    } finally {
                        // Set in finally, so a failure to run getprop still marks loading as done.
                        loaded = true;
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException ignored) {
                            }
                        }

                        if (process != null) {
                            process.destroy();
                        }

                    }

                }
            }
        }

        public static boolean isBlank(String str) {
            return str == null || str.trim().length() == 0;
        }

        /**
         * Looks a property up in the cache, then Build fields, reflection, getprop output and the getprop binary.
         */
        public static String getSystemProperty(String key) {
            // An empty key gives null. On a cache miss, sources are tried until one yields a
            // non-blank value: Build fields for five known keys, SystemProperties via reflection,
            // the full getprop dump, then a single getprop call.
            if (TextUtils.isEmpty(key)) {
                return null;
            } else {
                String result = (String) DeviceHardwareInfo.getPropertyCache().get(key);
                if (result != null) {
                    return result;
                } else {
                    result = getPropertyFromBuild(key);
                    if (isBlank(result)) {
                        result = getPropertyByReflection(key);
                    }

                    if (isBlank(result)) {
                        loadSystemProperties();
                        result = (String) DeviceHardwareInfo.getPropertyCache().get(key);
                    }

                    if (isBlank(result)) {
                        result = getPropertyByShell(key);
                    }

                    // Blank results become null and are not cached, so a later call retries the
                    // sources, though the dump itself does not run again. Non-blank results are
                    // trimmed and cached.
                    if (isBlank(result)) {
                        result = null;
                    } else {
                        result = result.trim();
                        DeviceHardwareInfo.getPropertyCache().put(key, result);
                    }

                    return result;
                }
            }
        }

        public static String getPropertyByReflection(String key) {
            String result = null;

            try {
                // Resolved once under the class lock; after a failed resolution this method
                // returns null without retrying.
                if (!reflectionInitialized) {
                    synchronized (SystemPropertyReader.class) {
                        if (!reflectionInitialized) {
                            try {
                                Class<?> propertiesClass = Class.forName("android.os.SystemProperties");
                                getMethod = propertiesClass.getMethod("get", new Class[]{String.class});
                            } catch (Throwable e) {
                                getMethod = null;
                            }

                            reflectionInitialized = true;
                        }
                    }
                }

                if (getMethod != null) {
                    Object value = getMethod.invoke(null, new Object[]{key});
                    // A non-String result or any invocation error leaves the result null.
                    if (value instanceof String) {
                        result = (String) value;
                    }
                }
            } catch (Throwable ignored) {
            }

            return result;
        }

        public static String getPropertyFromBuild(String key) {
            String result = null;

            try {
                // Only ro.hardware, ro.product.board, ro.product.cpu.abi, ro.product.cpu.abilist
                // and gsm.version.baseband are answered from Build; any other key gives null.
                if ("ro.hardware".equals(key)) {
                    result = Build.HARDWARE;
                } else if ("ro.product.board".equals(key)) {
                    result = Build.BOARD;
                } else if ("ro.product.cpu.abi".equals(key)) {
                    result = Build.CPU_ABI;
                } else if ("ro.product.cpu.abilist".equals(key)) {
                    // Joins the ABIs with commas and skips nulls, e.g. ["arm64-v8a", null,
                    // "armeabi-v7a"] becomes "arm64-v8a,armeabi-v7a", which getCpuAbiList splits
                    // again.
                    String[] supportedAbis = Build.SUPPORTED_ABIS;
                    if (supportedAbis != null && supportedAbis.length > 0) {
                        StringBuilder builder = new StringBuilder();
                        String[] items = supportedAbis;
                        int count = supportedAbis.length;

                        for (int i = 0; i < count; ++i) {
                            String abi = items[i];
                            if (abi != null) {
                                if (builder.length() > 0) {
                                    builder.append(',');
                                }

                                builder.append(abi);
                            }
                        }

                        result = builder.toString();
                    }
                } else if ("gsm.version.baseband".equals(key)) {
                    result = Build.getRadioVersion();
                }
            } catch (Throwable ignored) {
            }

            return result;
        }

        public static String getPropertyByShell(String key) {
            String result = null;
            ProcessBuilder builder = (new ProcessBuilder()).command(new String[]{DeviceHardwareInfo.getPropPath(), key});
            Process process = null;
            BufferedReader reader = null;

            try {
                // Standard error shares the same stream, and only the first line read is returned
                // as the value. Any exception leaves null; the reader is closed and the process
                // destroyed in finally.
                builder.redirectErrorStream(true);
                process = builder.start();
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = null;
                line = reader.readLine();
                result = line;
            } catch (Exception ignored) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }

                if (process != null) {
                    process.destroy();
                }

            }

            return result;
        }
    }
}
