package com.renvaza.hptmtp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.renvaza.hptmtp.utils.NetUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part that Robolectric leaves out: the phone on the box's hotspot, the services
 * that the app starts and stops run as Android would, and the main looper kept turning.
 */
public class Host {

    public static void joinHotspot() {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Wi-Fi reports the network's name in quotes.
        shadowOf(info).setExtraInfo("\"" + NetUtils.NETWORK_NAME + "\"");
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(info);
    }

    private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<>();
    private static int sStartId;

    /**
     * Does for the services what Android would: starts each service that the app asked to start
     * (created once, then started again) and destroys each one that it asked to stop.
     */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = application.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = sServices.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                sServices.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++sStartId);
        }
        while ((intent = application.getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = sServices.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
    }

    public static void stopServices() {
        for (ServiceController<? extends Service> service : sServices.values()) {
            service.destroy();
        }
        sServices.clear();
    }

    /** Turns the main looper until the condition holds, for five seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            loop(20);
        }
    }

    /** Keeps the main looper turning for about the given time, running what other threads post to it. */
    public static void loop(long millis) throws InterruptedException {
        for (long slept = 0; slept < millis; slept += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
