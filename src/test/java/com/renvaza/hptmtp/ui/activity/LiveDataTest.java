/*
 * Drives the dashboard and support screens with frames from a loopback TestCanBox and checks the
 * decoded values they show. Each test opens a screen and lets Host start the services it requests.
 * It then accepts their connection, sends frames, waits on the field filled by the last frame and
 * asserts the rest. The connection text is checked against both the Host hotspot state and MyApp's
 * socket flag. The static CanInfoManager data and CanInfoHelp.CAR_MODE are reset after each test
 * so they do not carry over.
 */
package com.renvaza.hptmtp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvaza.hptmtp.Host;
import com.renvaza.hptmtp.MyApp;
import com.renvaza.hptmtp.R;
import com.renvaza.hptmtp.TestCanBox;
import com.renvaza.hptmtp.controller.CanInfoManager;
import com.renvaza.hptmtp.ui.view.SpiritLevelView;
import com.renvaza.hptmtp.utils.CanInfoHelp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dashboard and the support screen showing what the CAN box sends, through SocketServerService. */
@RunWith(RobolectricTestRunner.class)
public class LiveDataTest {
    private TestCanBox mBox;

    @Before
    public void openBox() throws Exception {
        // The box's constructor saves its loopback port to WebConfig, so the service started later
        // connects here instead of to the default address.
        mBox = new TestCanBox();
    }

