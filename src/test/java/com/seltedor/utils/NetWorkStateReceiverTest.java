/*
 * Robolectric tests of NetWorkStateReceiver. One sends connectivity and Wi-Fi broadcasts and
 * compares the exact JSON strings Lua receives. The other reads getState while the activity is
 * resumed and again after pausing.
 */
package com.seltedor.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.seltedor.xmddzoppo.nearme.gamecenter.Glzp;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetWorkStateReceiverTest {
    /**
     * Builds a connected, available NetworkInfo of the given type, used for both Wi-Fi and mobile.
     */
    private static NetworkInfo connected(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void broadcastsWhileResumedReachLua() {
        ActivityController<Glzp> controller = Robolectric.buildActivity(Glzp.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Function 8 is added before CALLS is cleared, so the list holds only broadcast results
        // and the final release.
        NetWorkStateReceiver.addCallback(8);
        Cocos2dxLuaJavaBridge.CALLS.clear();

        shadowOf(cm).setActiveNetworkInfo(connected(ConnectivityManager.TYPE_WIFI));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(connected(ConnectivityManager.TYPE_MOBILE));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // A null active network reports connected as false, with both wifi and mobile false.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // WIFI_STATE_CHANGED_ACTION with WIFI_STATE_ENABLED, which is 3, gives two calls: one with
        // the raw state and one naming it. NETWORK_STATE_CHANGED_ACTION with a connected Wi-Fi
        // info gives WIFI_STATE_VALID.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected(ConnectivityManager.TYPE_WIFI)));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the activity is paused, a connectivity broadcast adds nothing, so the receiver only
        // reports while the activity is resumed.
        controller.pause();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // delCallback releases function 8, which is the last expected entry.
        NetWorkStateReceiver.delCallback();

        assertEquals(Arrays.asList(
                "call 8 {\"name\":\"CONNECTIVITY_ACTION\", \"wifi\": true, \"mobile\":false, \"connected\":true, \"action\":\"CONNECTIVITY_ACTION\"}",
                "call 8 {\"name\":\"CONNECTIVITY_ACTION\", \"wifi\": false, \"mobile\":true, \"connected\":true, \"action\":\"CONNECTIVITY_ACTION\"}",
                "call 8 {\"name\":\"CONNECTIVITY_ACTION\", \"wifi\": false, \"mobile\":false, \"connected\":false, \"action\":\"CONNECTIVITY_ACTION\"}",
                "call 8 {\"name\":\"WIFI_STATE_CHANGED_ACTION\", \"wifiState\":3, \"action\":\"WIFI_STATE_CHANGED\"}",
                "call 8 {\"name\":\"WIFI_STATE_ENABLED\", \"action\":\"WIFI_STATE_CHANGED\"}",
                "call 8 {\"name\":\"WIFI_STATE_VALID\", \"action\":\"STATE_CHANGE\"}",
                "release 8"), Cocos2dxLuaJavaBridge.CALLS);
        controller.stop().destroy();
    }

    @Test
    public void stateReportsWifiAndMobile() {
        ActivityController<Glzp> controller = Robolectric.buildActivity(Glzp.class).setup();
        ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected(ConnectivityManager.TYPE_WIFI));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, connected(ConnectivityManager.TYPE_MOBILE));
        // The state is built from the network info set for each type, so both can be true at once.
        assertEquals("{\"wifi\":true, \"mobile\":true}", NetWorkStateReceiver.getState());

        controller.pause();
        // After pause the same setup reports both as false, so getState only gives live values
        // while the activity is resumed.
        assertEquals("{\"wifi\":false, \"mobile\":false}", NetWorkStateReceiver.getState());
        controller.stop().destroy();
    }
}
