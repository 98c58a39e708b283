/*
 * Robolectric tests of BusinessActivity, the module picker, run against server state written as
 * files in the app's files/server folder. Before each test, seedServer writes a user and an app
 * list, then logs in through the survey logic. start opens the activity, waits for its loading
 * view to hide and lays out the list so its rows exist. names and tap read and click those rows.
 * The tests cover list order and grid span, choosing an in-app module, an external app before and
 * after it is installed, an unpermitted module and a failed list.
 */
package com.garralin.cloudquery_leader_chq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.service.LocService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BusinessActivityTest {
    private Application app;
    private File server;

    @Before
    public void seedServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new File(app.getFilesDir(), "server");
        // The user's last field lists DLGQJC, WRJ and CGJC; the first test expects exactly these
        // three first, then YDSP, with LZGD absent.
        write("users.txt", "ann,pw,u1,139,500101:万州区,DLGQJC|WRJ|CGJC");
        write("apps.txt", "YDSP,用地审批监测,,,1\nDLGQJC,变更监测,,9,1\nLZGD,乱占耕地,,,0\nWRJ,无人机举证,,,1\nCGJC,常规监测,,,1");
        PubDef.GwLoginInfo login = new PubDef.GwLoginInfo();
        login.loginName = "ann";
        login.passWord = "pw";
        SurveyApp surveyApp = (SurveyApp) app;
        // Login must succeed so the activity finds a session; the last test deletes session.txt to
        // make the list load fail.
        assertTrue(surveyApp.getSurveyLogic().login("1.0", surveyApp, login, "", "", null, new ArrayList<PubDef.AreaEntity>(),
                surveyApp.getMyAccount(), new StringBuffer()));
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(server, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private BusinessActivity start() throws Exception {
        BusinessActivity activity = Robolectric.buildActivity(BusinessActivity.class, new Intent(app, BusinessActivity.class)).setup().get();
        View loading = activity.findViewById(R.id.ll_assets_pb);
        // Polls at most 200 times, each a 10 ms sleep plus a main looper idle, about 2 s, until
        // the background load hides the progress view.
        for (int i = 0; i < 200 && loading.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Without an explicit measure and layout the RecyclerView has no size under Robolectric,
        // creates no children, and names would return an empty list.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return activity;
    }

    private static List<String> names(BusinessActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so names sees the rows that fit in 720×1280, in display
        // order.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.bus_name)).getText().toString());
        }
        return names;
    }

    private static void tap(BusinessActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Clicks the icon inside the row. A missing name gives indexOf -1, so getChildAt returns
        // null and the click throws.
        list.getChildAt(names(activity).indexOf(name)).findViewById(R.id.bus_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsPermittedAppsFirstThenUnpermittedTwoToARow() throws Exception {
        BusinessActivity activity = start();
        // The three user-listed codes come in apps.txt order, followed by YDSP.
        assertEquals(Arrays.asList("变更监测", "无人机举证", "常规监测", "用地审批监测"), names(activity));
        RecyclerView list = activity.findViewById(R.id.recycler);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }

    @Test
    public void choosingAnInAppModuleSavesItStartsTrackRecordingForDlgqjcAndReturns() throws Exception {
        BusinessActivity activity = start();
        tap(activity, "变更监测");
        SharedPreferences user = app.getSharedPreferences("user", 0);
        assertEquals("DLGQJC", user.getString("task_permission", ""));
        // "9" is the fourth field of the DLGQJC line in apps.txt, saved under
        // CONFIG_VIDEO_PHOTO_MAX_NUM.
        assertEquals("9", user.getString("CONFIG_VIDEO_PHOTO_MAX_NUM", ""));
        assertEquals(LocService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A new activity is started because the first one finished after the choice; choosing CGJC
        // then stops the LocService that DLGQJC started.
        activity = start();
        tap(activity, "常规监测");
        assertEquals("CGJC", user.getString("task_permission", ""));
        assertEquals(LocService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void externalAppStartsWhenInstalledElseItsPackageIsDownloadedAndOffered() throws Exception {
        BusinessActivity activity = start();
        tap(activity, "无人机举证");
        // With the app not installed, confirming the dialog starts a download; the loop polls for
        // the resulting install intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_ok).performClick();
        Intent install = null;
        for (int i = 0; i < 200 && install == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(SurveyApp.TEMP_PATH, "autopilot.apk");
        // The downloaded file must match the server's apk byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(new File(server, "apk/autopilot.apk").toPath()), Files.readAllBytes(apk.toPath())));

        // Once the package is registered with the shadow package manager, the same tap opens it
        // directly, with the login action and the account's uisToken as the password extra.
        PackageInfo autopilot = new PackageInfo();
        autopilot.packageName = "com.garralin.autopilot";
        shadowOf(app.getPackageManager()).installPackage(autopilot);
        tap(activity, "无人机举证");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.garralin.autopilot.login", open.getAction());
        assertEquals(((SurveyApp) app).getMyAccount().uisToken, open.getStringExtra("password"));
    }

    @Test
    public void unpermittedModuleAndFailedListOnlyTellTheUser() throws Exception {
        BusinessActivity activity = start();
        tap(activity, "用地审批监测");
        assertEquals("暂无权限，无法使用！", ShadowToast.getTextOfLatestToast());
        // An unpermitted tap only shows a toast and leaves the activity open.
        assertFalse(activity.isFinishing());

        // Deleting session.txt makes the list request fail; the toast carries the failure reason
        // and no rows appear.
        new File(server, "session.txt").delete();
        activity = start();
        assertEquals("分中心数据获取失败_未登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, names(activity).size());
    }
}
