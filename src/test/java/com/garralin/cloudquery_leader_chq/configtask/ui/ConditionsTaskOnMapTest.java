/*
 * Drives the conditions-task map page under Robolectric. Each test starts the app, waits until the
 * seeded task cq_tbbg is in the local task store, opens the task list from the map and presses the
 * first row's conditions button, then works with the page through its polygon and text layers.
 * Helpers read and rewrite the JSON file that the server reads from the app's files directory, so
 * a test can change server data before a reload, or delete the session file to make calls fail.
 * Taps call the layer's click listener directly. Every step is followed by idling the main looper
 * so posted work lands before the assertions.
 */
package com.garralin.cloudquery_leader_chq.configtask.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.AppFixture;
import com.garralin.cloudquery_leader_chq.MainActivity;
import com.garralin.cloudquery_leader_chq.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader_chq.dialog.CountdownDialog;
import com.garralin.mobile.layers.Layer;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import com.garralin.mobile.ui.VectorElementClickInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "条件任务" map page as the task page opens it for the seeded task cq_tbbg (stubs/server/conditions.json). */
@RunWith(RobolectricTestRunner.class)
public class ConditionsTaskOnMapTest {
    /**
     * ARGB values compared with the shapes' style colours. In these tests a mission with status 1,
     * shown as 未下发, is drawn RED, and one with status 2 is drawn AMBER, as the release and reload
     * tests show.
     */
    private static final long RED = 0xffff0000L, AMBER = 0xffffcc00L;
    private MainActivity main;
    private ConditionsTaskOnMapMgr page;

