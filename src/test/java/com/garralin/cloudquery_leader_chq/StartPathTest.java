/*
 * Robolectric tests follow the path from the launcher through login and the module chooser to the
 * map screen. They also check how choosing other modules from the chooser stops the location
 * service that the map module started.
 */
package com.garralin.cloudquery_leader_chq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.service.LocService;
import com.garralin.mobile.ui.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    @Test
    public void launcherLeadsThroughLoginAndModuleTileToTheMapScreen() throws Exception {
        // A wrong password shows the error text on the login screen and starts no activity.
        LoginActivity login = AppFixture.login(AppFixture.launch(), "surveyor", "wrong");
        assertEquals("用户名或密码错误", ((TextView) login.findViewById(R.id.login_error)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        AppFixture.login(login, "surveyor", "survey123");
        // ll_dlgq is the module tile that opens MainActivity.
        AppFixture.next(AppChoiceActivity.class).findViewById(R.id.ll_dlgq).performClick();
        MainActivity main = AppFixture.next(MainActivity.class);
        assertTrue(main.findViewById(R.id.map_view) instanceof MapView);
        assertEquals(View.VISIBLE, main.findViewById(R.id.map).getVisibility());
        assertFalse(main.pageManager.hasMgr());
    }

    @Test
    public void aModuleWithoutTrackChosenAfterLandSurveyStopsTheTrackRecording() throws Exception {
        // The user may open three modules, and only the ll_dlgq choice starts LocService.
        AppFixture.server("users.txt", "surveyor,survey123,u1001,138,500101:万州区,DLGQJC|ZCQY|QSMZQ,调查员");
        AppFixture.server("apps.txt", "DLGQJC,地类图斑变更监测,,9,1\nZCQY,ZCQY,,,1\nQSMZQ,QSMZQ,,,1");
        AppFixture.login(AppFixture.launch(), "surveyor", "survey123");
        AppFixture.next(AppChoiceActivity.class).findViewById(R.id.ll_dlgq).performClick();
        assertEquals(LocService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        for (int tile : new int[]{R.id.ll_zcqy, R.id.ll_qsmjg}) {
            // Opened again with From=main, as when switching module from the main screen; choosing
            // ll_zcqy or ll_qsmjg must stop LocService each time.
            AppChoiceActivity choice = Robolectric.buildActivity(AppChoiceActivity.class, new Intent().putExtra("From", "main")).setup().get();
            AppFixture.idle(200);
            choice.findViewById(tile).performClick();
            assertEquals(LocService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        }
    }
}
