/*
 * Drives the game activity Glzp through its lifecycle under Robolectric and checks what it leaves
 * in shared static state: window flags, the launch URI held by ToolUtils, battery and Wi-Fi
 * levels, and the results it forwards to Lua. The stubbed Cocos2dxLuaJavaBridge records every call
 * and release in CALLS. Tests that read CALLS clear it after setup, because the list is static and
 * outlives each activity. Each test tears its controller down at the end so no activity is left
 * running for the next test.
 */
package com.seltedor.xmddzoppo.nearme.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.WindowManager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.seltedor.utils.NetWorkUtils;
import com.seltedor.utils.ToolUtils;
import com.seltedor.utils.permission.PermissionUtilsV2;
import com.tencent.TencentUtils;
import com.tencent.tauth.Tencent;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class GlzpTest {
    /**
     * Asks the application's shadow whether any registered receiver would get a broadcast of this
     * action. The lifecycle test uses it to see receivers appear on resume and vanish on pause.
     */
    private static boolean follows(String action) {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).hasReceiverForIntent(new Intent(action));
    }

    @Test
    public void startsFullscreenAndFollowsStateWhileResumed() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("glzp://room/1"));
        // setup runs create, start and resume, so all three receivers should already be registered
        // when the asserts run.
        ActivityController<Glzp> controller = Robolectric.buildActivity(Glzp.class, launch).setup();
        Glzp glzp = controller.get();

        WindowManager.LayoutParams lp = glzp.getWindow().getAttributes();
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER, lp.layoutInDisplayCutoutMode);
        assertEquals(glzp, App.getInstance().getContext());
        // The launch URI is kept in ToolUtils, and the next assert shows the intent's data is then
        // cleared, so the URI is read from ToolUtils only.
        assertEquals("glzp://room/1", ToolUtils.getLaunchUri());
        assertEquals(null, glzp.getIntent().getData());
        assertTrue(follows(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(follows(Intent.ACTION_BATTERY_CHANGED));
        assertTrue(follows(WifiManager.RSSI_CHANGED_ACTION));
        // A level of 40 on a scale of 50 is expected to be stored as a percentage: 40 * 100 / 50 =
        // 80.
        glzp.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50));
        glzp.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -50));
        // The broadcasts are queued on the main looper, so it is idled before the levels are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(80, ToolUtils.getBatteryLevel());
        assertEquals(4, NetWorkUtils.getWifiLevel());

        // After pause none of the three actions has a receiver left, so the receivers live only
        // while the activity is resumed.
        controller.pause();
        assertFalse(follows(ConnectivityManager.CONNECTIVITY_ACTION));
        assertFalse(follows(Intent.ACTION_BATTERY_CHANGED));
        assertFalse(follows(WifiManager.RSSI_CHANGED_ACTION));

        // A second launch URI delivered through onNewIntent replaces the first in ToolUtils.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("glzp://room/2"))).resume();
        assertEquals("glzp://room/2", ToolUtils.getLaunchUri());

        // Back press both finishes the activity and kills the process, as ShadowProcess records.
        glzp.onBackPressed();
        assertTrue(glzp.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        controller.pause().stop().destroy();
    }

    @Test
    public void initSdkSetsUpEachSdkAndEndsADebuggableRelease() {
        // The default handler is saved here and restored in finally, so a handler set while the
        // test runs does not carry into later tests in the same JVM.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            ActivityController<Glzp> controller = Robolectric.buildActivity(Glzp.class).setup();
            App.initSdk();
            assertTrue(Glzp.gameWrapper != null);
            // Exactly one log under the stub's tag means the voice wrapper was initialised once,
            // by this explicit call and not by setup.
            assertTrue(ShadowLog.getLogsForTag("OpensdkGameWrapper").size() == 1);
            assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

            // Marking the app debuggable makes the next initSdk end the process, while the first
            // call left it running.
            controller.get().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            App.initSdk();
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
            controller.pause().stop().destroy();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void permissionResultsReachLua() {
        ActivityController<Glzp> controller = Robolectric.buildActivity(Glzp.class).setup();
        Cocos2dxLuaJavaBridge.CALLS.clear();
        // Id 31 stands for the Lua function that is to receive the permission result.
        PermissionUtilsV2.callbackFunc = 31;
        controller.get().onRequestPermissionsResult(5,
                new String[] {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // This second result adds nothing to CALLS: the expected list holds only the result for
        // code 5 and one release.
        controller.get().onRequestPermissionsResult(6, new String[0], new int[0]);

        // Each permission name maps to whether it was granted, in request order, and the callback
        // is released right after its one call.
        assertEquals(Arrays.asList("call 31 {\"requestCode\":5,\"permissions\":{\"android.permission.CAMERA\":true,"
                + "\"android.permission.ACCESS_FINE_LOCATION\":false}}", "release 31"), Cocos2dxLuaJavaBridge.CALLS);
        controller.pause().stop().destroy();
    }

    @Test
    public void qqResultsReachLua() {
        ActivityController<Glzp> controller = Robolectric.buildActivity(Glzp.class).setup();
        Cocos2dxLuaJavaBridge.CALLS.clear();
        TencentUtils.getInstance().callbackFunc = 41;
        // A completed QQ result is wrapped as result "complete" with the parsed response object.
        controller.get().onActivityResult(Tencent.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(Tencent.EXTRA_RESPONSE, "{\"ret\":0,\"openid\":\"A1\"}"));
        TencentUtils.getInstance().callbackFunc = 42;
        // With RESULT_CANCELED the stub calls onCancel before it reads data, so a null intent is
        // fine and gives result "cancel".
        controller.get().onActivityResult(Tencent.REQUEST_CODE, Activity.RESULT_CANCELED, null);

        assertEquals(Arrays.asList("call 41 {\"result\":\"complete\",\"response\":{\"ret\":0,\"openid\":\"A1\"}}",
                "release 41", "call 42 {\"result\":\"cancel\"}", "release 42"), Cocos2dxLuaJavaBridge.CALLS);
        controller.pause().stop().destroy();
    }
}
