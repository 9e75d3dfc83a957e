/*
 * Drives the settings screen under Robolectric. fill builds a fresh activity, checks the S9 radio
 * button, types a host and port, and clicks save. The first test checks that a valid entry is read
 * back, trimmed, by a new WebConfig, switches CanInfoHelp.CAR_MODE to S9, finishes the screen and
 * appears again on a new instance. The second test checks that bad input keeps the screen open,
 * shows the invalid-address toast and changes nothing. CAR_MODE is a static that save writes, so
 * it is put back to V7 after each test.
 */
package com.renvaza.hptmtp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;

import com.renvaza.hptmtp.R;
import com.renvaza.hptmtp.utils.CanInfoHelp;
import com.renvaza.hptmtp.utils.WebConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @After
    public void resetCarMode() {
        // The other tests expect V7 at the start, and refusesEmptyHostOrPortOutOfRange asserts it
        // at the end.
        CanInfoHelp.CAR_MODE = CanInfoHelp.V7;
    }

    /**
     * Returns the activity after the save click so callers can check whether it finished.
     */
    private SettingActivity fill(String ip, String port) {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.rb_s9)).setChecked(true);
        ((EditText) activity.findViewById(R.id.et_ip)).setText(ip);
        ((EditText) activity.findViewById(R.id.et_port)).setText(port);
        activity.findViewById(R.id.btn_save).performClick();
        return activity;
    }

    @Test
    public void savesAddressAndCarMode() {
        // These are the defaults before any save.
        assertEquals("127.0.0.1", new WebConfig().getIp());
        assertEquals(4001, new WebConfig().getPort());

        // The spaces around the host check that save trims it before storing.
        SettingActivity activity = fill(" box.local ", "4100");

        assertEquals("box.local", new WebConfig().getIp());
        assertEquals(4100, new WebConfig().getPort());
        assertEquals(CanInfoHelp.S9, CanInfoHelp.CAR_MODE);
        // Only a valid save finishes the activity.
        assertTrue(activity.isFinishing());

        // A second instance shows the saved mode and port, so the screen loads its fields from
        // what was stored.
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((RadioButton) reopened.findViewById(R.id.rb_s9)).isChecked());
        assertEquals("4100", ((EditText) reopened.findViewById(R.id.et_port)).getText().toString());
    }

    @Test
    public void refusesEmptyHostOrPortOutOfRange() {
        // Each pair hits one rejection: a host that is blank after trimming, port 0, port 65536,
        // and a port that is not a number.
        for (String[] input : new String[][]{{" ", "4100"}, {"box", "0"}, {"box", "65536"}, {"box", "x"}}) {
            SettingActivity activity = fill(input[0], input[1]);
            assertFalse(activity.isFinishing());
            assertEquals(activity.getString(R.string.invalid_address), ShadowToast.getTextOfLatestToast());
        }
        // After four rejections the defaults and V7 are unchanged, even though fill checked the S9
        // button each time.
        assertEquals("127.0.0.1", new WebConfig().getIp());
        assertEquals(4001, new WebConfig().getPort());
        assertEquals(CanInfoHelp.V7, CanInfoHelp.CAR_MODE);
    }
}
