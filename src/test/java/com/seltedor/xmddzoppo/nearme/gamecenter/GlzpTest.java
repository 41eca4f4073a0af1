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
import android.view.WindowManager;

import com.seltedor.utils.ToolUtils;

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
    private static boolean follows(String action) {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).hasReceiverForIntent(new Intent(action));
    }

    @Test
    public void startsFullscreenAndFollowsStateWhileResumed() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("glzp://room/1"));
        ActivityController<Glzp> controller = Robolectric.buildActivity(Glzp.class, launch).setup();
        Glzp glzp = controller.get();

        WindowManager.LayoutParams lp = glzp.getWindow().getAttributes();
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER, lp.layoutInDisplayCutoutMode);
        assertEquals(glzp, App.getInstance().getContext());
        assertEquals("glzp://room/1", ToolUtils.getLaunchUri());
        assertEquals(null, glzp.getIntent().getData());
        assertTrue(follows(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(follows(Intent.ACTION_BATTERY_CHANGED));
        assertTrue(follows(WifiManager.RSSI_CHANGED_ACTION));

        controller.pause();
        assertFalse(follows(ConnectivityManager.CONNECTIVITY_ACTION));
        assertFalse(follows(Intent.ACTION_BATTERY_CHANGED));
        assertFalse(follows(WifiManager.RSSI_CHANGED_ACTION));

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("glzp://room/2"))).resume();
        assertEquals("glzp://room/2", ToolUtils.getLaunchUri());

        glzp.onBackPressed();
        assertTrue(glzp.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        controller.pause().stop().destroy();
    }

    @Test
    public void initSdkSetsUpEachSdkAndEndsADebuggableRelease() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            ActivityController<Glzp> controller = Robolectric.buildActivity(Glzp.class).setup();
            App.initSdk();
            assertTrue(Glzp.gameWrapper != null);
            assertTrue(ShadowLog.getLogsForTag("OpensdkGameWrapper").size() == 1);
            assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

            controller.get().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            App.initSdk();
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
            controller.pause().stop().destroy();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
