/*
 * Checks the monitoring screen against a TestCanBox on loopback: frames from the box appear in its
 * fields, and each button press sends one frame to the box. openScreen builds the screen, which
 * reaches the box through SocketServerService, and a test then accepts its connection. click pairs
 * each press with the frame read back and the reply that confirms it. Teardown destroys the screen
 * before the box closes.
 */
package com.renvaza.hptmtp.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.renvaza.hptmtp.Host;
import com.renvaza.hptmtp.R;
import com.renvaza.hptmtp.TestCanBox;
import com.renvaza.hptmtp.controller.CanInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The monitoring screen against a CAN box, through the bound SocketServerService. */
@RunWith(RobolectricTestRunner.class)
public class MonitoringDataActivityTest {
    private TestCanBox mBox;
    private ActivityController<MonitoringDataActivity> mController;
    private MonitoringDataActivity mScreen;

    @Before
    public void open() throws Exception {
        mBox = new TestCanBox();
    }

    @After
    public void close() throws Exception {
        // The screen is destroyed and the looper turned before the box closes, so teardown work
        // posted to the main thread runs while the socket is still open. Every test must call
        // openScreen first, or mController is null here.
        mController.pause().stop().destroy();
        Host.loop(40);
        mBox.close();
        CanInfoManager.getInstance().clearCanInfo();
    }

    private void openScreen() throws Exception {
        mController = Robolectric.buildActivity(MonitoringDataActivity.class).setup();
        mScreen = mController.get();
        // The 40 ms loop runs work the screen posted during setup before a test accepts or clicks.
        Host.loop(40);
    }

    private String text(int id) {
        return ((TextView) mScreen.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the CAN id and data of the frame that reaches the box. */
    private byte[] click(int id, String reply) throws Exception {
        // mBox.read blocks for up to five seconds for the 20-byte frame the click sends.
        mScreen.findViewById(id).performClick();
        byte[] frame = mBox.read();
        // The reply is matched against either the latest toast, for pre and next, or the resource
        // name of iv_start's image, for start.
        Host.waitFor(() -> reply.equals(ShadowToast.getTextOfLatestToast())
                || reply.equals(mScreen.getResources().getResourceEntryName(
                shadowOf(((ImageView) mScreen.findViewById(R.id.iv_start)).getDrawable()).getCreatedFromResId())));
        // The toast is reset so that a repeated click, such as pre twice, cannot pass on the
        // previous toast.
        ShadowToast.reset();
        // In the layout that TestCanBox.frame builds, bytes 4 to 9 are the four id bytes and the
        // first two data bytes. So {0, 0, 0x01, 0xB3, 0x00, 0x02} is id 0x1B3 with data 0x00,
        // 0x02.
        return Arrays.copyOfRange(frame, 4, 10);
    }

    @Test
    public void showsMonitoringFrames() throws Exception {
        openScreen();
        mBox.accept();
        mBox.send(0x1B0, 0x0A, 0x00, 0x14, 0x00, 0x1E, 0x00);
        mBox.send(0x1B1, 0x01, 0x00, 0x02, 0x00, 0x03, 0x00);
        mBox.send(0x1B2, 0x00, 0x00, 0x01, 0x00, 0x07, 0x00);
        // tv_number is filled from the last frame, so the other fields are checked only after it
        // appears.
        Host.waitFor(() -> text(R.id.tv_number).equals("7"));

        assertEquals("通过", text(R.id.tv_state));
        assertEquals("10", text(R.id.tv_data1));
        assertEquals("20", text(R.id.tv_data2));
        assertEquals("30", text(R.id.tv_data3));
        assertEquals("1", text(R.id.tv_min_data1));
        assertEquals("2", text(R.id.tv_min_data2));
        assertEquals("3", text(R.id.tv_min_data3));
    }

    @Test
    public void eachClickSendsOneFrameAndStartThenPauseTogglesBack() throws Exception {
        openScreen();
        mBox.accept();
        // pre sends data 0x02 both times and next sends 0x04, so each button sends a fixed value
        // instead of stepping.
        byte[] pre = {0, 0, 0x01, (byte) 0xB3, 0x00, 0x02};
        assertArrayEquals(pre, click(R.id.iv_pre, "pre"));
        assertArrayEquals(pre, click(R.id.iv_pre, "pre"));
        assertArrayEquals(new byte[]{0, 0, 0x01, (byte) 0xB3, 0x00, 0x04}, click(R.id.iv_next, "next"));
        // Start and pause alternate on iv_start: data 0x01 with image ic_start, then 0x00 with
        // ic_stop, then 0x01 again.
        assertArrayEquals(new byte[]{0, 0, 0x01, (byte) 0xB3, 0x00, 0x01}, click(R.id.iv_start, "ic_start"));
        assertArrayEquals(new byte[]{0, 0, 0x01, (byte) 0xB3, 0x00, 0x00}, click(R.id.iv_start, "ic_stop"));
        assertArrayEquals(new byte[]{0, 0, 0x01, (byte) 0xB3, 0x00, 0x01}, click(R.id.iv_start, "ic_start"));
    }

    @Test
    public void notConnectedShowsError() throws Exception {
        // The box is closed before the screen opens, so nothing listens on the saved port and the
        // press shows the error toast.
        mBox.close();
        openScreen();
        mScreen.findViewById(R.id.iv_pre).performClick();
        Host.loop(40);
        assertEquals("error", ShadowToast.getTextOfLatestToast());
    }
}
