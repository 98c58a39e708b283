/*
 * Robolectric tests of TestActivity: the layers, dashed line and camera it starts with, the switch
 * button that moves the map view between two containers, and a background thread that swaps a
 * polygon on each tick. Each test starts a fresh activity, and the @After step pushes _tick past
 * the thread's end so it stops. The polygon test polls the data source from the test thread with a
 * deadline, because the thread changes it on its own schedule.
 */
package com.garralin.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garralin.mobile.components.Layers;
import com.garralin.mobile.core.FloatVector;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.layers.TileLayer;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.VectorElement;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    /**
     * Tolerance for coordinate comparisons.
     */
    private static final double EPS = 1e-9;
    private TestActivity activity;

    @Before
    public void start() {
        // setup runs the activity through create, start and resume, so the map is built before
        // each test.
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    @After
    public void stopPolygonThread() {
        activity._tick = 1000; // past the thread's last tick, so it ends at its next wake-up
    }

    @Test
    public void startsWithTileAndVectorLayersTheDashedLineAndTheView() {
        assertSame(activity.m_rlMain, activity.mapView.getParent());
        Layers layers = activity.mapView.getLayers();
        // Four layers in order: two tile layers, then the two vector layers, the first backed by
        // _localVectorDataSource.
        assertEquals(4, layers.count());
        assertTrue(layers.get(0) instanceof TileLayer);
        assertTrue(layers.get(1) instanceof TileLayer);
        assertSame(activity.m_vectorLayer, layers.get(2));
        assertSame(activity.m_vectorLayer1, layers.get(3));
        assertSame(activity._localVectorDataSource, ((VectorLayer) layers.get(2)).getDataSource());

        List<VectorElement> elements = activity._localVectorDataSource.getAll();
        assertEquals(1, elements.size());
        Line line = (Line) elements.get(0);
        MapPosVector poses = line.getPoses();
        assertEquals(2, poses.size());
        assertPos(120.2, 30.22, poses.get(0));
        assertPos(120.24, 30.22, poses.get(1));
        // Opaque red, drawn with a dash array of 3 on and 5 off.
        assertEquals(0xFFFF0000L, line.getStyle().getColor().getARGB());
        FloatVector dashes = line.getStyle().getLineDasharray();
        assertEquals(2, dashes.size());
        assertEquals(3f, dashes.get(0), 0f);
        assertEquals(5f, dashes.get(1), 0f);
        assertTrue(activity._localVectorDataSource1.getAll().isEmpty());

        // The camera starts at zoom 14 focused on 120.2,30.2.
        assertEquals(14f, activity.mapView.getZoom(), 0f);
        assertPos(120.2, 30.2, activity.mapView.getFocusPos());
    }

    @Test
    public void switchMovesTheMapViewOnEveryPress() {
        View button = activity.findViewById(R.id.activity_test_bt_switch);
        for (int press = 1; press <= 3; press++) {
            button.performClick();
            // Odd presses put the map in the small container and even presses back in the main
            // one; the other container is then empty.
            boolean small = press % 2 == 1;
            assertSame(small ? activity.m_rlSmall : activity.m_rlMain, activity.mapView.getParent());
            assertEquals(1, (small ? activity.m_rlSmall : activity.m_rlMain).getChildCount());
            assertEquals(0, (small ? activity.m_rlMain : activity.m_rlSmall).getChildCount());
        }
    }

    @Test
    public void fromTheFirstPressThePolygonIsReplacedByOneShiftedAlongX() throws Exception {
        assertEquals(1, activity._localVectorDataSource.getAll().size());
        activity.findViewById(R.id.activity_test_bt_switch).performClick();

        // The first polygon appears only after the first press; the second must be a different
        // element.
        Polygon first = awaitPolygon(null);
        Polygon second = awaitPolygon(first);
        MapPos a = first.getPoses().get(0);
        MapPos b = second.getPoses().get(0);
        // Each replacement is shifted 0.003 along x with y unchanged.
        assertEquals(0.003, b.getX() - a.getX(), EPS);
        assertEquals(a.getY(), b.getY(), EPS);
        // the map sits in the small view, so the tick that added the first polygon also moved
        // the focus to a polygon's centre (y 30.205) before the next tick added the second
        assertEquals(30.205, activity.mapView.getFocusPos().getY(), EPS);
    }

    /** Waits for the data source to hold one polygon other than {@code previous}, besides the line. */
    private Polygon awaitPolygon(Polygon previous) throws InterruptedException {
        // Polls every 10 ms for up to 3 s.
        long deadline = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < deadline) {
            List<VectorElement> elements = activity._localVectorDataSource.getAll();
            for (VectorElement e : elements) {
                if (e instanceof Polygon && e != previous) {
                    // The line is always present, so exactly two elements means the old polygon
                    // was removed before the new one was added.
                    assertEquals("the old polygon is removed first", 2, elements.size());
                    return (Polygon) e;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no new polygon within 3 s");
    }

    private static void assertPos(double x, double y, MapPos pos) {
        // Both coordinates must match within EPS.
        assertEquals(x, pos.getX(), EPS);
        assertEquals(y, pos.getY(), EPS);
    }
}
