package com.renvaza.hptmtp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvaza.hptmtp.ui.view.SpiritLevelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start: runs the app in Robolectric as a phone would, against the CAN box at the address in its
 * settings (127.0.0.1:4001 until set). Left out of the default test run:
 *
 *   mvn test -Dtest=AppStart [-Dstart.seconds=5] [-Dstart.steps="btn_monitoring iv_pre"]
 *       [-Dstart.activity=com.renvaza.hptmtp.ui.activity.MainActivity]
 *
 * With the phone on the box's hotspot, it launches the manifest's launcher activity, or the activity
 * named in start.activity by an explicit intent. On the screen on top it clicks each view named in
 * start.steps, or types the text of a step "id=text" into that view, a second apart; it opens the
 * screen that a click starts and goes back when one finishes. It keeps the main looper turning for
 * start.seconds and prints the top screen's text and images. The host's part, services started and
 * stopped, is done by Host.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final Deque<ActivityController<? extends Activity>> mScreens = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        Host.joinHotspot();
        Context application = RuntimeEnvironment.getApplication();
        String activity = System.getProperty("start.activity", "");
        open(activity.isEmpty() ? application.getPackageManager().getLaunchIntentForPackage(application.getPackageName())
                : new Intent().setClassName(application, activity));
        for (String step : System.getProperty("start.steps", "").trim().split("\\s+")) {
            if (!step.isEmpty()) {
                click(step);
            }
        }
        Host.loop(Integer.getInteger("start.seconds", 5) * 1000L);
        print(mScreens.peek().get().getWindow().getDecorView());
        while (!mScreens.isEmpty()) {
            mScreens.pop().pause().stop().destroy();
        }
        Host.stopServices();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        ActivityController<? extends Activity> covered = mScreens.peek();
        if (covered != null) {
            covered.pause();
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        mScreens.push(Robolectric.buildActivity(type, intent).setup());
        Host.runServices();
        if (covered != null) {
            covered.stop();
            Host.runServices();
        }
    }

    private void back() throws Exception {
        ActivityController<? extends Activity> finished = mScreens.pop();
        finished.pause();
        Host.runServices();
        mScreens.peek().restart().resume();
        Host.runServices();
        finished.stop().destroy();
        Host.runServices();
    }

    private void click(String step) throws Exception {
        Activity top = mScreens.peek().get();
        String[] nameAndText = step.split("=", 2);
        View view = top.findViewById(top.getResources().getIdentifier(nameAndText[0], "id", top.getPackageName()));
        System.out.println(nameAndText.length > 1 ? "type " + step : "click " + step);
        if (nameAndText.length > 1) {
            ((TextView) view).setText(nameAndText[1]);
        } else {
            view.performClick();
        }
        Intent next = shadowOf(top).getNextStartedActivity();
        if (next != null) {
            open(next);
        } else if (top.isFinishing()) {
            back();
        }
        Host.loop(1000);
    }

    private static void print(View view) {
        String name = view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        if (name != null && view instanceof TextView) {
            System.out.println(name + ": " + ((TextView) view).getText());
        } else if (name != null && view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println(name + ": " + (image > 0 ? view.getResources().getResourceEntryName(image) : "?"));
        } else if (view instanceof SpiritLevelView) {
            View point = ((SpiritLevelView) view).getChildAt(1);
            System.out.println(name + ": point at " + point.getX() + ", " + point.getY());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
