/*
 * Exercises the attribute form and the tuban list filter through the real UI under Robolectric.
 * Setup writes a server folder holding a package with tab and filter groups, extra dictionary rows
 * and a task list file. It then starts the main activity, waits until the task and the enum db are
 * imported, and opens the task's tuban list. Tests find form rows by their label, type, tap and
 * pick from popups or dialogs, press back to save, and read the stored columns of t1 straight from
 * the local db. Most steps call idle so queued work finishes before the next check.
 */
package com.garralin.cloudquery_leader_chq.configtask.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.AppFixture;
import com.garralin.cloudquery_leader_chq.MainActivity;
import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.configtask.adapter.autoui.TabUiAdapter;
import com.garralin.cloudquery_leader_chq.configtask.adapter.base.GwHolder;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader_chq.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader_chq.configtask.db.TaskDbFixture;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ControlTaskField;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskTab3Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The template-3.0 attribute form of a tuban, opened as the user does: map → task → tuban list → tuban → tab. */
@RunWith(RobolectricTestRunner.class)
public class AttributeFormTest {
    /**
     * Connection rule on sfhf: when its value is '1', yy becomes visible and required.
     */
    private static final String SFHF = "[{\"targetFiled\":\"yy\",\"conditions\":[{\"condition\":\"sfhf == '1'\",\"fields\":\"sfhf\","
            + "\"effects\":[{\"targetFiled\":\"yy\",\"visiable\":1,\"required\":1}]}]}]";
    /**
     * When mj is above 0, mj2 shows and gets mj * 2, so 3 gives 6.
     */
    private static final String MJ = "[{\"targetFiled\":\"mj2\",\"conditions\":[{\"condition\":\"mj > 0\",\"fields\":\"mj\","
            + "\"effects\":[{\"targetFiled\":\"mj2\",\"visiable\":1,\"value\":\"mj * 2\",\"valueFields\":\"mj\"}]}]}]";
    /**
     * When yy equals 水毁, mc shows and is set to 水毁恢复.
     */
    private static final String YY = "[{\"targetFiled\":\"mc\",\"conditions\":[{\"condition\":\"yy == '水毁'\",\"fields\":\"yy\","
            + "\"effects\":[{\"targetFiled\":\"mc\",\"visiable\":1,\"value\":\"水毁恢复\"}]}]}]";
    // field, type, alias, control type, dicno, diclevel, f_notnull (0 required), f_code (0 read-only), f_visible, regexp, connections
    private static final String[][] FORM = {
            {"mc", "varchar", "名称", "1", null, "0", "0", "1", "1", null, null},
            {"bh", "varchar", "编号", "1", null, "0", "1", "1", "1", "\\d{3}", null},
            {"mj", "double", "面积", "1", null, "0", "1", "1", "1", null, MJ},
            {"mj2", "double", "双倍面积", "1", null, "0", "1", "0", "1", null, null},
            {"sl", "int", "数量", "1", null, "0", "1", "1", "1", null, null},
            {"sfhf", "varchar", "是否恢复", "3", "9", "1", "1", "1", "1", null, SFHF},
            {"yy", "varchar", "原因", "1", null, "0", "1", "1", "0", null, YY},
            {"qm", "varchar", "签名", "9", null, "0", "1", "1", "1", null, null},
            {"dl", "varchar", "地类", "5", "7", "1", "0", "1", "1", null, null},
            {"zw", "varchar", "作物", "8", "8", "1", "1", "1", "1", null, null},
            {"ej", "varchar", "二级地类", "30", "7", "0", "1", "1", "1", null, null},
            {"ejd", "varchar", "多个地类", "50", "7", "0", "1", "1", "1", null, null},
            {"lx", "varchar", "类型", "4", "8", "1", "1", "1", "1", null, null},
            {"rq", "varchar", "日期", "10", null, "0", "1", "1", "1", null, null},
            {"sj", "varchar", "时间", "2", null, "0", "1", "1", "1", null, null},
            {"dm", "varchar", "代码", "1", "7", "0", "1", "0", "1", null, null},
            {"zt", "varchar", "状态", "0", null, "0", "1", "0", "1", null, null}};

