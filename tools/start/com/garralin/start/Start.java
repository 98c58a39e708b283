// The start command (not a test): boots the app through its manifest in Robolectric, which hosts it
// here as a phone would, starts the manifest's launcher activity (or the activity named on the
// command line), lets its screen run for a few seconds, prints the texts on screen (the activity's
// window, then the dialogs and popups above it) and the latest toast, if any, and writes a PNG of the
// activity's window under target/. When the screen starts another activity by itself, that one is
// shown next.
// Further arguments are what a user does on the screens, in order: "id=text" types into the view
// with that id, "@id" taps it; each is done on the first screen that has the view. "~text" taps the
// shown view with exactly that text (a list row, a dialog or popup button): the shown windows are
// searched, the topmost first, and the nearest clickable view or list item above the text (or under
// it, for a word laid on an image button) is tapped.
// "<" presses back.
package com.garralin.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class Start {
    private static final int MAX_SCREENS = 5;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        StringBuilder steps = new StringBuilder();
        for (String arg : args) {
            if (arg.contains("=") || arg.startsWith("@") || arg.startsWith("~") || arg.equals("<")) {
                steps.append(arg).append('\n');
            } else {
                System.setProperty("start.activity", arg);
            }
        }
        System.setProperty("start.steps", steps.toString());
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Host {
        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // the host is a phone with GPS and an orientation sensor, whose user allows what the app asks for
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
            shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
            Deque<String> steps = new ArrayDeque<>(Arrays.asList(System.getProperty("start.steps", "").split("\n")));
            steps.remove("");
            String name = System.getProperty("start.activity");
            Intent intent = name == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    : new Intent().setClassName(app, name);
            if (intent == null) {
                System.out.println("the manifest names no launcher activity: name one, e.g. -Dexec.args=com.garralin.mobile.TestActivity");
            }
            for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
                if (intent.getComponent() == null) {
                    System.out.println("started outside the app: " + intent);
                    break;
                }
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
                View root = activity.getWindow().getDecorView();
                idle(3);
                while (!steps.isEmpty()) {
                    String step = steps.peek();
                    if (step.equals("<") || step.startsWith("~")) {
                        View text = step.equals("<") ? null : findShownText(root, step.substring(1));
                        if (step.startsWith("~") && text == null) {
                            break;
                        }
                        steps.pop();
                        if (text == null) {
                            pressBack(activity, root);
                        } else {
                            tap(text);
                        }
                        idle(2);
                        continue;
                    }
                    String id = step.startsWith("@") ? step.substring(1) : step.substring(0, step.indexOf('='));
                    View view = root.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
                    if (view == null) {
                        break;
                    }
                    steps.pop();
                    if (step.startsWith("@")) {
                        view.performClick();
                    } else {
                        ((TextView) view).setText(step.substring(step.indexOf('=') + 1));
                    }
                    idle(2);
                }
                System.out.println("=== " + cls.getName() + " ===");
                List<View> windows = windows(root);
                Collections.reverse(windows);
                for (View window : windows) {
                    printTexts(window);
                }
                if (ShadowToast.getLatestToast() != null) {
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                }
                File png = new File("target", "start-" + screen + "-" + cls.getSimpleName() + ".png");
                writePng(root, png);
                System.out.println("screen: " + png.getPath());
                intent = shadowOf(app).getNextStartedActivity();
            }
        }

        /** Runs the screen's main thread for about that many seconds, letting its worker threads finish. */
        private static void idle(int seconds) throws InterruptedException {
            for (int i = 0; i < seconds * 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
        }

        /** The shown windows from the topmost down to the activity's own, root. */
        private static List<View> windows(View root) {
            List<View> windows = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
            windows = windows.subList(Math.max(0, windows.indexOf(root)), windows.size());
            Collections.reverse(windows);
            windows.removeIf(window -> !window.isShown());
            return windows;
        }

        private static View findShownText(View root, String text) {
            for (View window : windows(root)) {
                View found = findText(window, text);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        private static View findText(View view, String text) {
            if (!view.isShown()) {
                return null;
            }
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = group.getChildCount() - 1; i >= 0; i--) {
                    View found = findText(group.getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        /**
         * Taps the nearest clickable view or list item at or above the view; a clickable view that a
         * label lies on (drawn before it, under its centre) is the one a finger on the label reaches.
         */
        private static void tap(View view) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) {
                    v.performClick();
                    return;
                }
                if (v.getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) v.getParent();
                    Rect hit = new Rect();
                    for (int i = parent.indexOfChild(v) - 1; i >= 0; i--) {
                        View under = parent.getChildAt(i);
                        under.getHitRect(hit);
                        if (under.isShown() && under.isClickable() && hit.contains((v.getLeft() + v.getRight()) / 2, (v.getTop() + v.getBottom()) / 2)) {
                            under.performClick();
                            return;
                        }
                    }
                }
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    return;
                }
            }
        }

        /** Back on the topmost window: the activity's, or a dialog's or popup's key handling. */
        private static void pressBack(Activity activity, View root) {
            View top = windows(root).get(0);
            if (top == root) {
                activity.onBackPressed();
            } else {
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        }

        private static void printTexts(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }

        private static void writePng(View root, File file) throws Exception {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
    }
}