    /**
     * Services are stopped before the box closes. The static decode data and the car mode are
     * reset because the S9 test changes CAR_MODE through the settings screen.
     */
    @After
    public void reset() throws Exception {
        Host.stopServices();
        mBox.close();
        CanInfoManager.getInstance().clearCanInfo();
        CanInfoHelp.CAR_MODE = CanInfoHelp.V7;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * runServices must come before accept. The dashboard only asks for its service, and Host is
     * what creates and starts it; accept then blocks for up to five seconds waiting for that
     * service to connect.
     */
    private MainActivity2 openDashboard() throws Exception {
        MainActivity2 dashboard = Robolectric.buildActivity(MainActivity2.class).setup().get();
        Host.runServices();
        mBox.accept();
        return dashboard;
    }

    @Test
    public void dashboardShowsV7Frames() throws Exception {
        Host.joinHotspot();
        MainActivity2 dashboard = openDashboard();
        mBox.send(0x205, 0x01, 0x01, 0x01, 0x00, 0x02, 0xF1, 0x00, 0x00);
        mBox.send(0x206, 0x40, 0x06, 0xB0, 0x04, 0x2D, 0x00, 0x3C, 0x00);
        mBox.send(0x207, 0x50, 0x00, 0x0C, 0x00);
        mBox.send(0x208, 0x19, 0x00, 0x1E, 0x00, 0xA6, 0xFF);
        mBox.send(0x252, 0x40, 0xE2, 0x01, 0x00);
        mBox.send(0x254, 0xE2, 0x04, 0x00, 0x00);
        // The wait is on the field filled by the last frame: 0xE2, 0x04 read low byte first is
        // 1250, shown as 12.50m³. In the same order, 0x40, 0x06 gives 1600 and 0xA6, 0xFF gives
        // the signed value -90.
        Host.waitFor(() -> text(dashboard, R.id.tv_danci_bengsong_value).equals("12.50m³"));

        assertEquals("Connected", text(dashboard, R.id.tv_connection));
        assertEquals("1600", text(dashboard, R.id.iv_cover_value1));
        assertEquals("1200", text(dashboard, R.id.iv_cover_value2));
        assertEquals("45°C", text(dashboard, R.id.iv_cover_value_wendu));
        assertEquals("60%", text(dashboard, R.id.iv_cover_value_youbiao));
        assertEquals("回转 -90.0˚", text(dashboard, R.id.tv_label2));
        assertEquals("80%", text(dashboard, R.id.tv_bengsong_value));
        assertEquals("12m/s", text(dashboard, R.id.tv_bengsong_sudu_value));
        // The three bytes 0x40, 0xE2, 0x01 from 0x252 make 123456, which is shown with two
        // decimals.
        assertEquals("1234.56m³", text(dashboard, R.id.tv_zong_bengsong_value));
        assertEquals("近控", text(dashboard, R.id.tv_state1));
        assertEquals("ECO", text(dashboard, R.id.tv_state2));
        assertEquals("正泵", text(dashboard, R.id.tv_state3));
        assertEquals("油门加", text(dashboard, R.id.tv_state4));
    }

    @Test
    public void connectedNeedsTheHotspotAndTheSocket() throws Exception {
        // Without joinHotspot the socket still connects and data is shown, yet the text stays
        // Disconnected.
        MainActivity2 dashboard = openDashboard();
        mBox.send(0x206, 0x40, 0x06);
        Host.waitFor(() -> text(dashboard, R.id.iv_cover_value1).equals("1600"));
        assertEquals("Disconnected", text(dashboard, R.id.tv_connection));

        Host.joinHotspot();
        // The broadcast makes the dashboard check the network again, and the 40 ms loop delivers
        // it.
        dashboard.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.loop(40);
        assertEquals("Connected", text(dashboard, R.id.tv_connection));
    }

    @Test
    public void framesSplitAcrossReadsAreDecodedWhole() throws Exception {
        Host.joinHotspot();
        MainActivity2 dashboard = openDashboard();
        byte[] frames = new byte[40];
        System.arraycopy(TestCanBox.frame(0x206, 0x40, 0x06), 0, frames, 0, 20);
        System.arraycopy(TestCanBox.frame(0x207, 0x50), 0, frames, 20, 20);
        // Six bytes go first and the looper turns for 100 ms, so the app can read part of a header
        // on its own. The remaining 34 bytes then finish the first frame and carry the second.
        mBox.write(frames, 0, 6);
        Host.loop(100);
        mBox.write(frames, 6, 40);
        Host.waitFor(() -> text(dashboard, R.id.tv_bengsong_value).equals("80%"));
        assertEquals("1600", text(dashboard, R.id.iv_cover_value1));
    }

    @Test
    public void boxClosingMarksTheAppDisconnected() throws Exception {
        Host.joinHotspot();
        MainActivity2 dashboard = openDashboard();
        mBox.send(0x206, 0x40, 0x06);
        Host.waitFor(() -> text(dashboard, R.id.tv_connection).equals("Connected"));

        mBox.close();
        // After the close, the test waits for MyApp's socket flag to clear, then sends a
        // connectivity broadcast before reading the text.
        Host.waitFor(() -> !((MyApp) dashboard.getApplication()).isSocketConnected());
        dashboard.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.loop(40);
        assertEquals("Disconnected", text(dashboard, R.id.tv_connection));
    }

    @Test
    public void s9ChosenOnSettingsDecodesS9Frames() throws Exception {
        // The address fields were loaded from the box's own WebConfig entry, so saving rewrites
        // the same address and only CAR_MODE changes, to S9.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((RadioButton) setting.findViewById(R.id.rb_s9)).setChecked(true);
        setting.findViewById(R.id.btn_save).performClick();

        Host.joinHotspot();
        MainActivity2 dashboard = openDashboard();
        mBox.send(0x206, 0x40, 0x06, 0xB0, 0x04);
        mBox.send(0x525, 0xD3, 0xFF);
        mBox.send(0x324, 0x00, 0x00, 0xD0, 0x07, 0xDC, 0x05, 0x46, 0x32);
        mBox.send(0x325, 0x28, 0x0F, 0x2A, 0x01);
        mBox.send(0x329, 0xA0, 0x86, 0x01, 0x00);
        mBox.send(0x330, 0xFF, 0xFF, 0xFF, 0xFF, 0x88, 0x13, 0x00, 0x00);
        // In S9 mode the values come from other ids: 0x88, 0x13 from 0x330 is 5000, shown as
        // 50.00m³, and 0xD3, 0xFF from 0x525 is -45.
        Host.waitFor(() -> text(dashboard, R.id.tv_danci_bengsong_value).equals("50.00m³"));

        assertEquals("2000", text(dashboard, R.id.iv_cover_value1));
        assertEquals("1500", text(dashboard, R.id.iv_cover_value2));
        assertEquals("70%", text(dashboard, R.id.tv_bengsong_value));
        assertEquals("50°C", text(dashboard, R.id.iv_cover_value_wendu));
        assertEquals("40%", text(dashboard, R.id.iv_cover_value_youbiao));
        assertEquals("15m/s", text(dashboard, R.id.tv_bengsong_sudu_value));
        assertEquals("回转 -45.0˚", text(dashboard, R.id.tv_label2));
        assertEquals("1000.00m³", text(dashboard, R.id.tv_zong_bengsong_value));
        assertEquals("远控", text(dashboard, R.id.tv_state1));
        assertEquals("STOP", text(dashboard, R.id.tv_state2));
        assertEquals("正泵", text(dashboard, R.id.tv_state3));
    }

    @Test
    public void supportScreenShowsStateOutriggersAndLevel() throws Exception {
        // There is no Host.joinHotspot here, because these checks depend only on the frames.
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        Host.runServices();
        mBox.accept();
        SpiritLevelView level = support.findViewById(R.id.spirit_level);
        float centreX = level.getChildAt(1).getX();
        // The point's starting position is kept so the wait below can tell when the 0x208 frame
        // has moved it.
        float centreY = level.getChildAt(1).getY();

        mBox.send(0x205, 0x00, 0x00, 0x00, 0x00, 0x00, 0x52);
        mBox.send(0x208, 0x8D, 0x00, 0x46, 0x00);
        Host.waitFor(() -> level.getChildAt(1).getX() != centreX);

        assertEquals("左支撑", text(support, R.id.tv_support_state));
        assertEquals(R.mipmap.ic_zhitui_left_down, image(support, R.id.iv_left_before));
        assertEquals(R.mipmap.ic_zhitui_left_up, image(support, R.id.iv_left_after));
        assertEquals(R.mipmap.ic_zhitui_right_down, image(support, R.id.iv_right_before));
        assertEquals(R.mipmap.ic_zhitui_right_up, image(support, R.id.iv_right_after));
        // 14.1 of a full-scale 14.14 moves the point 120 px right; 7.0 moves it 59 px up.
        assertEquals(centreX + 119.6f, level.getChildAt(1).getX(), 0.5f);
        assertEquals(centreY - 59.4f, level.getChildAt(1).getY(), 0.5f);
    }
}
