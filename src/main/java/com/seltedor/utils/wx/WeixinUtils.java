/*
 * Holds the WeChat OpenSDK handle and the state shared with the rest of the WeChat flow. register
 * creates and registers the IWXAPI only once. The string fields and shareCallback are public, so
 * they can be set and read from outside. runLuaCallback delivers a share result to Lua a single
 * time and then resets the id.
 */
package com.seltedor.utils.wx;

import android.content.Context;

import com.seltedor.utils.ToolUtils;
import com.seltedor.xmddzoppo.nearme.gamecenter.App;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinUtils {
    public static final String APP_ID = "YOUR_WX_APP_ID";

    private static WeixinUtils instance = null;

    public IWXAPI wxAPI = null;

    //微信发来的请求
    public String fromWXReqJSON = "";

    //没有分享回调时, 拉起小程序的结果
    public String launchMiniProgramJSON = "";

    //分享请求设置的 Lua 回调, 无时为 -1
    public int shareCallback = -1;

    public static WeixinUtils getInstance() {
        if (instance == null) {
            instance = new WeixinUtils();
        }

        return instance;
    }

    public void register(Context context) {
        if (wxAPI != null) {
            return;
        }
        // A null context falls back to the game context from App, so callers that have none can
        // still register.
        if (context == null) {
            context = App.getInstance().getContext();
        }
        wxAPI = WXAPIFactory.createWXAPI(context, APP_ID, false);
        wxAPI.registerApp(APP_ID);
    }

    public void runLuaCallback(String json) {
        if (shareCallback > 0) {
            ToolUtils.getInstance().runLuaFunc(shareCallback, json);
            shareCallback = -1;
        }
    }
}