    private MainActivity main;

    private static void idle(int millis) throws Exception {
        AppFixture.idle(millis);
    }

    /**
     * Fails the test if the view has no click listener, then lets queued work run.
     */
    private static void tap(View view) throws Exception {
        assertTrue(view.performClick());
        idle(400);
    }

    /** The server holds a template-3.0 package (tab "属性" with connections, filter groups) and the enum db with its dictionaries. */
    @Before
    public void openTubanList() throws Exception {
        File server = new File(RuntimeEnvironment.getApplication().getFilesDir(), "server");
        // Five base fields come first with f_isoutwork 0, followed by every FORM field with 1.
        // base holds name/type pairs, so i = 2 reads base[4] and base[5], giving f_ismy, int.
        String[][] fields = new String[FORM.length + 5][];
        String[] base = {"f_id", "varchar", "f_status", "int", "f_ismy", "int", "f_ismycreate", "int", "f_tbbh", "varchar"};
        for (int i = 0; i < fields.length; i++) {
            fields[i] = i < 5 ? new String[]{base[2 * i], base[2 * i + 1], "0"} : new String[]{FORM[i - 5][0], FORM[i - 5][1], "1"};
        }
        // The tbtsk_group rows in group 101 (dl, ej, zw) feed the filter panel. t1 holds dl 01 and
        // zw 01&03, t2 holds ej 0103, and t3 holds dl 01&03 and zw 05. mc gets length 5.
        File pkg = TaskDbFixture.create(new File(server, "packages/att.db"), "att", 1, fields,
                "CREATE TABLE tbtsk_group(f_id TEXT,f_tablename TEXT,f_groupcode TEXT,f_grouporder INTEGER,f_fieldorder INTEGER,f_subgroupname TEXT,"
                        + "f_subgroupcode TEXT,f_filedname TEXT,f_alias TEXT,f_code TEXT,f_visible INTEGER,f_notnull INTEGER,f_controltype INTEGER,"
                        + "f_tip TEXT,f_regexp TEXT,f_connections TEXT)",
                "INSERT INTO tbtsk_group(f_id,f_tablename,f_groupcode,f_fieldorder,f_filedname,f_alias) VALUES('f1','tb','101',0,'dl','地类'),"
                        + "('f2','tb','101',1,'ej','二级地类'),('f3','tb','101',2,'zw','作物')",
                "UPDATE task_fields SET f_length = 5 WHERE f_fieldname = 'mc'",
                "UPDATE task_fields SET f_precision = '2' WHERE f_fieldname = 'mj'",
                "INSERT INTO tb(f_id,f_status,f_ismy,f_ismycreate,f_tbbh,dl,zw,dm,zt) VALUES('t1',2,1,0,'A','01','01&03','0101','原值'),"
                        + "('t2',2,1,0,'B','02',null,null,null),('t3',2,1,0,'C','01&03','05',null,null)",
                "UPDATE tb SET ej = '0103' WHERE f_id = 't2'");
        // Each FORM row becomes a task_fields update plus a tbtsk_group row in group 202, subgroup
        // 属性. The parameters take f_code, f_visible, f_notnull, f_controltype, f_regexp and
        // f_connections from FORM columns 7, 8, 6, 3, 9 and 10.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(pkg.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (int i = 0; i < FORM.length; i++) {
            String[] f = FORM[i];
            db.execSQL("UPDATE task_fields SET f_alias = ?, f_dicno = ?, f_diclevel = ? WHERE f_fieldname = ?", new Object[]{f[2], f[4], f[5], f[0]});
            db.execSQL("INSERT INTO tbtsk_group VALUES(?,'tb','202',1,?,'属性','sx',?,?,?,?,?,?,null,?,?)",
                    new Object[]{"g" + i, i, f[0], f[2], f[7], f[8], f[6], f[3], f[9], f[10]});
        }
        db.close();
        // Opened without the create flag, so the server enum db must already exist with its
        // tbdm_enumeratordomain table. This adds dictionary 8 (five crops, codes 01 to 05) and
        // dictionary 9 (1 是, 2 否).
        db = SQLiteDatabase.openDatabase(new File(server, "enum/EUMN.DB").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO tbdm_enumeratordomain VALUES(11,8,'01','水稻',1,-1,1),(12,8,'02','玉米',1,-1,2),(13,8,'03','小麦',1,-1,3),(14,8,'04','大豆',1,-1,4),(15,8,'05','花生',1,-1,5),"
                + "(21,9,'1','是',1,-1,1),(22,9,'2','否',1,-1,2)");
        db.close();
        // One task line naming att and its package path relative to the server folder.
        Files.write(new File(server, "configtasks.txt").toPath(), "att,属性任务,packages/att.db,surveyor,500101,1\n".getBytes(StandardCharsets.UTF_8));

