package com.vellavia.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric like a launcher would: the Application named in the manifest,
 * then the MAIN/LAUNCHER activity, and prints what that activity shows.
 * Arguments: optional "click:<view id name>" steps, each followed by a new dump.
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

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + app.getClass().getName());
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) {
                throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls =
                    (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            try (ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(cls, launch).setup()) {
                Activity activity = controller.get();
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                dump(activity);
                for (String step : System.getProperty("runapp.steps", "").split("\\s+")) {
                    if (step.startsWith("click:")) {
                        View v = find(activity, step.substring("click:".length()));
                        System.out.println("> " + step);
                        v.performClick();
                        Shadows.shadowOf(Looper.getMainLooper()).idle();
                        dump(activity);
                    }
                }
            }
        }

        private static View find(Activity activity, String idName) {
            int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
            View v = id == 0 ? null : activity.findViewById(id);
            if (v == null) {
                throw new IllegalArgumentException("no view with id " + idName);
            }
            return v;
        }

        private static void dump(Activity activity) {
            System.out.println("Activity: " + activity.getClass().getName()
                    + "  " + androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                            .getLifecycleStageOf(activity)
                    + "  title=\"" + activity.getTitle() + "\"");
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            dump(activity.findViewById(android.R.id.content), "  ");
            String png = System.getProperty("runapp.png");
            if (png != null && !png.isEmpty()) {
                android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(
                        root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
                root.draw(new android.graphics.Canvas(bitmap));
                try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
                    bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
                } catch (java.io.IOException e) {
                    throw new RuntimeException(e);
                }
                System.out.println("Screenshot: " + png);
            }
        }

        private static void dump(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) {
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
}
