package com.vellavia.engine;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.stubs.backend.BackendStubServer;
import com.galnotra.stubs.backend.CdnStubServer;
import com.galnotra.stubs.backend.ParkwayStubServer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run under Robolectric: the stand-ins the SDK talks to, the activity stack that Android
 * keeps (activities that the program starts are created, covered and finished, and their results go to the
 * activities that asked for them), the services it binds, and the
 * game engine's calls into Java (JniBridge's static entries, as the native engine makes them). Used by RunApp
 * and by the tests that drive a job as a player does. Call it on Robolectric's main thread.
 */
public final class GameRun {
    /** Started before the Application is created (a test class's @BeforeClass); null until then. */
    public static BackendStubServer backend;
    public static ParkwayStubServer parkway;
    /** The downloader's CDN check and HTTPDNS servers, so that no run calls the addresses the code names. */
    public static CdnStubServer cdn;

    private final List<Entry> stack = new ArrayList<>();
    /** Who started each intent (the activity whose result it is), as the system's record of a started activity keeps it. */
    private final java.util.Map<Intent, Activity> requesters = java.util.Collections.synchronizedMap(new java.util.IdentityHashMap<>());

    /** How long a step waits for what it needs (a screen, a view, a code): a slow, shared machine's time. */
    private static final long WAIT_MILLIS = sh.lilith.StandInsKt.WAIT_MILLIS;

