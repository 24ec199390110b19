package com.vellavia.engine;

import android.app.Application;
import android.view.View;
import com.galnotra.sdk.base.jni.JniBridge;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric like a launcher would, with the stand-ins of the SDK's servers running: the
 * Application named in the manifest, then the MAIN/LAUNCHER activity and the game engine's launch calls
 * (GameRun), and prints the activity on top. Each argument is a step, followed by a new dump:
 * "click:id", "type:id=text", "code:id=address" (types the code the backend last sent there),
 * "jni:method[:a,b]" (a JniBridge entry as the engine calls it; a String[] argument is "x|y"),
 * "call:class.method[:a,b]" (another static entry the engine calls, such as the forum's; only the project's own
 * code under src/main, no stand-in), "chat:method[:a,b]"
 * (the chat's facade or the IM core's callbacks, as the engine makes them), "scroll:id" (scrolls a column to its end),
 * "back", "wait:ms".
 * The native stand-in prints what reaches the game ("[llhsdk] ...", "[EngineDll] ...").
 */
public final class RunApp {
    public static void main(String[] args) {
        // the sandbox loads its own copy of this class: hand the arguments over in a system property
        System.setProperty("runapp.steps", String.join(" ", args));
        // native graphics (real pixels) only when a screenshot is asked for
        String png = System.getProperty("runapp.png", "");
        Result result = new JUnitCore().run(png.isEmpty() ? Launch.class : LaunchNativeGraphics.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Not a test: the vehicle that gives RobolectricTestRunner's sandbox to main(). */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class LaunchNativeGraphics extends Launch {}

    /**
     * Conscrypt off: the stand-ins start before Robolectric would install it, and the JDK's TLS can't run over it. The
     * device's screen is a phone's 1920x1080 px landscape one (xxhdpi, 640x360dp) that the host lays the views out on
     * (what the program reads of its window, such as the visible frame, agrees).
     */
    @RunWith(RobolectricTestRunner.class)
    @ConscryptMode(ConscryptMode.Mode.OFF)
    @Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
    public static class Launch {
        /** The stand-ins run before the Application is created: MyApplication starts the SDK, which reads them. */
        @BeforeClass
        public static void startStandIns() throws Exception {
            GameRun.startStandIns();
        }

        @AfterClass
        public static void stopStandIns() {
            GameRun.stopStandIns();
        }

        @Test
        public void launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + app.getClass().getName());
            GameRun run = new GameRun();
            run.launch(new JniBridge());
            dump(run);
            for (String step : System.getProperty("runapp.steps", "").split("\\s+")) {
                if (step.isEmpty()) {
                    continue;
                }
                System.out.println("> " + step);
                String[] kv = step.split(":", 2);
                String arg = kv.length > 1 ? kv[1] : "";
                switch (kv[0]) {
                    case "click":
                        run.click(arg);
                        break;
                    case "type":
                        run.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                        break;
                    case "code":
                        run.typeCode(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                        break;
                    case "jni": {
                        String[] call = arg.split(":", 2);
                        Object answer = run.jni(call[0], call.length > 1 ? call[1] : "");
                        if (answer != null) {
                            System.out.println("  = " + answer);
                        }
                        break;
                    }
                    case "call": {
                        // call:<class>.<static method>[:a,b]
                        String[] call = arg.split(":", 2);
                        int dot = call[0].lastIndexOf('.');
                        Class<?> cls = Class.forName(call[0].substring(0, dot));
                        if (!ownClass(cls)) {
                            throw new IllegalArgumentException(cls.getName() + " is not the project's own code (src/main/java)");
                        }
                        Object answer = run.call(cls, call[0].substring(dot + 1), call.length > 1 ? call[1] : "");
                        if (answer != null) {
                            System.out.println("  = " + answer);
                        }
                        break;
                    }
                    case "chat": {
                        String[] call = arg.split(":", 2);
                        Object answer = run.chat(call[0], call.length > 1 ? call[1] : "");
                        if (answer != null) {
                            System.out.println("  = " + answer);
                        }
                        break;
                    }
                    case "scroll":
                        // swipes up to the end of a column taller than the screen (a ScrollView stops at its end)
                        run.find(arg).scrollTo(0, ((android.view.ViewGroup) run.find(arg)).getChildAt(0).getHeight());
                        break;
                    case "back":
                        run.back();
                        break;
                    case "wait":
                        run.settle(Long.parseLong(arg));
                        break;
                    default:
                        throw new IllegalArgumentException("unknown step " + step);
                }
                dump(run);
                if (run.top() == null) {
                    break;
                }
            }
            run.finishAll();
        }

        /** Whether the class is the project's own code (its source under src/main/java), not a stand-in of stubs/. */
        private static boolean ownClass(Class<?> cls) {
            String path = "src/main/java/" + cls.getName().replaceFirst("\\$.*", "").replaceFirst("Kt$", "").replace('.', '/');
            return new java.io.File(path + ".java").isFile() || new java.io.File(path + ".kt").isFile();
        }

        private static void dump(GameRun run) {
            System.out.flush();
            System.err.flush();
            if (run.top() == null) {
                // as on a device: the app's last activity finished, the home screen shows
                System.out.println("No activity: the app's last activity finished; the steps after this one are not run");
                return;
            }
            run.dump();
            String png = System.getProperty("runapp.png");
            if (png != null && !png.isEmpty()) {
                View root = run.top().getWindow().getDecorView();
                android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(
                        root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
                android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
                root.draw(canvas);
                if (run.dialog() != null && run.dialog().getWindow() != null) {
                    run.dialog().getWindow().getDecorView().draw(canvas); // the dialog over it, as the screen shows it
                }
                try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
                    bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
                } catch (java.io.IOException e) {
                    throw new RuntimeException(e);
                }
                System.out.println("Screenshot: " + png);
            }
        }
    }
}
