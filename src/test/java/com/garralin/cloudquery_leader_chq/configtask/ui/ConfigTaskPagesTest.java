/*
 * Exercises the config task pages end to end under Robolectric on a tall screen. start() writes a
 * package listing and a SQLite package into the server directory, launches the app, waits until
 * the start-up sync has imported the package and opens the task page. Tests move from the task
 * list to the tuban list and then to the detail page by clicking views. They read results three
 * ways: row texts from the lists, vector elements on the map's layers, and SQL run against the
 * imported zt.db on the device. change() and stored() work on that imported copy directly, so a
 * test can alter data after the import but before a page reads it.
 */
package com.garralin.cloudquery_leader_chq.configtask.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.AppFixture;
import com.garralin.cloudquery_leader_chq.MainActivity;
import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.layers.Layer;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.VectorElement;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The config task pages from the app's own start (map → task page → tuban list → detail) on a package imported from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ConfigTaskPagesTest {
    /**
     * A closed three-corner ring between 108.38–108.39 longitude and 30.80–30.81 latitude. Every
     * tuban except z4 uses it.
     */
    private static final String SHAPE = "POLYGON((108.38 30.8,108.39 30.8,108.39 30.81,108.38 30.8))";
    private MainActivity main;

    /** Puts package zt on the server (tubans with status, shape, 调查结果 and photos; child table ztdk joined by f_xmid), starts the app and opens the task page. */
    private void start() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "server");
        // A single listing line for package zt; its third field is the package path relative to
        // the server directory, and the database below is written to that path.
        Files.write(new File(dir, "configtasks.txt").toPath(), "zt,宅田调查,packages/zt.db,surveyor,500101,1\n".getBytes(StandardCharsets.UTF_8));
        // Three bytes of content that m2's f_downloadurl points at by file URI. The photo-save
        // test expects a local copy of it after saving.
        File photo = new File(dir, "packages/m2.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "packages/zt.db"), null);
        // One column list serves both the zt insert and the task_fields rows generated below, so
        // the two stay in the same order.
        String fields = "f_id,f_status,f_xmid,f_tbbh,f_ismy,f_ismycreate,f_shape,dcjg,zp_imgurl";
        // Differences the status tests depend on: only z4 lacks a shape; only z3 and z4 lack a
        // media row; ztdk rows d1 and d2 link to z1 and d5 links to z5 through f_xmid; only m2 has
        // a download URL. The '202' rows for zt appear as the detail tabs 基本信息 and 调查信息, and the
        // ztdk row appears as the child tab 地块.
        String[] sql = {"CREATE TABLE table_info(f_bizid,f_bizname,f_tablename,f_allownew INT,f_allownedit INT,f_tableversion INT,f_mode INT,f_tableid,f_childid)",
                "INSERT INTO table_info VALUES('zt','宅田调查','zt',1,1,1,1,'T1',null),('zt','地块','ztdk',0,1,1,1,'T2','T1')",
                "CREATE TABLE task_fields(f_tablename,f_fieldname,f_alias,f_fieldtype,f_nullable INT,f_order INT,f_isoutwork INT,f_isedit INT)",
                "CREATE TABLE zt(f_id PRIMARY KEY,f_status INT,f_xmid,f_tbbh,f_ismy INT,f_ismycreate INT,f_shape,dcjg,zp_imgurl)",
                "INSERT INTO zt(" + fields + ") VALUES('z1',2,'x1','ZT001',1,0,'" + SHAPE + "','水田',null),('z2',4,'x2','ZT002',1,0,'" + SHAPE + "','旱地',null),"
                        + "('z3',2,'x3','ZT003',1,0,'" + SHAPE + "','林地',null),('z4',2,'x4','ZT104',1,0,null,'林地',null),('z5',2,'x5','ZT005',1,0,'" + SHAPE + "','草地',null)",
                "CREATE TABLE ztdk(f_id PRIMARY KEY,f_status INT,f_xmid,f_tbbh,f_ismy INT,f_ismycreate INT)",
                "INSERT INTO ztdk VALUES('d1',3,'x1','DK01',1,0),('d2',2,'x1','DK02',1,0),('d5',6,'x5','DK05',1,0)",
                "CREATE TABLE media(f_id PRIMARY KEY,f_galleryid,f_type INT,f_time,f_localpath,f_lon REAL,f_lat REAL,f_azimuth,f_pitch,f_shape,f_videorecord,"
                        + "f_serverpath,f_mediatimelength INT,f_mediasize REAL,f_mark INT,f_typetype INT,f_isApply INT,f_fileid,f_downloadurl)",
                "INSERT INTO media(f_id,f_galleryid,f_type,f_time,f_lon,f_lat,f_downloadurl) VALUES('m1','z1',1,'2024-05-01',108.385,30.805,null),"
                        + "('m2','z2',1,'2024-05-01',108.385,30.805,'" + photo.toURI() + "'),('m5','z5',1,'2024-05-01',108.385,30.805,null)",
                "CREATE TABLE tbtsk_group(f_tablename,f_groupcode,f_grouporder INT,f_fieldorder INT,f_subgroupname,f_filedname,f_alias,f_code,f_visible INT,f_notnull INT)",
                "INSERT INTO tbtsk_group VALUES('zt','100',1,1,'','f_tbbh','图斑编号','0',1,1),('zt','100',1,2,'','dcjg','调查结果','0',1,1),('zt','102',1,1,'','f_tbbh','图斑编号','0',1,1),"
                        + "('zt','202',1,1,'基本信息','f_tbbh','图斑编号','1',1,1),('zt','202',2,1,'调查信息','dcjg','调查结果','0',1,0),('ztdk','202',1,1,'地块','f_tbbh','地块编号','1',1,1)"};
        for (String s : sql) {
            db.execSQL(s);
        }
        // For zt, dcjg (index 7) is the only column with f_nullable 0 and with f_isoutwork and
        // f_isedit 1, which makes it the required field that the status tests empty. Indexes 1, 4
        // and 5 are int. ztdk gets the first six columns, all nullable and none editable.
        String[] zt = fields.split(",");
        for (int i = 0; i < zt.length; i++) {
            db.execSQL("INSERT INTO task_fields VALUES('zt',?,?,?,?,?,?,?)", new Object[]{zt[i], zt[i].equals("zp_imgurl") ? "照片地址" : zt[i],
                    i == 1 || i == 4 || i == 5 ? "int" : "varchar", i == 7 ? 0 : 1, i, i == 7 ? 1 : 0, i == 7 ? 1 : 0});
            if (i < 6) {
                db.execSQL("INSERT INTO task_fields VALUES('ztdk',?,?,?,1,?,0,0)", new Object[]{zt[i], zt[i], i == 1 || i > 3 ? "int" : "varchar", i});
            }
        }
        db.close();
        main = AppFixture.startMain(R.id.ll_dlgq);
        // the start-up sync imports the package, then its child rows, on a worker thread
        for (int i = 0; i < 100 && !imported(); i++) {
            idle(200);
        }
        click(R.id.map_btn_task);
    }

    /**
     * The import counts as done once all three ztdk rows are present. A query made before the
     * database or table exists throws, which counts as not done yet.
     */
    private static boolean imported() {
        try {
            return "3".equals(stored("select count(*) from ztdk"));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * The task list holds only zt here, so row 0 opens its tuban list.
     */
    private void tapTask() throws Exception {
        ((RecyclerView) main.findViewById(R.id.config_task_rv)).getChildAt(0).performClick();
        idle(1000);
    }

    private static void idle(int millis) throws Exception {
        AppFixture.idle(millis);
    }

    private void click(int id) throws Exception {
        main.findViewById(id).performClick();
        idle(800);
    }

    /** The rows of a list as "name state" texts. */
    private List<String> rows(int listId, int nameId, int stateId) {
        ViewGroup list = main.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), nameId) + " " + text(list.getChildAt(i), stateId));
        }
        return rows;
    }

    private List<String> tubans() {
        return rows(R.id.config_list_rv, R.id.tv_tuban_name, R.id.tv_tuban_state);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the laid-out row whose name equals tbbh exactly. Rows that are not laid out are not
     * searched, and the error lists the names that were shown.
     */
    private void open(String tbbh) throws Exception {
        ViewGroup list = main.findViewById(R.id.config_list_rv);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.tv_tuban_name).equals(tbbh)) {
                list.getChildAt(i).performClick();
                idle(1500);
                return;
            }
        }
        throw new AssertionError("no tuban " + tbbh + " in " + tubans());
    }

    /** The shown input of the field with that alias on the detail page's current tab. */
    private TextView field(String alias) {
        // The text search can match several views, so only a shown view with the alias id counts;
        // this skips other tabs and list texts. The value is the sibling with the value id under
        // the same parent.
        ArrayList<View> found = new ArrayList<>();
        main.findViewById(R.id.frame).findViewsWithText(found, alias, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && view.getId() == R.id.tab2_field_alias) {
                return ((View) view.getParent()).findViewById(R.id.tab2_field_value);
            }
        }
        throw new AssertionError("no field " + alias);
    }

    /**
     * Asserts that the latest dialog is showing before clicking, so a missing prompt fails here.
     */
    private void confirm(boolean ok) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(ok ? R.id.dialog_confirm_ok : R.id.dialog_confirm_cancel).performClick();
        idle(1000);
    }

    /**
     * Gives null unless a showing dialog has the confirm content view; saveWith passes that on as
     * its "no prompt" result.
     */
    private String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_confirm_content) != null ? ((TextView) dialog.findViewById(R.id.dialog_confirm_content)).getText().toString() : null;
    }

    private int polygons() {
        return elements(Polygon.class);
    }

    /**
     * Counts elements of the given class across every vector layer on the map, not just one page's
     * layers; other layer kinds contribute nothing.
     */
    private int elements(Class<?> kind) {
        int count = 0;
        for (int i = 0; i < main.getMapView().getLayers().count(); i++) {
            Layer layer = main.getMapView().getLayers().get(i);
            for (VectorElement e : layer instanceof VectorLayer ? ((VectorLayer) layer).getDataSource().getAll() : new ArrayList<VectorElement>()) {
                count += kind.isInstance(e) ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Converts the map focus from the base projection to WGS84. Longitude must be within 0.01 and
     * latitude within a looser 0.05, and the actual position becomes the failure message.
     */
    private void assertFocusNear(double lon, double lat) {
        MapPos pos = main.getBaseProjection().toWgs84(main.getMapView().getFocusPos());
        assertTrue(pos.getX() + "," + pos.getY(), Math.abs(pos.getX() - lon) < 0.01 && Math.abs(pos.getY() - lat) < 0.05);
    }

    /**
     * Opens the imported copy read-only for each query and returns the first column of the first
     * row as text, for example "3" for a count of three.
     */
    private static String stored(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(SurveyApp.CONFIG_TASK_PATH + "/zt.db", null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.stringForQuery(db, sql, null);
        } finally {
            db.close();
        }
    }

    /** Runs the statements on the imported zt.db on the device. */
    private static void change(String... sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(SurveyApp.CONFIG_TASK_PATH + "/zt.db", null, SQLiteDatabase.OPEN_READWRITE);
        for (String s : sql) {
            db.execSQL(s);
        }
        db.close();
    }

    /**
     * Simulates one GPS fix at latitude lat and fixed longitude 106.55, stamped with the current
     * elapsed time, then presses locate.
     */
    private void locateAt(double lat) throws Exception {
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(lat);
        gps.setLongitude(106.55);
        gps.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(gps);
        idle(300);
        click(R.id.snap_detail_iv_locate);
    }

    /**
     * The list refilters on text change, so setting the text and idling is enough; an empty key
     * brings back all five rows.
     */
    private void search(String key) throws Exception {
        ((TextView) main.findViewById(R.id.config_list_search)).setText(key);
        idle(500);
    }

    /** Opens the tuban, types the value into 调查结果 and goes back; returns the confirm dialog's text, if one shows. */
    private String saveWith(String tbbh, String result) throws Exception {
        open(tbbh);
        click(R.id.tab_2);
        field("调查结果").setText(result);
        click(R.id.back_config_task_detail);
        return dialogText();
    }

    @Test
    public void taskAndTubanListsShowThePackageWithStatusAndSearchNarrowsThem() throws Exception {
        start();
        // The task row sums up the package's five tubans; ZT002, imported at status 4, is listed
        // as 已提交.
        assertEquals("[宅田调查 图斑 5，已调查 1，已提交 1]", rows(R.id.config_task_rv, R.id.tv_task_name, R.id.tv_task_count).toString());
        tapTask();
        assertEquals("[ZT001 未调查, ZT002 已提交, ZT003 未调查, ZT104 未调查, ZT005 未调查]", tubans().toString());
        assertEquals("[ZT001 调查结果：水田]", rows(R.id.config_list_rv, R.id.tv_tuban_name, R.id.tv_tuban_info).subList(0, 1).toString());
        // "T1" occurs only inside ZT104 (the others contain "T0"), so one row remains.
        search("T1");
        assertEquals("[ZT104 未调查]", tubans().toString());
        search("");
        assertEquals(5, tubans().size());
    }

    @Test
    public void tubanDetailShowsTabsFieldsPhotosChildJtAndShapeWithLocateAndFocus() throws Exception {
        start();
        tapTask();
        open("ZT001");
        assertEquals("基本信息 调查信息", text(main.findViewById(R.id.wjbs_jbxx_detail), R.id.tab_1_tv) + " " + text(main.findViewById(R.id.tab_2), R.id.tab_2_tv));
        assertTrue(main.findViewById(R.id.jt_snap_detail).isShown() && main.findViewById(R.id.tab_child).isShown());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.photo_list)).getChildCount());
        assertEquals(1, polygons());
        click(R.id.wjbs_jbxx_detail);
        assertEquals("ZT001", field("图斑编号").getText().toString());
        locateAt(29.56);
        assertFocusNear(106.55, 29.56);
        click(R.id.snap_detail_iv_focus);
        assertFocusNear(108.385, 30.805);
        click(R.id.tab_child);
        assertEquals("[DK01 已调查, DK02 未调查]", rows(R.id.recycler_child_tuben, R.id.tv_name, R.id.tv_state).toString());
        ((ViewGroup) main.findViewById(R.id.recycler_child_tuben)).getChildAt(0).performClick();
        idle(1500);
        click(R.id.wjbs_jbxx_detail);
        assertEquals("地块 DK01", text(main.findViewById(R.id.wjbs_jbxx_detail), R.id.tab_1_tv) + " " + field("地块编号").getText());
        assertTrue(!main.findViewById(R.id.tab_child).isShown() && !main.findViewById(R.id.jt_snap_detail).isShown());
        click(R.id.snap_detail_iv_focus);
        assertEquals("您还未勾绘地块范围", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backSavesTheWorkedOutStatusAndNewTubansAreCreatedOrDeleted() throws Exception {
        start();
        tapTask();
        assertEquals("该图斑已调查完毕，是否马上提交？", saveWith("ZT001", "旱地"));
        confirm(false);
        assertEquals("ZT001 已调查", tubans().get(0));
        // The concatenation checks both columns in one query: the status 3 and the typed dcjg.
        assertEquals("3 旱地", stored("select f_status || ' ' || dcjg from zt where f_id = 'z1'"));
        click(R.id.config_list_add);
        field("图斑编号").setText("ZT006");
        click(R.id.dikuai_img);
        // Three screen points, each sent as a down then an up event with zero times, drawn on the
        // map before plot_area_finish is pressed.
        for (int[] tap : new int[][]{{100, 300}, {200, 300}, {200, 400}}) {
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                main.getMapView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, tap[0], tap[1], 0));
            }
        }
        click(R.id.plot_area_finish);
        click(R.id.back_config_task_detail);
        assertEquals("ZT006 未完成", tubans().get(5));
        click(R.id.config_list_add);
        click(R.id.back_config_task_detail);
        assertEquals("未勾绘【地块范围】，返回将删除此次新增的地块，是否继续?", dialogText());
        confirm(true);
        // The undrawn draft is deleted, so six rows remain both in the list and in the table: five
        // imported plus ZT006.
        assertEquals(6, tubans().size());
        assertEquals("6", stored("select count(*) from zt"));
    }

    @Test
    public void backWorksOutStatusFromPhotosShapeRequiredFieldsAndChildRows() throws Exception {
        start();
        tapTask();
        // submitted and complete again → 5; no photo → 6; a linked child row at 6 → 6; a required field emptied → 6
        assertEquals("该图斑已调查完毕，是否马上提交？", saveWith("ZT002", "水田"));
        confirm(false);
        assertEquals(null, saveWith("ZT003", "水田"));
        assertEquals(null, saveWith("ZT005", "水田"));
        assertEquals(null, saveWith("ZT001", ""));
        assertEquals("[ZT001 未完成, ZT002 已调查, ZT003 未完成, ZT104 未调查, ZT005 未完成]", tubans().toString());
        assertEquals("5", stored("select f_status from zt where f_id = 'z2'"));
        // unchanged: nothing written
        open("ZT104");
        click(R.id.back_config_task_detail);
        // ZT104 was opened and left without an edit, so z4 keeps its imported status 2.
        assertEquals("2", stored("select f_status from zt where f_id = 'z4'"));
        // a changed child row without photo or shape goes back to 2, and its parent list shows it
        open("ZT005");
        click(R.id.tab_child);
        ((ViewGroup) main.findViewById(R.id.recycler_child_tuben)).getChildAt(0).performClick();
        idle(1500);
        click(R.id.wjbs_jbxx_detail);
        field("地块编号").setText("DK05a");
        click(R.id.back_config_task_detail);
        assertEquals("[DK05a 未调查]", rows(R.id.recycler_child_tuben, R.id.tv_name, R.id.tv_state).toString());
    }

    @Test
    public void searchMatchesOnlyTheSearchFieldsAndTakesQuotes() throws Exception {
        start();
        tapTask();
        search("水田");
        assertEquals(0, tubans().size());
        assertTrue(main.findViewById(R.id.config_list_empty).isShown());
        search("ZT'0");
        assertEquals(0, tubans().size());
    }

    @Test
    public void photoPageSavesAndDeletesTheTubansMediaAndBackCountsWhatIsLeft() throws Exception {
        start();
        tapTask();
        open("ZT002");
        ViewGroup photos = main.findViewById(R.id.photo_list);
        photos.getChildAt(0).performClick();
        idle(500);
        assertTrue(main.findViewById(R.id.del_photo_real).isShown() && main.findViewById(R.id.save_photo_real).isShown());
        click(R.id.save_photo_real);
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(stored("select f_localpath from media where f_id = 'm2'")).exists());
        photos.getChildAt(0).performClick();
        idle(500);
        click(R.id.del_photo_real);
        assertEquals("0 0", photos.getChildCount() + " " + stored("select count(*) from media where f_galleryid = 'z2'"));
        click(R.id.back_config_task_detail);
        assertEquals("ZT002 未完成", tubans().get(1));
    }

    @Test
    public void plainLineShapeIsDrawnAndLocateFollowsTheUserWhoMoved() throws Exception {
        start();
        // Changed after the import but before the tuban is opened, so the detail page draws a Line
        // from the new LINESTRING.
        change("UPDATE zt SET f_shape = 'LINESTRING(108.38 30.8,108.39 30.81)' WHERE f_id = 'z3'");
        tapTask();
        open("ZT003");
        assertEquals(1, elements(Line.class));
        locateAt(29.56);
        locateAt(29.56);
        locateAt(29.8);
        // Two fixes at 29.56 and then one at 29.8: the final focus follows the last fix.
        assertFocusNear(106.55, 29.8);
    }

    @Test
    public void secondChildTableWithoutAListFieldNamesItsRowsByNumber() throws Exception {
        start();
        change("INSERT INTO table_info(f_bizid,f_bizname,f_tablename,f_tableid,f_childid) VALUES('zt','地块二','ztdk2','T3','T1')",
                "CREATE TABLE ztdk2(f_id PRIMARY KEY,f_status INT,f_xmid,f_tbbh)", "INSERT INTO ztdk2 VALUES('e1',2,'x1','EK01')",
                "INSERT INTO task_fields(f_tablename,f_fieldname,f_fieldtype) VALUES('ztdk2','f_id','varchar'),('ztdk2','f_status','int'),"
                        + "('ztdk2','f_xmid','varchar'),('ztdk2','f_tbbh','varchar')",
                "INSERT INTO tbtsk_group(f_tablename,f_groupcode,f_filedname) VALUES('ztdk','100','f_xmid')");
        tapTask();
        open("ZT001");
        click(R.id.tab_child);
        assertEquals("[x1 已调查, x1 未调查]", rows(R.id.recycler_child_tuben, R.id.tv_name, R.id.tv_state).toString());
        ((ViewGroup) main.findViewById(R.id.recycler_child_task)).getChildAt(1).performClick();
        idle(500);
        assertEquals("[EK01 未调查]", rows(R.id.recycler_child_tuben, R.id.tv_name, R.id.tv_state).toString());
    }
}
