/*
 * Robolectric tests that drive the tuban detail page with real clicks and then check the effects
 * in the local task db, in broadcasts, toasts and the page manager's current page, and in text
 * files under a "server" folder in the app's files dir. seedPackage adds rows to the package db in
 * that folder before startWithPackage logs in, and open walks the UI to one tuban and keeps its
 * detail manager. The remote side is played by files: tests read objects.txt, uploads.txt,
 * cloud.txt, videorequests.txt and shares.txt to see what the app sent, and analyse writes the
 * result files the app waits for. Between steps the tests call AppFixture.idle or poll with
 * AppFixture.until before asserting.
 */
package com.garralin.cloudquery_leader_chq.configtask.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.AppFixture;
import com.garralin.cloudquery_leader_chq.MainActivity;
import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.app.UserDbManager;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader_chq.configtask.db.TaskDbFixture;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader_chq.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;
import com.garralin.cloudquery_leader_chq.util.MapUtil;
import com.garralin.cloudquery_leader_chq.view.UploadProgressDialog;
import com.garralin.cloudquery_leader_chq.workmate.db.ChatDbManager;
import com.garralin.mobile.core.MapPos;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.io.WKTReader;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The tuban detail page's actions, from the app's start: map → task → task → tuban. */
@RunWith(RobolectricTestRunner.class)
public class DetailActionsTest {
    /**
     * Exact toast text expected from each server-bound action after the login is switched to
     * offline.
     */
    private static final String OFFLINE = "离线登录状态，不支持使用该功能!";
    private final SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
    /**
     * Folder standing for the remote side: the package db is read from it, and the app's requests
     * are checked in the files written here.
     */
    private final File server = new File(app.getFilesDir(), "server");
    /**
     * Set by startWithPackage; every test that uses the UI depends on it being set first.
     */
    private MainActivity main;
    /**
     * Set by open; tests compare it with the current page to prove a refused action left the page
     * in place.
     */
    private ConfigTaskTubanNewDetailMgr detail;

    /**
     * The seed package plus an audio (f_speak) group row on tab 调查信息; tb001 drawn; each tuban with one
     * photo file.
     */
    private void seedPackage() throws Exception {
        // Edits the server's package copy, so it must run before login, when the app takes the
        // package onto the device.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(server, "packages/cq_tbbg.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Adds an f_speak group row labelled 录音 on the 调查信息 tab, which the audio recording test
        // relies on.
        db.execSQL("INSERT INTO tbtsk_group VALUES('g7','tbbg','202',2,4,'调查信息','dcxx','f_speak','录音','0',1,0)");
        // Gives tb001 a closed polygon near 108.38,30.807; the cloud query and navigation tests
        // need a drawn tuban, and navigation expects about 30.81,108.39.
        db.execSQL("UPDATE tbbg SET f_shape='POLYGON ((108.38 30.807, 108.381 30.807, 108.381 30.808, 108.38 30.807))' WHERE f_id='tb001'");
        for (String id : new String[]{"tb001", "tb002"}) {
            File photo = new File(app.getFilesDir(), "photos/" + id + ".jpg");
            photo.getParentFile().mkdirs();
            // 2048 zero bytes; upload tests later check this exact length on the stored object.
            Files.write(photo.toPath(), new byte[2048]);
            // Type-1 media row with f_isApply 0; the upload test expects it to turn to 1, and the
            // server path is the object key objects.txt must list.
            db.execSQL("INSERT INTO media(f_id,f_galleryid,f_type,f_time,f_localpath,f_serverpath,f_mediasize,f_isApply) VALUES(?,?,1,'1',?,?,2,0)",
                    new Object[]{"m_" + id, id, photo.getPath(), "media/u1001/" + id + "/1/1/" + id + ".jpg"});
        }
        db.close();
    }

