/*
 * Tests ShareEntryActivity, which takes the Alipay share result. The stubbed APAPIFactory reads
 * errCode, errStr and transaction from the starting intent. The activity toasts a message chosen
 * by the code, hands the result to the Lua function set in AliShareUtils, and finishes.
 */
package com.seltedor.xmddzoppo.nearme.gamecenter.apshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alipay.sdk.share.AliShareUtils;
import com.seltedor.xmddzoppo.nearme.gamecenter.Glzp;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareEntryActivityTest {
    /**
     * Builds an intent with exactly the extras the stubbed API reads; without errCode the stub
     * would not handle it.
     */
    private static ShareEntryActivity resultFromAlipay(int errCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareEntryActivity.class)
                .putExtra("errCode", errCode).putExtra("errStr", "msg").putExtra("transaction", "t1");
        return Robolectric.buildActivity(ShareEntryActivity.class, intent).setup().get();
    }

    @Test
    public void shareResultIsToastedAndGivenToLua() {
        // The game activity stays alive for the whole test and is torn down at its end.
        ActivityController<Glzp> game = Robolectric.buildActivity(Glzp.class).setup();
        // The app id is stored in the share_config preferences; the later assert shows
        // AliShareUtils.APPID is loaded from there.
        RuntimeEnvironment.getApplication().getSharedPreferences("share_config", 0).edit()
                .putString("appId", "2021000000000001").commit();
        Cocos2dxLuaJavaBridge.CALLS.clear();

        AliShareUtils.getInstance().shareCallback = 51;
        assertTrue(resultFromAlipay(0).isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2021000000000001", AliShareUtils.APPID);
        // Code 0 reaches Lua once with all three fields, and id 51 is then released.
        assertEquals(Arrays.asList("call 51 {\"errCode\":0,\"errStr\":\"msg\",\"transaction\":\"t1\"}", "release 51"),
                Cocos2dxLuaJavaBridge.CALLS);

        // Code -2 gives the cancel toast and code -1 the failure toast.
        assertTrue(resultFromAlipay(-2).isFinishing());
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
        resultFromAlipay(-1);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        // The later results are toasted but no longer reach Lua, since CALLS still holds only the
        // two entries for id 51.
        assertEquals(2, Cocos2dxLuaJavaBridge.CALLS.size());
        game.pause().stop().destroy();
    }
}