    /**
     * How long the program runs on after each step (click, jni call, back); the launch gets twice as long. A
     * test may take less: a step that needs a view waits until it shows (up to WAIT_MILLIS).
     */
    public long stepMillis = 1500;

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        final Activity caller;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Activity caller) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }
    }

    /**
     * Starts the backend stand-in and the parkway stand-in on the endpoint that assets/ParkConfig.json names,
     * serving the env ids it lists, lets the client trust the backend's certificate, and has the backend serve
     * the hosts the forum and support pages name.
     */
    public static void startStandIns() throws Exception {
        JSONObject parkConfig = new JSONObject(new String(
                Files.readAllBytes(new File("src/main/assets/ParkConfig.json").toPath()), StandardCharsets.UTF_8));
        Matcher port = Pattern.compile("^http://127\\.0\\.0\\.1:(\\d+)")
                .matcher(parkConfig.getJSONArray("parkway_endpoints_abroad").getString(0));
        if (!port.find()) {
            throw new IllegalStateException("ParkConfig.json's parkway endpoint is not on this machine");
        }
        JSONArray ids = parkConfig.getJSONArray("parkway_env_ids");
        String[] envIds = new String[ids.length()];
        for (int i = 0; i < envIds.length; i++) {
            envIds[i] = ids.getString(i);
        }
        backend = BackendStubServer.start();
        BackendStubServer.trustInThisJvm();
        backend.serveNamedHosts();
        // the file-upload server's storage (FAU) is the backend's object storage
        backend.setFauStorage(backend.baseUrl() + "/oss/fau");
        // the chat's config host (its server environments) is the backend too
        sh.lilith.lilithchat.sdk.SdkConfig.hosts.add(backend.baseUrl().substring("https://".length()));
        parkway = ParkwayStubServer.start(Integer.parseInt(port.group(1)), backend, "test", envIds);
        cdn = CdnStubServer.start();
        cdn.useInThisJvm();
    }

    /** A test's stand-ins: the backend (trusted, serving the named hosts) and the parkway on free ports. */
    public static void startStandInsOnFreePorts() throws Exception {
        backend = BackendStubServer.start();
        BackendStubServer.trustInThisJvm();
        backend.serveNamedHosts();
        parkway = ParkwayStubServer.start(0, backend, "test", "prod");
    }

    public static void stopStandIns() {
        if (parkway != null) {
            parkway.stop();
        }
        if (backend != null) {
            backend.stop();
        }
        if (cdn != null) {
            cdn.stop();
        }
    }

    /**
     * Launches the app's launcher activity as the home screen does, with undeclared activities refused as on a
     * device, then makes the engine's launch calls: JniBridge.setInstance(bridge) and onActivityCreated.
     */
    public Activity launch(JniBridge bridge) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        // the device's permission controller, which answers the permission requests of the program
        android.content.ComponentName permissions = new android.content.ComponentName(
                app.getPackageManager().getPermissionControllerPackageName(), "GrantPermissionsActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(permissions);
        android.content.IntentFilter filter = new android.content.IntentFilter("android.content.pm.action.REQUEST_PERMISSIONS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(permissions, filter);
        // the app's native libraries where a device unpacks them (the stand-ins', which the build makes)
        app.getApplicationInfo().nativeLibraryDir = new java.io.File("target/native").getAbsolutePath();
        // The SDK's GPU probe needs a GL driver, which the JVM lacks: the model is as an earlier probe left it.
        com.galnotra.sdk.common.util.SPUtil.INSTANCE.put("GPU_MODEL", "robolectric-gpu");
        // the device's share sheet: the system's chooser, outside the app
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter chooserFilter = new IntentFilter(Intent.ACTION_CHOOSER);
        chooserFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, chooserFilter);
        // the device's settings app, which shows an app's details (its permissions)
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter settingsFilter = new IntentFilter(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settingsFilter.addCategory(Intent.CATEGORY_DEFAULT);
        settingsFilter.addDataScheme("package");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, settingsFilter);
        installApp(app);
        // the services the device binds as the manifest declares them: Firebase Analytics' measurement service
        ComponentName measurement = new ComponentName(app, com.google.android.gms.measurement.AppMeasurementService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(measurement, Robolectric.buildService(
                com.google.android.gms.measurement.AppMeasurementService.class).create().get()
                .onBind(new Intent("com.google.android.gms.measurement.START").setComponent(measurement)));
        // the system's record of the activity that starts each one, which its result goes back to
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().addMonitor(new android.app.Instrumentation.ActivityMonitor() {
            @Override
            public android.app.Instrumentation.ActivityResult onStartActivity(android.content.Context who, Intent intent, android.os.Bundle options) {
                if (who instanceof Activity) {
                    requesters.put(intent, (Activity) who);
                }
                return null;
            }
        });
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        start(launch, -1, null);
        JniBridge.setInstance(bridge);
        JniBridge.onActivityCreated(top());
        settle(2 * stepMillis);
        return top();
    }

    /**
     * What Android does as it installs and starts the app: grants the install-time (normal) permissions that the
     * manifest asks for (network access) and creates the content providers that the manifest declares.
     */
    public static void installApp(Application app) {
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        try {
            for (android.content.pm.ProviderInfo info : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(android.content.ContentProvider.class)).create(info);
            }
        } catch (ReflectiveOperationException | android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The top activity once it is of the class, the program running on meanwhile (up to WAIT_MILLIS); else fails. */
    public <T extends Activity> T await(Class<T> cls) {
        for (long end = System.currentTimeMillis() + WAIT_MILLIS; !cls.isInstance(top()) && System.currentTimeMillis() < end; ) {
            settle(100);
        }
        if (!cls.isInstance(top())) {
            throw new AssertionError("expected " + cls.getName() + " on top, was " + top().getClass().getName());
        }
        return cls.cast(top());
    }

    /** Lets the program run on until the check holds (up to WAIT_MILLIS); else fails, naming what did not come. */
    public void until(String what, java.util.function.BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + WAIT_MILLIS; !done.getAsBoolean(); settle(250)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what);
            }
        }
    }

    /** Calls JniBridge's static method as the native engine does; "a,b" are its arguments (String[]: "x|y"). */
    public Object jni(String method, String args) throws Exception {
        return call(JniBridge.class, method, args);
    }

    /**
     * Calls a static method of the class as the engine's native code does, with the arguments "a,b" (a String[] is
     * "x|y", an enum its constant's name, "null" a null object; an Activity or Context is the game's activity).
     */
    public Object call(Class<?> cls, String method, String args) throws Exception {
        String[] values = args == null || args.isEmpty() ? new String[0] : args.split(",", -1);
        for (Method m : cls.getDeclaredMethods()) {
            if (!m.getName().equals(method) || m.getParameterCount() != values.length
                    || !java.lang.reflect.Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            Object[] params = new Object[values.length];
            Class<?>[] types = m.getParameterTypes();
            try {
                for (int i = 0; i < values.length; i++) {
                    params[i] = convert(types[i], values[i]);
                }
            } catch (IllegalArgumentException e) {
                continue; // another overload
            }
            m.setAccessible(true);
            Object result = m.invoke(null, params);
            settle(stepMillis);
            return result;
        }
        throw new IllegalArgumentException(cls.getName() + " has no static " + method + " for " + values.length + " arguments");
    }

    /**
     * Calls the chat as the engine does: a static method of the chat's facade (LilithChat), else one of the IM
     * core's callbacks (LilithChatInternal.nativeCallback*, which the native core makes on the engine's
     * requests). "a,b" are its arguments, split at the commas outside JSON ({...}, [...]); a context or
     * activity parameter is not given: it is the activity on top (the engine's); a byte[] one is the text's
     * UTF-8 bytes.
     */
    public Object chat(String method, String args) throws Exception {
        List<String> values = new ArrayList<>();
        int depth = 0;
        StringBuilder value = new StringBuilder();
        for (char c : (args == null ? "" : args).toCharArray()) {
            if (c == ',' && depth == 0) {
                values.add(value.toString());
                value.setLength(0);
                continue;
            }
            depth += c == '{' || c == '[' ? 1 : c == '}' || c == ']' ? -1 : 0;
            value.append(c);
        }
        if (args != null && !args.isEmpty()) {
            values.add(value.toString());
        }
        for (Class<?> owner : new Class<?>[]{sh.lilith.lilithchat.open.LilithChat.class, sh.lilith.lilithchat.jni.LilithChatInternal.class}) {
            for (Method m : owner.getDeclaredMethods()) {
                Class<?>[] types = m.getParameterTypes();
                int given = 0;
                for (Class<?> type : types) {
                    given += type == Object.class || android.content.Context.class.isAssignableFrom(type) ? 0 : 1;
                }
                if (!m.getName().equals(method) || given != values.size() || !java.lang.reflect.Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                Object[] params = new Object[types.length];
                for (int i = 0, next = 0; i < params.length; i++) {
                    if (types[i] == Object.class || android.content.Context.class.isAssignableFrom(types[i])) {
                        params[i] = top();
                    } else if (types[i] == byte[].class) {
                        params[i] = values.get(next++).getBytes(StandardCharsets.UTF_8);
                    } else {
                        params[i] = convert(types[i], values.get(next++));
                    }
                }
                m.setAccessible(true);
                Object result = m.invoke(null, params);
                settle(1500);
                return result;
            }
        }
        throw new IllegalArgumentException("the chat has no static " + method + " with " + values.size() + " arguments");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object convert(Class<?> type, String value) {
        if (type == int.class) {
            return Integer.parseInt(value);
        } else if (type == long.class) {
            return Long.parseLong(value);
        } else if (type == double.class) {
            return Double.parseDouble(value);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(value);
        } else if (type == String[].class) {
            return value.isEmpty() ? new String[0] : value.split("\\|", -1);
        } else if (android.content.Context.class.isAssignableFrom(type) && type.isInstance(stack.get(0).controller.get())) {
            return stack.get(0).controller.get();
        } else if ("null".equals(value) && !type.isPrimitive()) {
            return null;
        } else if (type.isEnum()) {
            return Enum.valueOf((Class) type, value);
        } else if (type == String.class || type == Object.class) {
            return value;
        }
        throw new IllegalArgumentException("no " + type.getName() + " from \"" + value + "\"");
    }

    /** Clicks the view, or (as a touch does) its nearest clickable parent. */
    public void click(String idName) {
        View v = find(idName);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle(stepMillis);
    }

    /** Types into the view, or into the first text field inside it (an input made of several views). */
    public void type(String idName, String text) {
        field(find(idName)).setText(text);
        // a complete input may submit itself (a code): the program runs on as after a click
        settle(1500);
    }

    private static TextView field(View v) {
        if (v instanceof TextView) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = field(((ViewGroup) v).getChildAt(i));
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Types the code that the backend last sent to the address, as a user copies it from the mail. */
    public void typeCode(String idName, String address) {
        String code = backend.sentCode(address);
        // the mail may take a while: the program runs on meanwhile
        for (long end = System.currentTimeMillis() + WAIT_MILLIS; code == null && System.currentTimeMillis() < end; ) {
            settle(200);
            code = backend.sentCode(address);
        }
        if (code == null) {
            throw new IllegalStateException("no code was sent to " + address);
        }
        type(idName, code);
    }

    /** The back key: to the dialog on top, else to the top activity. */
    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
        settle(stepMillis);
    }

    /** Lets the main looper and the clock run for about the given time, as the program's threads answer. */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            manageActivities();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    public void finishAll() {
        while (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).controller.pause().stop().destroy();
        }
    }

    /** Creates the activities that were started and ends the ones that finished, as the system does. */
    private void manageActivities() {
        boolean changed = true;
        while (changed) {
            changed = false;
            Application app = RuntimeEnvironment.getApplication();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                int requestCode = -1;
                ShadowActivity.IntentForResult forResult =
                        shadowOf(app).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent.filterEquals(started)) {
                    shadowOf(app).getNextStartedActivityForResult();
                    requestCode = forResult.requestCode;
                }
                start(started, requestCode, requesters.remove(started));
                changed = true;
            }
            Entry last = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (last != null && last.controller.get().isFinishing()) {
                stack.remove(last);
                Activity done = last.controller.get();
                last.controller.pause().stop().destroy();
                // the result goes to the activity that asked for it, while it lives
                if (last.requestCode >= 0 && last.caller != null && !last.caller.isFinishing() && !last.caller.isDestroyed()) {
                    shadowOf(last.caller).receiveResult(last.intent, shadowOf(done).getResultCode(),
                            shadowOf(done).getResultIntent());
                }
                if (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).controller.restart().resume();
                }
                System.out.println("> finished " + done.getClass().getName());
                changed = true;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void start(Intent intent, int requestCode, Activity caller) {
        Application app = RuntimeEnvironment.getApplication();
        String className;
        if (intent.getComponent() != null) {
            className = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                System.out.println("> started outside the app: " + intent);
                return;
            }
            className = info.activityInfo.name;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(className).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no class " + className, e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().getClass() == cls) {
                    while (stack.size() > i + 1) {
                        stack.remove(stack.size() - 1).controller.pause().stop().destroy();
                    }
                    stack.get(i).controller.newIntent(intent).restart().resume();
                    return;
                }
            }
        }
        // as Android does: the covered activity pauses, the new one is created, started and resumed, and the covered
        // one stops once the main thread is idle
        Entry covered = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (covered != null) {
            covered.controller.pause();
        }
        System.out.println("> started " + className);
        stack.add(new Entry(Robolectric.buildActivity(cls, intent).setup(), intent, requestCode, caller));
        if (covered != null) {
            shadowOf(Looper.getMainLooper()).idle();
            covered.controller.stop();
        }
    }

    /** The dialogs still showing over the top activity, the last shown first. */
    private List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && ownerOf(d) == top()) {
                showing.add(0, d);
            }
        }
        return showing;
    }

    private static Activity ownerOf(Dialog dialog) {
        android.content.Context c = dialog.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    Dialog dialog() {
        List<Dialog> showing = dialogs();
        return showing.isEmpty() ? null : showing.get(0);
    }

    /** The view with the id name, in the dialogs showing (the top one first), then in the top activity. */
    public View find(String idName) {
        // a screen that the last step started may still be on its way
        for (long end = System.currentTimeMillis() + WAIT_MILLIS; findNow(idName) == null && System.currentTimeMillis() < end; ) {
            settle(100);
        }
        View v = findNow(idName);
        if (v == null) {
            throw new IllegalArgumentException("no view with id " + idName + " on " + top().getClass().getName());
        }
        return v;
    }

    private View findNow(String idName) {
        Activity activity = top();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View v = null;
        for (Dialog dialog : dialogs()) {
            if (id != 0 && v == null) {
                v = dialog.getWindow().getDecorView().findViewById(id);
            }
        }
        if (v == null && id != 0) {
            v = activity.findViewById(id);
        }
        return v;
    }

    /** Prints the top activity (and a dialog over it) with the views it shows. */
    public void dump() {
        Activity activity = top();
        System.out.println("Activity: " + activity.getClass().getName()
                + "  " + androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                        .getLifecycleStageOf(activity)
                + "  title=\"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        layout(root);
        dump(activity.findViewById(android.R.id.content), "  ");
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            System.out.println("Dialog: " + dialog.getClass().getName());
            View dialogRoot = dialog.getWindow().getDecorView();
            layout(dialogRoot);
            dump(dialogRoot.findViewById(android.R.id.content), "  ");
        }
    }

    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1920, 1080);
        // as the window's second pass does: views that asked for a layout during this one (a layout listener that moved
        // views) are laid out again, their parents with them
        if (forceRequestedLayouts(root)) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1920, 1080);
        }
    }

    private static boolean forceRequestedLayouts(View v) {
        boolean requested = v.isLayoutRequested();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                requested |= forceRequestedLayouts(((ViewGroup) v).getChildAt(i));
            }
        }
        if (requested) {
            v.forceLayout();
        }
        return requested;
    }

    private static void dump(View v, String indent) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException ignored) {
                // generated id
            }
        }
        if (v instanceof TextView) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