    /** App start with the module tile → map → task button → the task → the tuban in that row. */
    private void open(int tile, int row) throws Exception {
        // Each click is followed by idle so the next list is filled before getChildAt reads it.
        startWithPackage(tile);
        main.findViewById(R.id.map_btn_task).performClick();
        AppFixture.idle(500);
        ((RecyclerView) main.findViewById(R.id.config_task_rv)).getChildAt(0).performClick();
        AppFixture.idle(500);
        ((RecyclerView) main.findViewById(R.id.config_list_rv)).getChildAt(row).performClick();
        AppFixture.idle(1000);
        // The detail manager now showing; kept to compare with the current page later.
        detail = main.pageManager.getConfigTaskTubanNewDetailMgr();
    }

    /** Logs in with the module tile, the package then on the device; a data manager over its tubans. */
    private ConfigTaskDataManager startWithPackage(int tile) throws Exception {
        // Seeding comes first because login takes the package from the server folder.
        seedPackage();
        main = AppFixture.startMain(tile);
        AppFixture.idle(1000);
        // Path of the on-device copy made at login, not the server copy; tests that bypass the UI
        // query it through the returned manager.
        String db = SurveyApp.CONFIG_TASK_PATH + "/tbbg.db";
        // Field list comes from the tbbg table's metadata in that same db.
        return new ConfigTaskDataManager(app, db, "tbbg", new ConfigTaskHelper(db).getTaskFieldsByTableName(TaskField.class, "tbbg"));
    }

    private void tap(int id) throws Exception {
        main.findViewById(id).performClick();
        // Half a second of idle so the click's effects settle before the caller reads views.
        AppFixture.idle(500);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The first shown TextView under v whose text starts with the given text. */
    private static TextView find(View v, String start) {
        // isShown skips views in hidden tabs, so a label present on several tabs matches only
        // where it is visible.
        if (v instanceof TextView && text(v).startsWith(start) && v.isShown()) {
            return (TextView) v;
        }
        // Depth-first in child order, so the first match in layout order wins; the instanceof in
        // the loop condition stops at leaf views.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), start);
            if (found != null) {
                return found;
            }
        }
        // null when nothing visible starts with that text.
        return null;
    }

    /** First column of the first row in the local task db. */
    private static String local(String sql) {
        return value(SurveyApp.CONFIG_TASK_PATH + "/tbbg.db", sql);
    }

