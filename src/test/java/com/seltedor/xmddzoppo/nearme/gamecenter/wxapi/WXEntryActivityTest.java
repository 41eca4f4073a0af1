/*
 * Tests WXEntryActivity, the activity WeChat results come back to. Each case packs an SDK response
 * or request into a bundle and sends it through MMessageActV2 as the WeChat app does. It then
 * starts the activity from the intent that produced and checks toasts, Lua calls recorded in
 * CALLS, and JSON kept on WeixinUtils. Before each test Glzp is set up and CALLS cleared, so a
 * test sees only its own calls; after each test Glzp is torn down.
 */
package com.seltedor.xmddzoppo.nearme.gamecenter.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.seltedor.utils.wx.WeixinUtils;
import com.seltedor.xmddzoppo.nearme.gamecenter.Glzp;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private ActivityController<Glzp> game;

    @Before
    public void start() {
        game = Robolectric.buildActivity(Glzp.class).setup();
        Cocos2dxLuaJavaBridge.CALLS.clear();
    }

    @After
    public void stop() {
        game.pause().stop().destroy();
    }

    /** Starts WXEntryActivity with the bundle sent as the WeChat app sends it; true when it finished. */
    private static boolean fromWeChat(Bundle bundle) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // The content names this app's WeChat app id, as a response sent back by WeChat would.
        args.content = "weixin://sendresp?appid=" + WeixinUtils.APP_ID;
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // The token extra is added by hand to the intent that send started, so it arrives in the
        // form a WeChat-sent intent has.
        Intent intent = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing();
    }

    /**
     * Serialises the response with the SDK's own toBundle, so the activity parses exactly what the
     * SDK would write.
     */
    private static Bundle bundleOf(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return bundle;
    }

    @Test
    public void shareAndSubscribeResultsReachTheShareCallback() {
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        share.errCode = 0;
        share.transaction = "t1";
        WeixinUtils.getInstance().shareCallback = 71;
        // errCode 0 gives the success toast, and the share callback gets errCode and transaction.
        assertTrue(fromWeChat(bundleOf(share)));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        SubscribeMessage.Resp subscribe = new SubscribeMessage.Resp();
        subscribe.templateID = "tpl";
        subscribe.scene = 1000;
        subscribe.action = "confirm";
        WeixinUtils.getInstance().shareCallback = 72;
        // The WeChat SDK 6.8.0 dispatches no subscribe result (command 18) from an intent; it is
        // handed to onResp as the SDK would.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(subscribe);
        assertTrue(entry.isFinishing());

        // A subscribe result also goes to the share callback, carrying templateId, scene and
        // action beside errCode.
        assertEquals(Arrays.asList("call 71 {\"errCode\":0,\"transaction\":\"t1\"}", "release 71",
                "call 72 {\"errCode\":0,\"templateId\":\"tpl\",\"scene\":1000,\"action\":\"confirm\"}", "release 72"),
                Cocos2dxLuaJavaBridge.CALLS);
    }

    @Test
    public void loginResultReachesTheFunctionNamedInItsState() {
        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "c1";
        login.lang = "zh_CN";
        login.country = "CN";
        // A login result names its Lua callback inside state as JSON; here that is id 73.
        login.state = "{\"callback\":73}";
        assertTrue(fromWeChat(bundleOf(login)));
        // When state is not JSON the activity still finishes, but the expected CALLS shows nothing
        // reaches Lua.
        login.state = "not json";
        assertTrue(fromWeChat(bundleOf(login)));

        // The login payload uses the key ErrCode, capitalised, unlike the errCode of share
        // results.
        assertEquals(Arrays.asList("call 73 {\"ErrCode\":0,\"code\":\"c1\",\"lang\":\"zh_CN\",\"country\":\"CN\"}",
                "release 73"), Cocos2dxLuaJavaBridge.CALLS);
        assertEquals("微信验证成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void miniProgramResultAndWeChatRequestAreStored() throws Exception {
        WXLaunchMiniProgram.Resp miniProgram = new WXLaunchMiniProgram.Resp();
        miniProgram.extMsg = "ext";
        // With -1 as the callback, the mini-program result is only stored; CALLS is still empty
        // when the test ends.
        WeixinUtils.getInstance().shareCallback = -1;
        assertTrue(fromWeChat(bundleOf(miniProgram)));
        assertEquals("{\"errCode\":0,\"extMsg\":\"ext\"}", WeixinUtils.getInstance().launchMiniProgramJSON);

        ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
        show.message = new WXMediaMessage(new WXTextObject("hello"));
        show.message.thumbData = new byte[] {1, 2};
        show.lang = "zh_CN";
        Bundle bundle = new Bundle();
        show.toBundle(bundle);
        // A request from WeChat is stored as JSON in fromWXReqJSON, with its type and the
        // message's media object; a text object gives contentText.
        fromWeChat(bundle);
        JSONObject req = new JSONObject(WeixinUtils.getInstance().fromWXReqJSON);
        assertEquals("ShowMessageFromWXReq", req.getString("type"));
        assertEquals("hello", req.getJSONObject("message").getJSONObject("mediaObject").getString("contentText"));

        WXAppExtendObject extend = new WXAppExtendObject();
        extend.extInfo = "room=8";
        show.message = new WXMediaMessage(extend);
        bundle = new Bundle();
        show.toBundle(bundle);
        // An app-extend object gives extInfo instead, and each new request replaces the stored
        // JSON.
        fromWeChat(bundle);
        req = new JSONObject(WeixinUtils.getInstance().fromWXReqJSON);
        assertEquals("room=8", req.getJSONObject("message").getJSONObject("mediaObject").getString("extInfo"));
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.isEmpty());
    }

    @Test
    public void errorCodeIsToasted() {
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        share.errCode = -3;
        WeixinUtils.getInstance().shareCallback = 74;
        assertTrue(fromWeChat(bundleOf(share)));
        // A non-zero code is toasted as the code followed by the failure text. It still reaches
        // the callback, with only errCode, since transaction was left unset.
        assertEquals("微信：-3,发送失败", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("call 74 {\"errCode\":-3}", "release 74"), Cocos2dxLuaJavaBridge.CALLS);
    }
}