    /**
     * Advances the main looper in 100 ms steps and sleeps 20 ms of real time between steps so
     * other threads can post results. For example, idle(500) runs five steps; any value below 100
     * runs none.
     */
    private static void idle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Files under server/ in the app's files directory; writing one here changes what the next
     * server request returns.
     */
    private static File server(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "server/" + name);
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(server(name).toPath()), StandardCharsets.UTF_8);
    }

    private static void write(String name, String text) throws Exception {
        Files.write(server(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The list laid out on a 720×1280 screen, its rows. */
    private static List<View> rows(RecyclerView list) {
        // RecyclerView only creates its rows during layout, so the list is measured and laid out
        // at a fixed size first. Only rows that fit in 1280 px are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** App start → map's task button → 条件任务 of cq_tbbg. */
    private void open() throws Exception {
        main = AppFixture.startMain(R.id.ll_dlgq);
        // Polls for up to 100 × 200 ms of looper time for cq_tbbg to reach the local store. If it
        // never arrives the loop just ends, and the row lookup below fails instead.
        for (int i = 0; i < 100 && AllConfigTaskInfoHelper.getHelper().getLowerConfigTask("cq_tbbg") == null; i++) {
            idle(200);
        }
        main.findViewById(R.id.map_btn_task).performClick();
        idle(500);
        // Row 0 is taken to be cq_tbbg; its conditions button opens the map page, which then
        // becomes the page manager's current page.
        rows((RecyclerView) main.findViewById(R.id.config_task_rv)).get(0).findViewById(R.id.btn_task_conditions).performClick();
        idle(1000);
        page = (ConditionsTaskOnMapMgr) main.pageManager.getCurrentMgr();
    }

    /**
     * Matches on the "polygon" metadata, which holds the mission id. Several elements can share
     * one id (the multi-line mission draws two), and the first one found is returned.
     */
    private VectorElement element(String id) {
        for (VectorElement element : page.m_layerPolygon.getDataSource().getAll()) {
            if (id.equals(element.getMetaDataElement("polygon").getString())) {
                return element;
            }
        }
        throw new AssertionError("no element for " + id);
    }

    /**
     * Polygons are compared by outline colour, lines and points by their own style colour; any
     * other element kind fails the cast to Point.
     */
    private long colour(String id) {
        VectorElement element = element(id);
        if (element instanceof Polygon) {
            return ((Polygon) element).getStyle().getLineStyle().getColor().getARGB();
        }
        return element instanceof Line ? ((Line) element).getStyle().getColor().getARGB() : ((Point) element).getStyle().getColor().getARGB();
    }

    /** One tap on the map hitting these missions' shapes: the layer reports each hit, "more" on all but the last. */
    private void tap(String... ids) throws Exception {
        // Using the listener skips screen hit-testing, so the test chooses exactly which missions
        // were hit. With two ids the page opens the chooser dialog instead of the detail panel.
        for (int i = 0; i < ids.length; i++) {
            page.m_layerPolygon.getVectorElementEventListener().onVectorElementClicked(new VectorElementClickInfo(element(ids[i]), i < ids.length - 1));
        }
        idle(500);
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    /**
     * The detail panel's label texts in list order, limited to the rows that fit the fixed layout.
     */
    private List<String> details() {
        List<String> texts = new ArrayList<>();
        for (View row : rows((RecyclerView) view(R.id.conditions_list_rv))) {
            texts.add(((TextView) row.findViewById(R.id.tv_conditions_name)).getText().toString());
        }
        return texts;
    }

    /**
     * Reads the status straight from the server file, so it shows what the release call stored; an
     * unknown id gives 0.
     */
    private int status(String id) throws Exception {
        for (Object mission : JSON.parseArray(read("conditions.json"))) {
            if (id.equals(((JSONObject) mission).getString("id"))) {
                return ((JSONObject) mission).getIntValue("status");
            }
        }
        return 0;
    }

    /**
     * A snapshot of the map's layer list, used to check that the page's layers are added on open
     * and removed on leave.
     */
    private List<Layer> layers() {
        List<Layer> layers = new ArrayList<>();
        for (int i = 0; i < main.getMapView().getLayers().count(); i++) {
            layers.add(main.getMapView().getLayers().get(i));
        }
        return layers;
    }

    @Test
    public void showsMissionsAsColouredShapesWithTheirNumbers() throws Exception {
        open();
        assertEquals(4, page.m_layerPolygon.getDataSource().getAll().size());
        assertTrue(element("cm001") instanceof Polygon && element("cm002") instanceof Polygon);
        assertTrue(element("cm003") instanceof Line && element("cm004") instanceof Point);
        assertEquals(Arrays.asList(RED, AMBER, RED, AMBER), Arrays.asList(colour("cm001"), colour("cm002"), colour("cm003"), colour("cm004")));
        List<String> numbers = new ArrayList<>();
        for (VectorElement text : page.m_layerText.getDataSource().getAll()) {
            numbers.add(((Text) text).getText());
        }
        assertEquals(Arrays.asList("1001", "1002", "1003", "1004"), numbers);
    }

    @Test
    public void tapShowsDetailsAndOverlappingMissionsOfferTheChooser() throws Exception {
        open();
        tap("cm001");
        assertEquals(View.VISIBLE, view(R.id.view_conditions_jc).getVisibility());
        assertEquals(Arrays.asList("图斑编号：1001", "下发状态：未下发", "地类：旱地", "面积：4.5亩", "变更原因：新增建设用地"), details());

        // cm001 and cm002 are hit in one tap; the chooser lists one entry per hit, in hit order,
        // and picking entry 1 loads 1002 into the panel.
        tap("cm001", "cm002");
        ListView chooser = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mission_chooser_list);
        assertEquals(Arrays.asList("图斑编号：1001", "图斑编号：1002"), Arrays.asList(chooser.getItemAtPosition(0), chooser.getItemAtPosition(1)));
        shadowOf(chooser).performItemClick(1);
        idle(500);
        assertEquals("图斑编号：1002", details().get(0));
    }

    /**
     * Releasing cm003 stores status 2 in the server file, recolours the line AMBER, hides the
     * panel and shows a countdown dialog. After about 4 s of real time and a short idle, that
     * dialog is no longer showing.
     */
    @Test
    public void releasingAnUnreleasedMissionTurnsItAmber() throws Exception {
        open();
        tap("cm003");
        view(R.id.conditions_task_release).performClick();
        idle(500);
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertTrue(countdown instanceof CountdownDialog && countdown.isShowing());
        assertEquals(2, status("cm003"));
        assertEquals(AMBER, colour("cm003"));
        assertEquals(View.GONE, view(R.id.view_conditions_jc).getVisibility());
        Thread.sleep(4000);
        idle(200);
        assertFalse(countdown.isShowing());
    }

    @Test
    public void locateReloadsAndBackClosesThePanelThenThePage() throws Exception {
        open();
        List<Layer> shown = layers();
        Layer polygons = page.m_layerPolygon, texts = page.m_layerText;
        assertTrue(shown.contains(polygons) && shown.contains(texts));
        // Changes every status 1 to 2 in the server file, whatever spacing follows the colon. The
        // AMBER check then proves that locate fetched fresh data rather than reusing the first
        // load.
        write("conditions.json", read("conditions.json").replaceAll("\"status\": *1", "\"status\": 2"));
        view(R.id.snap_detail_iv_locate).performClick();
        idle(1000);
        assertEquals(4, page.m_layerPolygon.getDataSource().getAll().size());
        assertEquals(AMBER, colour("cm001"));

        tap("cm001");
        // The first back only hides the panel and stays on this page; the second back returns to
        // the task page.
        view(R.id.back_config_task_detail).performClick();
        assertEquals(View.GONE, view(R.id.view_conditions_jc).getVisibility());
        assertSame(page, main.pageManager.getCurrentMgr());
        view(R.id.back_config_task_detail).performClick();
        assertTrue(main.pageManager.getCurrentMgr() instanceof ConfigTaskMgr);
        assertNull(view(R.id.view_conditions_jc));
        List<Layer> after = layers();
        assertFalse(after.contains(polygons) || after.contains(texts));
        // The page's two layers are gone and seven other layers are present; for example, 10
        // layers while the page is open gives 15 after leaving.
        assertEquals(shown.size() - 2 + 7, after.size());
    }

    /**
     * cm002 already has status 2, so release first asks for confirmation. Cancel opens no new
     * dialog and leaves the panel open; confirm releases, shows the countdown and hides the panel.
     */
    @Test
    public void releasedMissionAsksBeforeReleasingAgain() throws Exception {
        open();
        tap("cm002");
        view(R.id.conditions_task_release).performClick();
        idle(300);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("该图斑已下发，是否再次下发？", ((TextView) confirm.findViewById(R.id.dialog_confirm_content)).getText().toString());
        confirm.findViewById(R.id.dialog_confirm_cancel).performClick();
        idle(500);
        assertSame(confirm, ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, view(R.id.view_conditions_jc).getVisibility());

        view(R.id.conditions_task_release).performClick();
        idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_ok).performClick();
        idle(500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CountdownDialog);
        assertEquals(View.GONE, view(R.id.view_conditions_jc).getVisibility());
    }

    @Test
    public void aTaskWithoutPolygonsDrawsMultiLinePartsAndTakesTaps() throws Exception {
        // Written before open() so that the first load already serves only this one multi-line
        // mission.
        write("conditions.json", "[{\"id\": \"l1\", \"bizId\": \"cq_tbbg\", \"tbbh\": \"7\", \"status\": 1, \"shape\": "
                + "\"MULTILINESTRING((108.39 30.81,108.40 30.82),(108.41 30.81,108.42 30.82))\", \"lon\": 108.4, \"lat\": 30.81}]");
        open();
        // Each of the MULTILINESTRING's two parts becomes its own element, and both carry the id
        // l1.
        assertEquals(2, page.m_layerPolygon.getDataSource().getAll().size());
        tap("l1");
        assertEquals(Arrays.asList("图斑编号：7", "下发状态：未下发"), details());
    }

    /**
     * Deleting session.txt makes each server call fail with 未登录. A failed release toasts the error
     * and leaves the colour and panel as they were; a failed detail load toasts; a failed reload
     * toasts and leaves the polygon layer empty.
     */
    @Test
    public void failedServerCallsOnlyTellTheUser() throws Exception {
        open();
        tap("cm001");
        server("session.txt").delete();
        view(R.id.conditions_task_release).performClick();
        idle(500);
        assertEquals("任务下发失败!未登录", ShadowToast.getTextOfLatestToast());
        assertEquals(RED, colour("cm001"));
        assertEquals(View.VISIBLE, view(R.id.view_conditions_jc).getVisibility());

        ShadowToast.reset();
        tap("cm002");
        assertEquals("获取数据失败!未登录", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        view(R.id.snap_detail_iv_locate).performClick();
        idle(1000);
        assertEquals("获取数据失败!未登录", ShadowToast.getTextOfLatestToast());
        assertTrue(page.m_layerPolygon.getDataSource().getAll().isEmpty());
    }

    @Test
    public void openingAnotherMissionLeavesTheShownDetailListAsItWas() throws Exception {
        open();
        tap("cm001");
        // The adapter held before the second tap still has cm001's five items, while the list
        // shows cm003's four rows, so each tap gives the list a new adapter rather than refilling
        // the old one.
        RecyclerView.Adapter<?> first = ((RecyclerView) view(R.id.conditions_list_rv)).getAdapter();
        tap("cm003");
        assertEquals(5, first.getItemCount());
        assertEquals(Arrays.asList("图斑编号：1003", "下发状态：未下发", "类型：农村道路", "长度：280米"), details());
    }
}
