/*
 * Robolectric checks of navigation and the CAN status icons, run without a CAN box. One test
 * clicks the dashboard's buttons and checks which activity each one starts. One opens each screen
 * from its own intent and presses back where the screen has a back view. One compares the status
 * images before and after Host.joinHotspot.
 */
package com.renvaza.hptmtp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.renvaza.hptmtp.Host;
import com.renvaza.hptmtp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void dashboardButtonsOpenTheirScreens() {
        MainActivity2 dashboard = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // buttons and screens are paired by index, so both arrays must keep the same length and
        // order.
        int[] buttons = {R.id.btn_can_bus, R.id.btn_monitoring, R.id.btn_setting, R.id.btn_zhitui};
        Class<?>[] screens = {CanActivity.class, MonitoringDataActivity.class, SettingActivity.class,
                SupportActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            dashboard.findViewById(buttons[i]).performClick();
            // getNextStartedActivity consumes the recorded intent, so each pass sees only the
            // start made by its own button. A button that starts nothing leaves null here, and the
            // next line then throws a NullPointerException.
            Intent started = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void eachScreenOpensFromItsIntentAndGoesBack() {
        Class<?>[] screens = {MainActivity2.class, MainActivity.class, CanActivity.class, SupportActivity.class,
                MonitoringDataActivity.class, SettingActivity.class};
        for (Class<?> screen : screens) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity((Class<? extends Activity>) screen, intent).setup();
            Activity activity = controller.get();
            // Screens without an iv_back view are only created and destroyed.
            if (activity.findViewById(R.id.iv_back) != null) {
                activity.findViewById(R.id.iv_back).performClick();
                assertTrue(screen.getSimpleName(), activity.isFinishing());
            }
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void canStatusShowsBrokenWithoutTheHotspotAndOkOnIt() {
        CanActivity broken = Robolectric.buildActivity(CanActivity.class).setup().get();
        assertEquals(R.mipmap.ic_break, shadowOf(((ImageView) broken.findViewById(R.id.iv_state1)).getDrawable()).getCreatedFromResId());

        // A new CanActivity is built after joining, so the check depends on the icons set during
        // setup, not on the first activity updating them.
        Host.joinHotspot();
        CanActivity ok = Robolectric.buildActivity(CanActivity.class).setup().get();
        for (int id : new int[]{R.id.iv_state1, R.id.iv_state2, R.id.iv_state3}) {
            ImageView state = ok.findViewById(id);
            assertNotNull(state.getDrawable());
            assertEquals(R.mipmap.ic_ok, shadowOf(state.getDrawable()).getCreatedFromResId());
        }
    }
}
