/*
 * Robolectric tests that drive AdaptiveUtils on a set-up Glzp activity. They check what reaches
 * Lua through Cocos2dxLuaJavaBridge.CALLS, which records "call id value" and "release id" entries
 * in order. The @After step unregisters rotation and tears the activity down, so the static
 * listener does not carry over to the next test.
 */
package com.seltedor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.view.Surface;
import android.view.View;

import com.seltedor.xmddzoppo.nearme.gamecenter.Glzp;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class AdaptiveUtilsTest {
    private ActivityController<Glzp> controller;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(Glzp.class).setup();
        // Cleared after setup, so the lists compared below hold only entries made by the test
        // itself.
        Cocos2dxLuaJavaBridge.CALLS.clear();
    }

    @After
    public void stop() {
        AdaptiveUtils.unregisterScreenRotation();
        controller.pause().stop().destroy();
    }

    @Test
    public void safeAreaFollowsRotationAndLongScreens() {
        // With the default display the safe area is all zeros, sent once to function 3 and then
        // released.
        AdaptiveUtils.getScreenSafeArea(3);
        assertEquals(Arrays.asList("call 3 {\"left\":0,\"right\":0,\"top\":0,\"bottom\":0}", "release 3"),
                Cocos2dxLuaJavaBridge.CALLS);

        // A 2400 by 1080 display rotated 90 degrees is the wide landscape case, with 44 expected
        // on the left and right and 0 on the top and bottom.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setWidth(2400);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(1080);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        Cocos2dxLuaJavaBridge.CALLS.clear();
        AdaptiveUtils.getScreenSafeArea(4);
        assertEquals("call 4 {\"left\":44,\"right\":44,\"top\":0,\"bottom\":0}", Cocos2dxLuaJavaBridge.CALLS.get(0));

        // After only the brand changes, the same display gets no insets at all.
        ShadowBuild.setBrand("samsung");
        Cocos2dxLuaJavaBridge.CALLS.clear();
        AdaptiveUtils.getScreenSafeArea(5);
        assertEquals("call 5 {\"left\":0,\"right\":0,\"top\":0,\"bottom\":0}", Cocos2dxLuaJavaBridge.CALLS.get(0));

        Cocos2dxLuaJavaBridge.CALLS.clear();
        AdaptiveUtils.getScreenSafeArea(-1);
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.isEmpty());
    }

    @Test
    public void hideBottomUIMenuSetsImmersiveFlags() {
        AdaptiveUtils.hideBottomUIMenu();
        int flags = controller.get().getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, flags);
    }

    /**
     * Copies the current configuration and changes only its orientation, so configurationChange
     * passes a real rotation through the activity.
     */
    private void rotate(int orientation) {
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.orientation = orientation;
        controller.configurationChange(config);
    }

    @Test
    public void rotationReachesTheRegisteredFunctionUntilUnregistered() {
        // Registering 7 over 6 releases 6 at once, and only 7 receives the two orientation names.
        // The rotation after unregistering is not delivered, and 7 is released.
        AdaptiveUtils.registerScreenRotation(6);
        AdaptiveUtils.registerScreenRotation(7);
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        rotate(Configuration.ORIENTATION_PORTRAIT);
        AdaptiveUtils.unregisterScreenRotation();
        rotate(Configuration.ORIENTATION_LANDSCAPE);

        assertEquals(Arrays.asList("release 6", "call 7 ORIENTATION_LANDSCAPE", "call 7 ORIENTATION_PORTRAIT",
                "release 7"), Cocos2dxLuaJavaBridge.CALLS);
    }
}