        main = AppFixture.startMain(R.id.ll_dlgq);
        // Polls up to 100 times, idling 200 ms each, until att is registered and EUMN.DB is in the
        // task folder. It does not fail on timeout, so a slow import surfaces in later steps.
        for (int i = 0; i < 100 && (AllConfigTaskInfoHelper.getHelper().getLowerConfigTask("att") == null
                || !new File(SurveyApp.CONFIG_TASK_PATH, "EUMN.DB").exists()); i++) {
            idle(200);
        }
        // Opens the task list and then the first task, leaving the tuban list on screen.
        tap(main.findViewById(R.id.map_btn_task));
        tap(((ViewGroup) main.findViewById(R.id.config_task_rv)).getChildAt(0));
    }

    private void openForm() throws Exception {
        // The first list row is t1 (A), the tuban that saved reads.
        tap(((ViewGroup) main.findViewById(R.id.config_list_rv)).getChildAt(0));
        tap(main.findViewById(R.id.wjbs_jbxx_detail));
    }

    /**
     * Depth-first search that returns the first view with this id and exact text. A view whose id
     * matches is cast to TextView, so the id must belong to one.
     */
    private static TextView find(View view, int id, String text) {
        if (view.getId() == id && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The form row labelled "alias:". */
    private View row(String alias) {
        View form = main.findViewById(R.id.ui_recycler);
        // Labels use one of three ids depending on the row kind and end with ':'. The found label
        // is climbed to the recycler's direct child, so the whole row is returned.
        for (int id : new int[]{R.id.name, R.id.field_aliname, R.id.sign_alian_name}) {
            View view = find(form, id, alias + ":");
            while (view != null && view.getParent() != form) {
                view = (View) view.getParent();
            }
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no row " + alias);
    }

    private String text(String alias, int id) {
        return ((TextView) row(alias).findViewById(id)).getText().toString();
    }

    private void type(String alias, String text) throws Exception {
        EditText edit = row(alias).findViewById(R.id.et_task_fieldvalue);
        // Focus comes first, so the next type or tap moves focus away and triggers the field's
        // focus-leave checks, such as the regex.
        edit.requestFocus();
        edit.setText(text);
        idle(300);
    }

    private void choose(String alias) throws Exception {
        tap(row(alias).findViewById(R.id.tip));
    }

    /**
     * Returns the content of the last popup window shown, where the select and tree choosers draw
     * their items.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps an item of the open select popup. */
    private static void pick(String name) throws Exception {
        // The item is the name label's parent; tapping it toggles selection in multi-select
        // popups.
        tap((View) find(popup(), R.id.tv_name, name).getParent());
    }

    /** Unfolds a group of the open two-level popup. */
    private static void unfold(String group) throws Exception {
        // Two parents up from the group label is the group item, whose open control expands it.
        tap(((View) find(popup(), R.id.tv_name, group).getParent().getParent()).findViewById(R.id.open));
    }

    private void back() throws Exception {
        tap(main.findViewById(R.id.back_config_task_detail));
    }

    /** A column of tuban t1 as stored in the local task db, typed as SQLite holds it. */
    private static Object saved(String column) {
        // Reopens the file on every call, so it sees what back wrote. FLOAT returns Double and
        // INTEGER returns Long, which lets asserts tell 12.5 stored as REAL apart from text.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(SurveyApp.CONFIG_TASK_PATH, "tb.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT " + column + " FROM tb WHERE f_id = 't1'", null)) {
            c.moveToFirst();
            int type = c.getType(0);
            return type == Cursor.FIELD_TYPE_NULL ? null : type == Cursor.FIELD_TYPE_FLOAT ? (Object) c.getDouble(0)
                    : type == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getLong(0) : c.getString(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void formShowsEachFieldKindWithRequiredMarksAndReadOnlyFields() throws Exception {
        openForm();
        // mc has f_notnull 0, so it is required and marked; bh has 1 and is not.
        assertEquals(View.VISIBLE, row("名称").findViewById(R.id.need_edit).getVisibility());
        assertEquals(View.GONE, row("编号").findViewById(R.id.need_edit).getVisibility());
        // Six characters typed into a field of length 5 keep only the first five.
        type("名称", "一二三四五六");
        assertEquals("一二三四五", text("名称", R.id.et_task_fieldvalue));
        assertTrue((((EditText) row("面积").findViewById(R.id.et_task_fieldvalue)).getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0);
        assertNotNull(find(row("是否恢复"), R.id.radio_btn, "是"));
        assertNotNull(find(row("是否恢复"), R.id.radio_btn, "否"));
        assertNotNull(row("签名").findViewById(R.id.sign_view));
        // t1 stores dl 01 and zw 01&03. The form shows dictionary names, with multiple values
        // joined by &.
        assertEquals("耕地", text("地类", R.id.tip));
        assertEquals("水稻&小麦", text("作物", R.id.tip));
        for (String chooser : new String[]{"二级地类", "多个地类", "类型", "日期", "时间"}) {
            assertEquals("", text(chooser, R.id.tip));
        }
        // yy has f_visible 0 and sfhf is empty, so its row stays hidden.
        assertEquals(View.GONE, row("原因").getVisibility());
        // dm is read-only (f_code 0): its code 0101 shows as the name 水田 in a plain text view,
        // with the edit part gone. zt, control type 0, shows its raw value.
        assertEquals("水田", text("代码", R.id.field_name));
        assertEquals(View.GONE, row("代码").findViewById(R.id.edit_task_ll).getVisibility());
        assertEquals("原值", text("状态", R.id.field_name));
        assertFalse(row("双倍面积").findViewById(R.id.et_task_fieldvalue).isEnabled());
    }

    @Test
    public void chosenValuesAreSavedTypedAndAnEditBreakingItsRegexIsCleared() throws Exception {
        openForm();
        choose("地类");
        // Saved as code 02.
        pick("园地");
        // The popup opens with 水稻 and 小麦 checked from 01&03. Tapping 玉米 adds it and tapping 小麦
        // removes it, leaving 01&02.
        choose("作物");
        pick("玉米");
        pick("小麦");
        tap(popup().findViewById(R.id.popup_select_ok));
        // In the tree chooser, the child 旱地 under 耕地 saves 0103.
        choose("二级地类");
        unfold("耕地");
        pick("旱地");
        // Item 2 of the bottom list is the third crop, code 03.
        choose("类型");
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.gw_bottom_list)).performItemClick(null, 2, 2);
        choose("日期");
        // Accepting the date and time dialogs stores the current date and date-time as text.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        choose("时间");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(find(row("是否恢复"), R.id.radio_btn, "否"));
        tap(row("签名").findViewById(R.id.sign_view));
        Dialog sign = ShadowDialog.getLatestDialog();
        View pad = sign.findViewById(R.id.sign_pad);
        // A stroke from (5,5) to (40,30) gives the pad something to save, so ok writes an image
        // file whose path ends up in qm.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 40, 30, 0));
        tap(sign.findViewById(R.id.sign_ok));
        assertEquals("园地", text("地类", R.id.tip));
        assertEquals("水稻&玉米", text("作物", R.id.tip));
        type("面积", "12.5");
        type("数量", "7");
        // 1234 breaks \d{3}. The check fires only when focus moves to 名称, which shows the toast
        // and empties the box.
        type("编号", "1234");
        type("名称", "林场");
        assertTrue(ShadowToast.showedToast("请输入正确的编号"));
        assertEquals("", text("编号", R.id.et_task_fieldvalue));
        // Back saves the form: numbers land as REAL and INTEGER, and the rejected bh as empty
        // text.
        back();
        assertEquals("02", saved("dl"));
        assertEquals("01&02", saved("zw"));
        assertEquals("0103", saved("ej"));
        assertEquals("03", saved("lx"));
        assertEquals("2", saved("sfhf"));
        assertTrue(((String) saved("rq")).matches("\\d{4}-\\d{2}-\\d{2}"));
        assertTrue(((String) saved("sj")).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertTrue(new File((String) saved("qm")).isFile());
        assertEquals(12.5, saved("mj"));
        assertEquals(7L, saved("sl"));
        assertEquals("林场", saved("mc"));
        assertEquals("", saved("bh"));
    }

    @Test
    public void connectionRulesShowRequireFillAndResetTheirTargets() throws Exception {
        openForm();
        assertEquals(View.GONE, row("原因").getVisibility());
        // sfhf becomes '1', which shows yy and makes it required.
        tap(find(row("是否恢复"), R.id.radio_btn, "是"));
        assertEquals(View.VISIBLE, row("原因").getVisibility());
        assertEquals(View.VISIBLE, row("原因").findViewById(R.id.need_edit).getVisibility());
        // Matching 水毁 writes 水毁恢复 into mc.
        type("原因", "水毁");
        assertEquals("水毁恢复", text("名称", R.id.et_task_fieldvalue));
        // mj 3 sets mj2 to 3 * 2, shown as 6.
        type("面积", "3");
        assertEquals("6", text("双倍面积", R.id.et_task_fieldvalue));
        // With the condition false the targets reset: yy hides and the value the rule wrote into
        // mc is cleared. mc stays marked because of its own f_notnull 0.
        tap(find(row("是否恢复"), R.id.radio_btn, "否"));
        assertEquals(View.GONE, row("原因").getVisibility());
        assertEquals("", text("名称", R.id.et_task_fieldvalue));
        assertEquals(View.VISIBLE, row("名称").findViewById(R.id.need_edit).getVisibility());
        back();
        // Reset values are stored as null, not as empty text.
        assertEquals(null, saved("yy"));
        assertEquals(null, saved("mc"));
    }

    @Test
    public void filterPanelNarrowsTubanListByADictionaryValue() throws Exception {
        ViewGroup list = main.findViewById(R.id.config_list_rv);
        // Shows t1, t2 and t3.
        assertEquals(3, list.getChildCount());
        tap(main.findViewById(R.id.config_list_filter));
        Dialog panel = ShadowDialog.getLatestDialog();
        // The first 耕地 found belongs to the dl group. Rows match when dl holds 01, so t1 (01) and
        // t3 (01&03) remain.
        tap((View) find(panel.findViewById(R.id.config_filter_rv), R.id.tv_config_filter_value, "耕地").getParent());
        tap(panel.findViewById(R.id.config_filter_ok));
        assertEquals(2, list.getChildCount());
        assertNotNull(find(list, R.id.tv_tuban_name, "A"));
        assertNotNull(find(list, R.id.tv_tuban_name, "C"));
    }

    @Test
    public void regexIsCheckedOnlyWhenFocusLeavesAndAMatchingValueIsKept() throws Exception {
        openForm();
        // Focus is still on the box, so a value that fails the pattern is kept.
        type("编号", "12");
        assertEquals("12", text("编号", R.id.et_task_fieldvalue));
        type("编号", "123");
        type("名称", "林场");
        assertEquals("123", text("编号", R.id.et_task_fieldvalue));
        assertFalse(ShadowToast.showedToast("请输入正确的编号"));
        back();
        assertEquals("123", saved("bh"));
    }

    @Test
    public void multiSelectPopupsOpenWithStoredCodesCheckedAndJoinTheCodesWithAmpersand() throws Exception {
        openForm();
        choose("作物");
        assertTrue(((View) find(popup(), R.id.tv_name, "水稻").getParent()).isSelected());
        assertFalse(((View) find(popup(), R.id.tv_name, "玉米").getParent()).isSelected());
        // Tapping both stored crops unchecks them, so the field saves an empty string.
        pick("水稻");
        pick("小麦");
        tap(popup().findViewById(R.id.popup_select_ok));
        assertEquals("", text("作物", R.id.tip));
        choose("多个地类");
        unfold("耕地");
        unfold("林地");
        // Picks from two groups join as 0101&0301 and show as checked when the popup reopens.
        pick("水田");
        pick("乔木林地");
        tap(popup().findViewById(R.id.popup_select_ok));
        assertEquals("水田&乔木林地", text("多个地类", R.id.tip));
        choose("多个地类");
        assertTrue(((View) find(popup(), R.id.tv_name, "乔木林地").getParent()).isSelected());
        back();
        assertEquals("", saved("zw"));
        assertEquals("0101&0301", saved("ejd"));
    }

    @Test
    public void reopeningASavedTubanAppliesItsConnectionRulesAgain() throws Exception {
        openForm();
        tap(find(row("是否恢复"), R.id.radio_btn, "是"));
        type("原因", "水毁");
        type("面积", "3");
        back();
        // Reopening runs the rules on the stored values: yy is visible and required again, and mc
        // is set again.
        openForm();
        assertEquals(View.VISIBLE, row("原因").getVisibility());
        assertEquals(View.VISIBLE, row("原因").findViewById(R.id.need_edit).getVisibility());
        assertEquals("水毁", text("原因", R.id.et_task_fieldvalue));
        // mj2 shows the stored double as 6.0, unlike the 6 computed while typing.
        assertEquals("6.0", text("双倍面积", R.id.et_task_fieldvalue));
        assertEquals("水毁恢复", text("名称", R.id.et_task_fieldvalue));
    }

    @Test
    public void filterTreeValueAlsoMatchesItsChildrenAndMoreOffersTheRestOfTheValues() throws Exception {
        ViewGroup list = main.findViewById(R.id.config_list_rv);
        tap(main.findViewById(R.id.config_list_filter));
        Dialog panel = ShadowDialog.getLatestDialog();
        View groups = panel.findViewById(R.id.config_filter_rv);
        // 耕地 in the 二级地类 group also matches its child codes, so only t2 with ej 0103 remains.
        tap((View) find((View) find(groups, R.id.tv_title_filter, "二级地类").getParent().getParent(), R.id.tv_config_filter_value, "耕地").getParent());
        tap(panel.findViewById(R.id.config_filter_ok));
        assertEquals(1, list.getChildCount());
        assertNotNull(find(list, R.id.tv_tuban_name, "B"));
        // The same panel dialog is tapped again, so the filter button must reshow that dialog.
        tap(main.findViewById(R.id.config_list_filter));
        tap(panel.findViewById(R.id.config_filter_reset));
        // 查看更多 lists the remaining values. Item 4 is the fifth entry, and choosing it leaves only
        // t3.
        tap((View) find(groups, R.id.tv_config_filter_value, "查看更多").getParent());
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 4, 4);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(panel.findViewById(R.id.config_filter_ok));
        assertEquals(1, list.getChildCount());
        assertNotNull(find(list, R.id.tv_tuban_name, "C"));
    }

    /** A form row: control kind (1 edit, 0 text, 9 signature), field type, length, dictionary, f_code ("0" read-only) and value. */
    private static ControlTaskField field(int kind, String type, double length, String dicno, String code, Object value) {
        // Name and alias are fixed, so rows differ only in kind, type, length, dictionary, f_code
        // and value.
        TaskField field = new TaskField();
        field.f_fieldname = "f";
        field.f_alias = "字段";
        field.f_fieldtype = type;
        field.f_length = length;
        field.f_dicno = dicno;
        field.value = value;
        TaskGroupInfo group = new TaskGroupInfo();
        group.f_code = code;
        return new ControlTaskField(field, kind, group);
    }

    @Test
    public void reusedRowViewsShowOnlyTheirOwnFieldAndNumericDictionaryValuesShowTheirNames() throws Exception {
        // The adapter resolves dictionary names through the enum manager, so it must point at the
        // imported EUMN.DB.
        EnumDataManager.init(main, new File(SurveyApp.CONFIG_TASK_PATH, "EUMN.DB").getPath());
        File png = new File(main.getFilesDir(), "sign.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TabUiAdapter adapter = new TabUiAdapter(new ConfigTaskTuban());
        // Type "3" is a numeric code. Position 0 has length 5 and value 12.5; position 1 has no
        // length and no value.
        adapter.setDatas(Arrays.asList(field(1, "3", 5, null, "1", 12.5), field(1, "3", 0, null, "1", null),
                field(9, "varchar", 0, null, "1", png.getPath()), field(9, "varchar", 0, null, "1", null),
                field(1, "int", 0, "9", "0", 1), field(0, "int", 0, "9", "1", 2)));
        // One holder per kind, reused across binds the way a recycled row would be.
        GwHolder edit = adapter.onCreateViewHolder(new FrameLayout(main), 1);
        GwHolder sign = adapter.onCreateViewHolder(new FrameLayout(main), 9);
        adapter.onBindViewHolder(edit, 0);
        // Rebinding to a field without value or length must clear the old text and drop the length
        // filter.
        adapter.onBindViewHolder(edit, 1);
        EditText box = edit.getView(R.id.et_task_fieldvalue);
        assertEquals("", box.getText().toString());
        assertEquals(0, box.getFilters().length);
        adapter.onBindViewHolder(sign, 2);
        // A null signature path must leave no image from the previous bind.
        adapter.onBindViewHolder(sign, 3);
        assertNull(((ImageView) sign.getView(R.id.sign_img)).getDrawable());
        // Values 1 and 2 of dictionary 9 show as 是 and 否, whether the row is read-only or plain
        // text.
        adapter.onBindViewHolder(edit, 4);
        assertEquals("是", ((TextView) edit.getView(R.id.field_name)).getText().toString());
        adapter.onBindViewHolder(edit, 5);
        assertEquals("否", ((TextView) edit.getView(R.id.field_name)).getText().toString());
    }

    @Test
    public void connectionWhoseLastConditionHasNoEffectsLeavesTheFormWorkingAndBackRemovesTheTabs() throws Exception {
        String path = new File(SurveyApp.CONFIG_TASK_PATH, "tb.db").getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        // sl gets two conditions, the second with no effects. Typing 1 afterwards matches neither.
        db.execSQL("UPDATE tbtsk_group SET f_connections = ? WHERE f_filedname = 'sl'", new Object[]{"[{\"targetFiled\":\"bh\",\"conditions\":["
                + "{\"condition\":\"sl == 7\",\"fields\":\"sl\",\"effects\":[{\"targetFiled\":\"bh\",\"visiable\":1,\"required\":1}]},"
                + "{\"condition\":\"sl == 9\",\"fields\":\"sl\"}]}]"});
        // a shape and a photo, so that back checks the required fields
        db.execSQL("ALTER TABLE tb ADD f_shape TEXT");
        // Every row gets the same polygon.
        db.execSQL("UPDATE tb SET f_shape = 'POLYGON((108.38 30.8,108.39 30.8,108.39 30.81,108.38 30.8))'");
        db.execSQL("INSERT INTO task_fields(f_tablename,f_fieldname,f_fieldtype) VALUES('tb','f_shape','varchar')");
        db.execSQL("INSERT INTO media(f_id,f_galleryid,f_type) VALUES('m1','t1',1)");
        db.close();
        // Registers a data manager for this path and table with the fields read back from the
        // altered db, so f_shape is among them.
        ConfigTaskDataManagerFactory.putConfigTaskDataManager(main, path, "tb",
                new ConfigTaskHelper(path).getTaskFieldsByTableName(TaskField.class, "tb"));
        // Leaving and reopening the task reloads the tuban list.
        tap(main.findViewById(R.id.config_list_back));
        tap(((ViewGroup) main.findViewById(R.id.config_task_rv)).getChildAt(0));
        openForm();
        type("数量", "1");
        back();
        assertEquals(1L, saved("sl"));
        // Back must also remove the tab fragments.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof ConfigTaskTab3Fragment);
        }
    }
}
