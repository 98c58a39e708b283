package com.garralin.cloudquery_leader_chq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader_chq.util.ThreadUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

/** The app on a phone with GPS and a compass whose user allows what it asks for; the start path as the user walks it. */
public final class AppFixture {
    private AppFixture() {
    }

    public static SurveyApp phone() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        // a new process: the task registry (a static) opens in this app's folders, as after a user switch
        AllConfigTaskInfoHelper.clear();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        return app;
    }

    /** Runs the main thread for about that long, letting worker threads finish their part (the serial worker each step). */
    public static void idle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 100; i++) {
            CountDownLatch done = new CountDownLatch(1);
            ThreadUtil.runOnSubThreadS(done::countDown);
            done.await(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Idles until the condition holds, for at most about 20 s of real time. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(100);
        }
    }

    /** The activity that the given one started last, created and resumed. */
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            idle(100);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("nothing was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(1000);
        return activity;
    }

    public static LoginActivity login(LoginActivity login, String name, String password) throws Exception {
        ((TextView) login.findViewById(R.id.login_name)).setText(name);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        idle(1000);
        return login;
    }

    /** Launcher → device check → the login screen. */
    public static LoginActivity launch() throws Exception {
        SurveyApp app = phone();
        Robolectric.buildActivity(DetectActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        return next(LoginActivity.class);
    }

    /** Launcher → device check → login as the seeded surveyor → the module tile → the main screen. */
    public static MainActivity startMain(int tile) throws Exception {
        login(launch(), "surveyor", "survey123");
        next(AppChoiceActivity.class).findViewById(tile).performClick();
        return next(MainActivity.class);
    }

    /** Overwrites a file of the server stand-in's state (the app's files/server). */
    public static void server(String name, String text) throws Exception {
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "server/" + name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
