/*
 * Robolectric test of the AmapManager location flow as Lua sees it. A request first reports the
 * SDK's error, then a location passed in by hand reports success, and stopping releases the
 * function. The authorization status getters are checked after each step.
 */
package com.seltedor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.seltedor.xmddzoppo.nearme.gamecenter.Glzp;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AmapManagerTest {
    @Test
    public void devicePosGivesTheSdkErrorThenAFix() throws Exception {
        ActivityController<Glzp> controller = Robolectric.buildActivity(Glzp.class).setup();
        Cocos2dxLuaJavaBridge.CALLS.clear();

        AmapManager.getDevicePos(11);
        // The error arrives asynchronously, so this polls up to 100 times, 20 ms apart, and drains
        // the main looper each time until a call is recorded.
        for (int i = 0; i < 100 && Cocos2dxLuaJavaBridge.CALLS.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String failed = Cocos2dxLuaJavaBridge.CALLS.get(0);
        assertTrue(failed, failed.startsWith("call 11 {\"result\":\"failed\", \"err\":\"location Error, ErrCode:12"));
        assertEquals(1, AmapManager.getLocationAuthorizationStatus());

        AMapLocation fix = new AMapLocation("gps");
        fix.setErrorCode(0);
        fix.setLatitude(25.27);
        fix.setLongitude(110.29);
        fix.setAddress("桂林市");
        // onLocationChanged is called directly with a fix whose error code is 0, which is the
        // success path.
        AmapManager.getInstance().onLocationChanged(fix);
        // Only the last entry is checked, because the earlier ones hold the error report.
        String call = Cocos2dxLuaJavaBridge.CALLS.get(Cocos2dxLuaJavaBridge.CALLS.size() - 1);
        assertTrue(call, call.startsWith("call 11 "));
        JSONObject data = new JSONObject(call.substring("call 11 ".length()));
        assertEquals("success", data.getString("result"));
        assertEquals(25.27, data.getDouble("latitude"), 1e-9);
        assertEquals(110.29, data.getDouble("longitude"), 1e-9);
        assertEquals("桂林市", data.getString("address"));
        assertEquals(0, AmapManager.getLocationAuthorizationStatus());
        assertTrue(AmapManager.isLocationAuthorizationOpen());

        // stopManager releases function 11, which shows as the last entry. destroyManager then
        // frees the manager before the activity is torn down.
        AmapManager.stopManager();
        assertEquals("release 11", Cocos2dxLuaJavaBridge.CALLS.get(Cocos2dxLuaJavaBridge.CALLS.size() - 1));
        AmapManager.destroyManager();
        controller.pause().stop().destroy();
    }
}
