/*
 * Holds a single lazily created instance that passes one share result, as JSON, to the Lua
 * function whose id is stored in shareCallback.
 */
package com.alipay.sdk.share;

import com.seltedor.utils.ToolUtils;

public class AliShareUtils {
    public static String APPID = "YOUR_ALIPAY_APP_ID";

    private static AliShareUtils instance = null;

    //分享请求设置的 Lua 回调, 无时为 -1
    public int shareCallback = -1;

    public static AliShareUtils getInstance() {
        if (instance == null) {
            instance = new AliShareUtils();
        }

        return instance;
    }

    public void runLuaCallback(String json) {
        // Only positive ids are called, and resetting to -1 afterwards makes any later result a
        // no-op until a new id is set.
        if (shareCallback > 0) {
            ToolUtils.getInstance().runLuaFunc(shareCallback, json);
            shareCallback = -1;
        }
    }
}