    private static String value(String path, String sql) {
        // Opened read-only and closed in finally, so checks never hold the db open while the app
        // writes it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, null)) {
            // null when the query has no row; REAL columns go through getDouble so tests can
            // Double.parseDouble them, other types come back as cursor text.
            return !cursor.moveToNext() ? null : cursor.getType(0) == Cursor.FIELD_TYPE_FLOAT ? String.valueOf(cursor.getDouble(0)) : cursor.getString(0);
        } finally {
            db.close();
        }
    }

    private String serverText(String name) {
        try {
            File file = new File(server, name);
            // A missing file reads as "", so rows gives 0 instead of throwing.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private int rows(String name) {
        // Line count of a server file; "a\nb\n" splits to 2 because split drops trailing empty
        // strings, and an empty or missing file gives 0.
        return serverText(name).isEmpty() ? 0 : serverText(name).split("\n").length;
    }

    private Intent broadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Later matches overwrite earlier ones, so the latest broadcast with that action is
            // returned, or null if none was sent.
            found = action.equals(intent.getAction()) ? intent : found;
        }
        return found;
    }

    /** Fills the result field of tb001, goes back and answers "马上提交" for the completed tuban. */
    private UploadProgressDialog submit() throws Exception {
        // The required 调查结果 field is on tab_2; its value view is found through the label's parent
        // row.
        tap(R.id.tab_2);
        ((TextView) ((View) find(main.findViewById(R.id.frame), "*调查结果").getParent()).findViewById(R.id.tab2_field_value)).setText("耕地");
        tap(R.id.back_config_task_detail);
        // Leaving with the required field filled sets status 3, the completed state; the upload
        // test later expects 4.
        assertEquals("3", local("select f_status from tbbg where f_id='tb001'"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("马上提交", text(dialog.findViewById(R.id.dialog_confirm_ok)));
        // Confirming starts the upload, so the latest dialog is then the progress dialog, which
        // closes when the upload ends.
        dialog.findViewById(R.id.dialog_confirm_ok).performClick();
        final UploadProgressDialog progress = (UploadProgressDialog) ShadowDialog.getLatestDialog();
        AppFixture.until(() -> !progress.isShowing());
        return progress;
    }

    @Test
    public void uploadStoresPhotosTubanRowsAndTrackThenMarksTheTubanUploaded() throws Exception {
        open(R.id.ll_dlgq, 0);
        // Track log named with today's date in yyyyMMdd form, the file the upload sends along with
        // the task data.
        File track = new File(PubDef.LOC_LOG_DIR, "Loc_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt");
        Files.write(track.toPath(), "1,108.38,30.807\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("100%", text(submit().findViewById(R.id.upload_percent)));
        assertEquals("4", local("select f_status from tbbg where f_id='tb001'"));
        assertEquals("1", local("select f_isApply from media where f_id='m_tb001'"));
        assertEquals("cq_tbbg", broadcast("task.uploaded").getStringExtra("bizid"));
        // A finished upload returns to the tuban list.
        assertSame(main.pageManager.getTubanListMgr(), main.pageManager.getCurrentMgr());
        // One line per stored object: bucket, key, byte size and a trailing flag.
        assertEquals("survey-media,media/u1001/tb001/1/1/tb001.jpg,2048,1\n", serverText("objects.txt"));
        assertEquals(2048, new File(server, "obs/survey-media/media/u1001/tb001/1/1/tb001.jpg").length());
        // Upload records are written in the background, so wait until both are present before
        // reading them.
        AppFixture.until(() -> rows("uploads.txt") == 2);
        String[] uploads = serverText("uploads.txt").split("\n");
        assertTrue(uploads[0].startsWith("surveyor,configtask,cq_tbbg,"));
        // The fourth field of the first record is a path under the server folder to the uploaded
        // db copy, which must hold only tb001 and its media.
        String db = new File(server, uploads[0].split(",")[3]).getPath();
        assertEquals("1 tb001", value(db, "select count(*) || ' ' || max(f_id) from tbbg"));
        assertEquals("1 m_tb001", value(db, "select count(*) || ' ' || max(f_id) from media"));
        // The second record is the track file.
        assertTrue(uploads[1].startsWith("surveyor,track," + track.getName() + ","));
    }

    @Test
    public void uploadWithoutStorageGrantChangesNothing() throws Exception {
        // Replaces the server config with only these three keys, after which the upload is refused
        // with the storage toast.
        AppFixture.server("config.txt", "autoLoadNum,10\nregionVersion,1\nregionDb,region/region.db\n");
        open(R.id.ll_cgjc, 0);
        submit();
        assertEquals("上传失败：未开通对象存储", ShadowToast.getTextOfLatestToast());
        assertEquals("3", local("select f_status from tbbg where f_id='tb001'"));
        assertEquals("0", local("select f_isApply from media where f_id='m_tb001'"));
        // Neither the object store nor the upload log received anything, and the detail page stays
        // open.
        assertFalse(new File(server, "objects.txt").exists() || new File(server, "uploads.txt").exists());
        assertSame(detail, main.pageManager.getCurrentMgr());
    }

    private int cloudIcon() {
        // Resource id of the cloud icon's drawable; the query state is read from it: in-progress
        // icon while waiting, result icon when done, plain icon after all failed.
        return shadowOf(((ImageView) main.findViewById(R.id.snap_detail_iv_cloud)).getDrawable()).getCreatedFromResId();
    }

    /** The server analyses the query in that row of cloud.txt: a result db, or an empty file when it failed. */
    private void analyse(int row, boolean ok) throws Exception {
        // Index 8 of that cloud.txt row is the path of the result the app waits for; a db with a
        // table counts as success, an empty file as failure.
        File result = new File(server, serverText("cloud.txt").split("\n")[row].split(",")[8]);
        if (ok) {
            SQLiteDatabase.openOrCreateDatabase(result, null).execSQL("create table result(f_name text)");
        } else {
            result.createNewFile();
        }
    }

    /** Taps the cloud button on tb001 and waits for its query to be stored. */
    private String query() throws Exception {
        tap(R.id.snap_detail_iv_cloud);
        // The in-progress icon shows the query was sent and its request id stored.
        AppFixture.until(() -> cloudIcon() == R.drawable.new_cloud_ing_icon_translucent);
        return local("select f_requestid from tbbg where f_id='tb001'");
    }

    @Test
    public void cloudQuerySendsOneQueryPerNodeThenOpensTheResult() throws Exception {
        open(R.id.ll_dlgq, 0);
        String requestId = query();
        String[] rows = serverText("cloud.txt").split("\n");
        // Two rows, one per node, both with the same request id and 重庆基础.
        assertEquals(2, rows.length);
        assertTrue(rows[0].contains("," + requestId + ",重庆基础,") && rows[1].contains("," + requestId + ",重庆基础,"));
        analyse(0, true);
        analyse(1, true);
        // The result icon appears only after both nodes answered.
        AppFixture.until(() -> cloudIcon() == R.drawable.new_cloud_result_icon_translucent);
        tap(R.id.snap_detail_iv_cloud);
        assertSame(main.pageManager.getCloudResultMgr(), main.pageManager.getCurrentMgr());
        ViewGroup pages = main.findViewById(R.id.ui_container);
        // The result page is the last child of ui_container and its body shows the request id.
        assertTrue(text(pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.plain_page_body)).contains(requestId));
    }

    @Test
    public void cloudQueryIsSentAgainOnlyWhenEveryServiceFailed() throws Exception {
        open(R.id.ll_dlgq, 0);
        String first = query();
        analyse(0, false);
        // Gives the app time to see the first failure; one failure alone does not reset the query.
        AppFixture.idle(5000);
        tap(R.id.snap_detail_iv_cloud);
        // With one node still pending, a tap only toasts and sends nothing.
        assertEquals("正在分析中，请等待……", ShadowToast.getTextOfLatestToast());
        analyse(1, false);
        AppFixture.until(() -> cloudIcon() == R.drawable.new_cloud_icon_translucent);
        // Once both failed the icon is plain again and no row was added; a new query gets a new
        // request id and adds two rows, 2 to 4.
        assertEquals(2, rows("cloud.txt"));
        assertNotEquals(first, query());
        assertEquals(4, rows("cloud.txt"));
    }

    @Test
    public void drawnParcelIsStoredWithItsCentreAndArea() throws Exception {
        // Row 1 opens tb002, which has no shape yet.
        open(R.id.ll_cgjc, 1);
        tap(R.id.dikuai_img);
        assertSame(main.pageManager.getDrawShapeMgr(), main.pageManager.getCurrentMgr());
        // Centring on 108.39,30.81 at zoom 16 puts the screen taps a short distance from that
        // point.
        main.getMapView().setFocusPos(main.getBaseProjection().fromWgs84(new MapPos(108.39, 30.81)), 0);
        main.getMapView().setZoom(16, 0);
        // Each down and up pair at a screen point adds one vertex; three taps make a triangle.
        for (int[] point : new int[][]{{100, 100}, {200, 100}, {200, 200}}) {
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                main.getMapView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, point[0], point[1], 0));
            }
        }
        tap(R.id.plot_area_finish);
        assertSame(detail, main.pageManager.getCurrentMgr());
        String shape = local("select f_shape from tbbg where f_id='tb002'");
        Coordinate[] points = new WKTReader().read(shape).getCoordinates();
        // The stored ring repeats its first vertex to close, giving four coordinates.
        assertEquals(4, points.length);
        // The stored centre averages all four coordinates, so the first vertex counts twice:
        // (0,0),(2,0),(2,2),(0,0) gives x 1.0, not 4/3.
        assertEquals((points[0].x + points[1].x + points[2].x + points[3].x) / 4, Double.parseDouble(local("select f_lon from tbbg where f_id='tb002'")), 1e-5);
        assertEquals((points[0].y + points[1].y + points[2].y + points[3].y) / 4, Double.parseDouble(local("select f_lat from tbbg where f_id='tb002'")), 1e-5);
        // Stored area must match MapUtil.getArea on the stored WKT within 0.01.
        assertEquals(MapUtil.getArea(shape), Double.parseDouble(local("select f_tbmj from tbbg where f_id='tb002'")), 0.01);
    }

    @Test
    public void actionsNeedingTheServerRefuseAnOfflineLogin() throws Exception {
        open(R.id.ll_cgjc, 0);
        // Switched to offline only after the page is open, so the page itself loads online.
        app.setOnlineLogin(false);
        for (int id : new int[]{R.id.dikuai_img, R.id.snap_detail_iv_nav, R.id.task_detail_video_ll}) {
            // Each tap must add exactly one toast, the offline one.
            int toasts = ShadowToast.shownToastCount();
            tap(id);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
        }
        assertSame(detail, main.pageManager.getCurrentMgr());
        // The refused video tap sent no request.
        assertEquals(0, rows("videorequests.txt"));
    }

    @Test
    public void navigationStartsTheChosenMapAppAtTheParcel() throws Exception {
        open(R.id.ll_dlgq, 0);
        // Both map apps are installed so the chooser can offer them.
        for (String name : new String[]{"com.baidu.BaiduMap", "com.autonavi.minimap"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        tap(R.id.snap_detail_iv_nav);
        ShadowDialog.getLatestDialog().findViewById(R.id.guide_baidu).performClick();
        // The Baidu URI lists latitude first, then longitude.
        Uri uri = shadowOf(main).getNextStartedActivity().getData();
        assertTrue(uri.toString().startsWith("baidumap://map/navi?location="));
        String[] location = uri.getQueryParameter("location").split(",");
        assertEquals(30.81, Double.parseDouble(location[0]), 0.01);
        assertEquals(108.39, Double.parseDouble(location[1]), 0.01);
    }

    @Test
    public void videoRequestIsSentOnceAndWaitsForTheCall() throws Exception {
        open(R.id.ll_dlgq, 0);
        tap(R.id.task_detail_video_ll);
        // The first tap sends the request and the label turns to 等待呼叫 once it is sent.
        AppFixture.until(() -> text(main.findViewById(R.id.task_detail_video_tv)).equals("等待呼叫"));
        tap(R.id.task_detail_video_ll);
        assertEquals("已发送视频请求，无需重复发送！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows("videorequests.txt"));
        // The request row carries the user, biz id, tuban id and the value 500101001001001 sent
        // for tb001.
        assertTrue(serverText("videorequests.txt").contains(",surveyor,cq_tbbg,tb001,500101001001001,"));
    }

    @Test
    public void audioRecordingBecomesAMediaOnTheAudioTab() throws Exception {
        // Each media the player opens reports 2500 ms; the test expects a stored length of 2 and a
        // label of 录音 2″.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2500, 0));
        open(R.id.ll_dlgq, 0);
        tap(R.id.tab_2);
        View button = main.findViewById(R.id.audioRecord_bt);
        // Idle between down and up so recording runs for a while.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
            AppFixture.idle(500);
        }
        // Type 3 marks the audio media row in this test.
        AppFixture.until(() -> local("select f_id from media where f_type=3") != null);
        assertEquals("tb001 2", local("select f_galleryid || ' ' || f_mediatimelength from media where f_type=3"));
        assertEquals("录音 2″", text(find(main.findViewById(R.id.frame), "录音 ")));
    }

    /** The chat hands MainActivity (singleTask) tb002 shared in message msg1 under another id, with a photo. */
    private void receiveShare(String xzqdm, boolean canCancel) throws Exception {
        // Logs in and loads tb002 through the data manager; below, the copy gets id tb_share and
        // the given xzqdm, and all other fields keep tb002's values.
        ConfigTaskTuban tuban = startWithPackage(R.id.ll_dlgq).selectDatas("select * from tbbg where f_id='tb002'", new StringBuffer()).get(0);
        for (TaskField field : tuban.getTaskFields()) {
            field.setValue(field.f_fieldname.equals("f_id") ? "tb_share" : field.f_fieldname.equals("f_xzqdm") ? xzqdm : field.getValue());
        }
        File photo = new File(server, "share/s1.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[1024]);
        Media media = new Media();
        media.setId("m_share");
        media.setGalleryOrDailyTaskId("tb_share");
        media.setType(1);
        // A file URI into the server folder, so saving copies the 1024-byte photo to a local path.
        media.setDownloadUrl(photo.toURI().toString());
        ChatDbManager.getInstance(app).deleteBasicByID("", new StringBuffer());
        // Chat message whose f_issaveshare the share flows set: 0 untouched, 1 saved, 2 cancelled.
        UserDbManager.openDb(app).execSQL("insert into chat_message(f_id) values('msg1')");
        // Share s1 from surveyor to u2 in state 1; cancelling rewrites it to state 2.
        AppFixture.server("shares.txt", "s1,surveyor,u2,1\n");
        ConfigTaskInfo info = new ConfigTaskHelper(SurveyApp.CONFIG_TASK_PATH + "/tbbg.db").getAllConfigTaskInfos(ConfigTaskInfo.class).get(0);
        // isOnline is the opposite of canCancel, so the cancellable case is delivered as offline.
        Intent intent = new Intent(app, MainActivity.class).putExtra("taskTaskInfo", info)
                .putExtra("taskTaskTuban", tuban).putExtra("onlineMedias", new ArrayList<>(Collections.singletonList(media)))
                .putExtra("isOnline", !canCancel).putExtra("canCancel", canCancel).putExtra("shareId", "s1").putExtra("msgId", "msg1");
        // Delivered as a new intent to the running activity, as a singleTask activity receives it.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, intent);
        AppFixture.idle(1000);
    }

    private String chat() {
        return value(new File(SurveyApp.USER_PATH, "u1001/user.db").getPath(), "select f_issaveshare from chat_message where f_id='msg1'");
    }

    @Test
    public void savingASharedTubanStoresItWithItsPhoto() throws Exception {
        // 500101 lies in the task's areas, so the save is accepted.
        receiveShare("500101", false);
        tap(R.id.bottom_save_share);
        AppFixture.until(() -> "1".equals(chat()));
        assertEquals("500101", local("select f_xzqdm from tbbg where f_id='tb_share'"));
        assertEquals(1024, new File(local("select f_localpath from media where f_id='m_share'")).length());
        // shareoper is 1 for a save and 2 for a cancel.
        assertEquals(1, broadcast("share.oper").getIntExtra("shareoper", 0));
    }

    @Test
    public void sharedTubanOutsideTheTaskAreasIsNotSaved() throws Exception {
        // 500102 lies outside the task areas, so the save is refused and nothing changes.
        receiveShare("500102", false);
        tap(R.id.bottom_save_share);
        AppFixture.until(() -> ShadowToast.showedToast("无此图斑作业区权限，无法接收"));
        assertNull(local("select f_id from tbbg where f_id='tb_share'"));
        assertEquals("0", chat());
    }

    @Test
    public void cancellingMyShareEndsItOnTheServer() throws Exception {
        receiveShare("500101", true);
        tap(R.id.bottom_cancel_share);
        AppFixture.until(() -> "2".equals(chat()));
        assertEquals("s1,surveyor,u2,2\n", serverText("shares.txt"));
        assertEquals(2, broadcast("share.oper").getIntExtra("shareoper", 0));
    }

    @Test
    public void cloudBoxAndMediaOnlyUploadsWorkAsPublicCalls() throws Exception {
        ConfigTaskDataManager data = startWithPackage(R.id.ll_dlgq);
        // Box credentials plus ids 7 and 9, which reappear in the stored path jfun/7/9 and the
        // file id 7-1.
        AppFixture.server("jfunboxes.txt", "organ,surveyor,ak,sk,7,9\n");
        List<ConfigTaskTuban> tubans = data.selectDatas("select * from tbbg where f_id='tb001'", new StringBuffer());
        List<Message> results = new ArrayList<>();
        // Runs on the main looper; each message is copied because the looper recycles a Message
        // after handleMessage.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(Message.obtain(msg));
            }
        };
        StringBuffer err = new StringBuffer();
        ConfigTaskUploadManager upload = ConfigTaskUploadManager.getInstance(app);
        // The upload db must be created before tuban data is copied into it, and both before any
        // upload call.
        assertTrue(upload.initUploadDb(SurveyApp.CONFIG_TASK_PATH + "/tbbg.db", SurveyApp.CONFIG_TASK_PATH, err));
        assertTrue(upload.initUploadDbDatas(tubans, err));
        upload.uploadGalleryJF(app, "cq_tbbg", 2, false, tubans, handler, err);
        AppFixture.idle(500);
        // The last message's what 111 is the completion code expected from the box upload.
        assertEquals(111, results.get(results.size() - 1).what);
        assertEquals("7-1", local("select f_fileid from media where f_id='m_tb001'"));
        assertEquals(2048, new File(server, "jfun/7/9/1_tb001.jpg").length());
        assertTrue(serverText("uploads.txt").startsWith("surveyor,configtask,cq_tbbg,"));
        List<Media> medias = data.selectMedias("f_id = ?", new String[]{"m_tb002"}, null, null, err);
        upload.uploadMediaFilesToOss(app, medias, data.selectDatas("select * from tbbg where f_id='tb002'", err).get(0), handler, err);
        AppFixture.idle(500);
        // The media-only upload reports back with the very list it was given as obj.
        assertSame(medias, results.get(results.size() - 1).obj);
        assertEquals("survey-media,media/u1001/tb002/1/1/tb002.jpg,2048,1\n", serverText("objects.txt"));
    }

    @Test
    public void uploadCopyKeepsNoChildRowsOfOtherTubans() throws Exception {
        // Task table tb with t1/x1 and t2/x2, child table tb2 whose only row c2 carries x2, and a
        // table_info row naming tb2 as a child.
        File db = TaskDbFixture.create(new File(app.getFilesDir(), "child/tb.db"), "biz", 1, new String[][]{{"f_id", "varchar", "0"}, {"f_xmid", "varchar", "0"}},
                "INSERT INTO tb(f_id,f_xmid) VALUES('t1','x1'),('t2','x2')", "CREATE TABLE tb2(f_id TEXT,f_xmid TEXT)", "INSERT INTO tb2 VALUES('c2','x2')",
                "INSERT INTO table_info(f_tablename,f_childid) VALUES('tb2','T1')");
        List<TaskField> fields = new ConfigTaskHelper(db.getPath()).getTaskFieldsByTableName(TaskField.class, "tb");
        StringBuffer err = new StringBuffer();
        ConfigTaskUploadManager upload = ConfigTaskUploadManager.getInstance(app);
        assertTrue(upload.initUploadDb(db.getPath(), db.getParent(), err));
        // Copies only t1 into the upload db.
        assertTrue(upload.initUploadDbDatas(new ConfigTaskDataManager(app, db.getPath(), "tb", fields).selectDatas("select * from tb where f_id='t1'", err), err));
        // The copy holds one tb row and no tb2 rows, since c2 matches t2's f_xmid and not t1's.
        assertEquals("0 1", value(db.getParent() + "/uploadConfigTask.db", "select (select count(*) from tb2) || ' ' || count(*) from tb"));
    }
}
