/*
 * Robolectric tests drive MainActivity against a file-backed stub server whose answers each test
 * seeds through AppFixture.server. They cover the startup sync of config tasks, enum and region
 * databases and interest points, and task push, revoke and assignment broadcasts. They also cover
 * re-login after a restored process regains network, activity results relayed as broadcasts, the
 * map buttons, the intro popup, QR login and the double back press that exits. Outcomes that
 * arrive later are awaited by handing AppFixture.until a condition, while AppFixture.idle is used
 * where the expected result is that nothing happens. The static helpers read state the app keeps
 * in singletons, in SurveyApp's static paths and in the stub's files under the app's files
 * directory.
 */
package com.garralin.cloudquery_leader_chq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader_chq.gallery.db.GalleryImporter;
import com.garralin.cloudquery_leader_chq.gallery.util.RegionFileHelper;
import com.garralin.cloudquery_leader_chq.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader_chq.interestpoint.db.InterestPointMgr;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garralin.mobile.core.MapPos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The registered config task that the seeded package (stubs/server/packages/cq_tbbg.db) holds. */
    private static LownerConfigInfo task() {
        // Null until cq_tbbg is registered and again after it is revoked, so the tests poll on
        // this to see a registration appear or vanish.
        return AllConfigTaskInfoHelper.getHelper().getLowerConfigTask("cq_tbbg");
    }
    /**
     * Reads a file the stub server keeps in the "server" folder of the app's files directory, such
     * as its record of confirmed messages or sessions; Files.readAllBytes throws if that file has
     * not been written yet.
     */
    private static String read(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "server/" + name);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The enum db's version; -1 while it is not (completely) there. */
    private static int eumnVersion() {
        try {
            // A missing file, or one that is not a readable database, makes openDatabase throw
            // SQLiteException, which is a RuntimeException, so the poll sees -1 instead of
            // failing.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(SurveyApp.CONFIG_TASK_PATH + "/EUMN.DB", null, SQLiteDatabase.OPEN_READONLY);
            // getVersion returns the db's user_version, which must reach the 3 announced in
            // enum/info.json.
            int version = db.getVersion();
            db.close();
            return version;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    @Test
    public void startSyncsConfigTasksServerListsEnumAndRegionDbsAndInterestPoints() throws Exception {
        // The stub announces enum db version 3 and where to fetch it; the wait below only ends
        // once the fetched file reports that version.
        AppFixture.server("enum/info.json", "{\"version\":3,\"path\":\"enum/EUMN.DB\"}");
        // Comma-separated key,value lines: the app must take autoLoadNum 7 and write region
        // version 2 into its region info file, and both are asserted below.
        AppFixture.server("config.txt", "autoLoadNum,7\nregionVersion,2\nregionDb,region/region.db");
        MainActivity main = AppFixture.startMain(R.id.ll_dlgq);
        List<InterestBean.InterestPointBean> points = new ArrayList<>();
        StringBuffer err = new StringBuffer();
        // All four syncs must finish before asserting; getAllPoints fills points as a side effect
        // and reports through its boolean, so the list is inspected only after the wait.
        AppFixture.until(() -> task() != null && new File(SurveyApp.REGION_INFO_PATH).exists() && eumnVersion() == 3
                && InterestPointMgr.getInstance(main).getAllPoints(points, err) && !points.isEmpty());
        LownerConfigInfo task = task();
        // The login created a per-user db under USER_PATH, in a folder named by the user id u1001.
        assertTrue(new File(SurveyApp.USER_PATH, "u1001/user.db").exists());
        // The task's local db sits directly in CONFIG_TASK_PATH, not in a subfolder.
        assertEquals(new File(SurveyApp.CONFIG_TASK_PATH), new File(task.locaDbpath).getParentFile());
        assertTrue(new File(task.locaDbpath).exists());
        // With a default of 0, reading 999 shows that a business setting was stored under the
        // task's bizId.
        assertEquals(999, main.getSharedPreferences("SP_BIZ_SETTING", 0).getInt("cq_tbbg", 0));
        assertEquals("督查执法", GalleryImporter.getInstance(main).getTaskBiz("6", err).getName());
        assertEquals(7, ((SurveyApp) main.getApplication()).autoLoadNum);
        assertEquals(3, eumnVersion());
        assertEquals("2", RegionFileHelper.readFile(new File(SurveyApp.REGION_INFO_PATH)));
        assertEquals(2, points.size());
    }

    @Test
    public void pushedTaskMessagesAddAConfigTaskAndARevokeRemovesIt() throws Exception {
        // An empty task list keeps startup from registering cq_tbbg, so the task found below must
        // come from the pushed message.
        AppFixture.server("configtasks.txt", "");
        MainActivity main = AppFixture.startMain(R.id.ll_dlgq);
        // Tells MainActivity to fetch pending messages; each one is confirmed back to the stub,
        // which records "user,messageId" lines such as surveyor,m3.
        main.sendBroadcast(new Intent("new.msg.push"));
        AppFixture.until(() -> task() != null);
        File db = new File(task().locaDbpath);
        assertTrue(db.exists());
        assertTrue(read("confirmed.txt").contains("surveyor,m3"));

        // A delete action for the same bizId must unregister the task and remove its local db
        // file.
        PubDef.GwMessage msg = new PubDef.GwMessage();
        msg.bizId = "cq_tbbg";
        msg.action = PubDef.ReformTaskMessageAction.ACTION_TASK_DEL.intValue();
        // Revokes travel as a list of GwMessage under the "revoke" extra.
        main.sendBroadcast(new Intent("revoke.msg.push").putExtra("revoke", new ArrayList<>(Arrays.asList(msg))));
        AppFixture.until(() -> task() == null);
        assertNull(task());
        assertFalse(db.exists());

        // The same message, reused as an assignment of type 3 whose data is a file URI to the
        // seeded package, installs the task again at the same db path.
        msg.type = 3;
        msg.action = PubDef.ReformTaskMessageAction.ACTION_ASSIGN.intValue();
        msg.data = new File(main.getFilesDir(), "server/packages/cq_tbbg.db").toURI().toString();
        main.sendBroadcast(new Intent("new.msg").putExtra("message", new ArrayList<>(Arrays.asList(msg))));
        AppFixture.until(() -> task() != null);
        assertTrue(db.exists());
    }

    @Test
    public void aReviewMessageIsOnlyMarkedHandledItsDataIsNotDownloaded() throws Exception {
        AppFixture.server("configtasks.txt", "");
        // One pending message r1 of type 2 that points at the same package the assignment above
        // used.
        AppFixture.server("messages.json", "[{\"id\":\"r1\",\"to\":\"surveyor\",\"kind\":\"task\",\"type\":2,\"bizId\":\"cq_tbbg\","
                + "\"action\":1,\"time\":\"1704240000000\",\"data\":\"packages/cq_tbbg.db\",\"count\":1,\"userData\":\"\"}]");
        MainActivity main = AppFixture.startMain(R.id.ll_dlgq);
        main.sendBroadcast(new Intent("new.msg.push"));
        // A fixed wait rather than until(), since success means nothing gets registered and so no
        // condition ever turns true.
        AppFixture.idle(3000);
        // The message is acknowledged, yet the task stays unregistered because its data was not
        // fetched.
        assertTrue(read("confirmed.txt").contains("surveyor,r1"));
        assertNull(task());
    }

    /** The main screen as the system restores it in a new process: stored login data, not logged in online. */
    private static MainActivity restoredMain(int mode, String token) throws Exception {
        SurveyApp app = AppFixture.phone();
        // Writes the stored login that a previous session would leave in the "user" prefs; mode
        // and token vary by test: 0 with no token logs in again when the network returns, while 1
        // with a stale token falls back to LoginActivity.
        app.getSharedPreferences("user", 0).edit().putInt("loginmode_2.13", mode).putString("loginname", "surveyor")
                .putString("password", "survey123").putString("login_tel", "13800000000").putString("login_token", token)
                .putString("userId", "u1001").putString("phone_num", "13800000000").putString("rname", "调查员").commit();
        // Built straight from an intent, skipping the login screens, the way a restore into a new
        // process would start it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        AppFixture.idle(1000);
        // Precondition: nothing is online yet, so any later online login is caused by the
        // broadcast below.
        assertFalse(app.isOnlineLogin());
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return main;
    }

    @Test
    public void networkComingBackLogsInAgain() throws Exception {
        SurveyApp app = (SurveyApp) restoredMain(0, "").getApplication();
        AppFixture.until(app::isOnlineLogin);
        assertTrue(app.isOnlineLogin());
        // The stub records "user,token" for the session it issued; equality shows that the token
        // the app holds came from that login.
        assertEquals("surveyor," + app.getMyAccount().token, read("session.txt"));
    }

    @Test
    public void everyBusinessKeepsItsLoadTimeWhenTheListIsReloadedOnLogin() throws Exception {
        MainActivity main = restoredMain(0, "");
        SurveyApp app = (SurveyApp) main.getApplication();
        AppFixture.until(app::isOnlineLogin);
        // A load time of 1234 for business 7 in user.db must survive the business list being
        // reloaded on the next login.
        TaskLoadRecord record = new TaskLoadRecord();
        record.setBizId("7");
        record.setTime(1234L);
        assertTrue(GalleryImporter.getInstance(main).importRecord(record, new StringBuffer()));
        // Dropping the online flag and repeating the connectivity broadcast forces a second login,
        // and with it the reload.
        app.setOnlineLogin(false);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppFixture.until(app::isOnlineLogin);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(SurveyApp.USER_PATH + "/u1001/user.db", null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("select f_loadtime from task_biz where f_id = ?", new String[]{"7"});
        assertTrue(cursor.moveToNext());
        assertEquals(1234L, cursor.getLong(0));
        cursor.close();
        db.close();
    }

    @Test
    public void autoLoginWithAStaleTokenSendsBackToLogin() throws Exception {
        MainActivity main = restoredMain(1, "stale");
        // A rejected stale token sends the main screen to LoginActivity and clears the stored
        // token to an empty string rather than removing the key, since the default read here is
        // null.
        AppFixture.next(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertEquals("", main.getSharedPreferences("user", 0).getString("login_token", null));
    }

    private static void result(MainActivity main, int requestCode, Intent data) throws Exception {
        // Relays an activity result the way the app receives them: as a
        // "com.leader.activity_for_result" broadcast carrying data's extras plus request_code and
        // result_code RESULT_OK; new Intent(data) copies the extras and setAction replaces data's
        // action.
        main.sendBroadcast(new Intent(data).setAction("com.leader.activity_for_result")
                .putExtra("request_code", requestCode).putExtra("result_code", Activity.RESULT_OK));
        AppFixture.idle(500);
    }

    @Test
    public void aCancelledCameraResultReachesTheCameraPageOnlyFromAnAppWithThePermission() throws Exception {
        MainActivity main = AppFixture.startMain(R.id.ll_dlgq);
        // The camera page prints what it receives in plain_page_body, which stays empty until a
        // result arrives.
        main.pageManager.getCameraMgr().showLayout();
        TextView body = main.pageManager.getCameraMgr().mLayout.findViewById(R.id.plain_page_body);
        Intent cancel = new Intent("com.leader.activity_for_result").putExtra("request_code", 23)
                .putExtra("result_code", Activity.RESULT_CANCELED);
        // A second installed package sends the same cancel; the body staying empty shows that the
        // receiver drops broadcasts from a sender without the permission.
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.other";
        shadowOf(main.getPackageManager()).installPackage(other);
        main.createPackageContext(other.packageName, 0).sendBroadcast(cancel);
        AppFixture.idle(500);
        assertEquals("", body.getText().toString());

        // Sent from the app itself, the result is shown: the text starts with request code 23, a
        // newline and RESULT_CANCELED, whose value is 0.
        main.sendBroadcast(cancel);
        AppFixture.idle(500);
        assertTrue(body.getText().toString().startsWith("23\n0"));
    }

    @Test
    public void theMapStartsAndTheAreaButtonReturnsOnTheCentreOfTheUsersFirstArea() throws Exception {
        MainActivity main = AppFixture.startMain(R.id.ll_dlgq);
        // The start focus is expected at 108.4089, 30.8079 within 1e-4, which the test name calls
        // the centre of the user's first area.
        MapPos centre = main.getMapView().getFocusPos();
        assertEquals(108.4089, centre.getX(), 1e-4);
        assertEquals(30.8079, centre.getY(), 1e-4);
        // Moving the focus away first makes the button's effect visible; the button must return
        // the focus to the same centre within 1e-9.
        main.getMapView().setFocusPos(new MapPos(107.0, 29.0), 0);
        main.findViewById(R.id.map_btn_loc_area).performClick();
        assertEquals(centre.getX(), main.getMapView().getFocusPos().getX(), 1e-9);
        assertEquals(centre.getY(), main.getMapView().getFocusPos().getY(), 1e-9);
    }

    @Test
    public void theIntroShowsAfterSetupUntilItsConfirmIsTapped() throws Exception {
        MainActivity main = AppFixture.startMain(R.id.ll_dlgq);
        AppFixture.idle(500);
        // Popup windows are tracked by the application shadow, so the latest one is the intro
        // shown once setup finished.
        PopupWindow intro = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(intro.isShowing());
        intro.getContentView().findViewById(R.id.iv_intro_confirm).performClick();
        assertFalse(intro.isShowing());
        // getBoolean defaults to true here, so false proves that the confirm tap stored that the
        // intro was seen.
        assertFalse(main.getSharedPreferences("FRISTACTION", 0).getBoolean("fristMain", true));
    }

    @Test
    public void eachRefusedQrLoginShowsOnlyItsOwnError() throws Exception {
        MainActivity main = AppFixture.startMain(R.id.ll_dlgq);
        // Two passes: ShadowToast is reset each time so the latest toast belongs to this pass, and
        // the exact match shows that the second refusal shows only its own message, not one
        // combined with the first.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            // Request code 15 carries a scanned QR code; the stub refuses login:expired, and the
            // dialog's positive button confirms the login attempt.
            result(main, 15, new Intent().putExtra("codedContent", "login:expired"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppFixture.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("二维码"));
            // The toast shows the Throwable's toString, which is the class name followed by the
            // stub's message.
            assertEquals("java.lang.Throwable: 二维码已失效", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void mapButtonsResultsModuleSwitchAndBackTwiceToLeave() throws Exception {
        // One user with two areas, 500101 and 500102, and two modules, DLGQJC and ZCQY; apps.txt
        // has a line for each module.
        AppFixture.server("users.txt", "surveyor,survey123,u1001,138,500101:万州区|500102:涪陵区,DLGQJC|ZCQY,调查员");
        AppFixture.server("apps.txt", "DLGQJC,地类图斑变更监测,,9,1\nZCQY,ZCQY,,,1");
        MainActivity main = AppFixture.startMain(R.id.ll_dlgq);
        PageManager pages = main.pageManager;
        // Buttons and managers pair up by index; each click must open its manager, and one back
        // press must close it and show the map again.
        int[] buttons = {R.id.map_btn_task, R.id.map_btn_cloud, R.id.map_btn_intelligent, R.id.map_btn_platform,
                R.id.map_btn_user, R.id.map_btn_interest};
        BaseDetailMgr[] shown = {pages.getTaskMgr(), pages.getCloudMgr(), pages.getIntelligentSurveyMgr(),
                pages.getPlatformMgr(), pages.getUserMgr(), pages.getInterestMgr()};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertSame(shown[i], pages.getCurrentMgr());
            main.onBackPressed();
            assertFalse(pages.hasMgr());
            assertEquals(View.VISIBLE, main.findViewById(R.id.map).getVisibility());
        }

        // Clicking list position 1 chooses the second area, 500102; its result intent is relayed
        // as request code 11.
        SwitchAreaActivity areas = Robolectric.buildActivity(SwitchAreaActivity.class, new Intent(main, SwitchAreaActivity.class)).setup().get();
        ListView list = areas.findViewById(R.id.simple_list);
        list.performItemClick(null, 1, 1);
        result(main, 11, shadowOf(areas).getResultIntent());
        assertEquals("500102", ((SurveyApp) main.getApplication()).getCurAreaEntity().countyCode);

        // A QR code for a web login is confirmed; the stub records "code,user" in qrlogin.txt.
        result(main, 15, new Intent().putExtra("codedContent", "login:web8f3a2c"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFixture.until(() -> "登录成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(read("qrlogin.txt").contains("web8f3a2c,surveyor"));

        // Choosing the ZCQY tile in BusinessActivity must add exactly one map layer, counted
        // against the total taken here.
        int layers = main.getMapView().getLayers().count();
        main.findViewById(R.id.map_btn_business).performClick();
        BusinessActivity business = AppFixture.next(BusinessActivity.class);
        RecyclerView apps = business.findViewById(R.id.recycler);
        // RecyclerView creates its item views only during layout, so it is measured and laid out
        // at a fixed size before its children are searched.
        apps.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        apps.layout(0, 0, 720, 1280);
        for (int i = 0; i < apps.getChildCount(); i++) {
            if ("ZCQY".equals(((TextView) apps.getChildAt(i).findViewById(R.id.bus_name)).getText().toString())) {
                apps.getChildAt(i).findViewById(R.id.bus_iv).performClick();
            }
        }
        assertTrue(business.isFinishing());
        // The layer count is checked after main is paused and resumed, as happens when returning
        // from BusinessActivity.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(layers + 1, main.getMapView().getLayers().count());

        // The first back press on the bare map only shows the press-again-to-exit toast and keeps
        // the activity open.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // This security manager turns System.exit into a SecurityException carrying the status, so
        // the second back press can be observed without ending the test JVM; checkPermission is
        // left empty so everything else, including removing the manager later, stays allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onBackPressed();
            fail("the second back press leaves");
        } catch (SecurityException exit) {
            // The app exits with status -1.
            assertEquals("exit -1", exit.getMessage());
        } finally {
            // Removing the manager in finally keeps the exit block from reaching later tests.
            System.setSecurityManager(null);
        }
        assertTrue(main.isFinishing());
    }
}
