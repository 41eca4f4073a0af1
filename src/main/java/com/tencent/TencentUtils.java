/*
 * Serves as one IUiListener for QQ SDK requests. onComplete, onError and onCancel each build a
 * JSON object with a result field plus that callback's details, then pass it once to the Lua
 * function in callbackFunc. The id is cleared after use, so later callbacks are dropped until Lua
 * sets a new one.
 */
package com.tencent;

import com.seltedor.utils.ToolUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the QQ SDK's results to Lua as JSON naming the outcome.
 */
public class TencentUtils implements IUiListener {
    private static TencentUtils instance = null;

    //QQ 请求设置的 Lua 回调, 无时为 -1
    public int callbackFunc = -1;

    public static TencentUtils getInstance() {
        if (instance == null) {
            instance = new TencentUtils();
        }

        return instance;
    }

    //用户已同意隐私协议
    public static void setIsPermissionGranted() {
        Tencent.setIsPermissionGranted(true);
    }

    @Override
    public void onComplete(Object response) {
        runLuaCallback("complete", "response", response);
    }

    @Override
    public void onError(UiError error) {
        runLuaCallback("error", "errorCode", error.errorCode, "errorMessage", error.errorMessage);
    }

    @Override
    public void onCancel() {
        runLuaCallback("cancel");
    }

    /**
     * keyValues must alternate a String key and its value. For example, ("errorCode", 1,
     * "errorMessage", msg) adds two fields next to result, and onCancel passes no pairs.
     */
    private void runLuaCallback(String result, Object... keyValues) {
        if (callbackFunc <= 0) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("result", result);
            for (int i = 0; i < keyValues.length; i += 2) {
                data.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ToolUtils.getInstance().runLuaFunc(callbackFunc, data.toString());
        callbackFunc = -1;
    }
}
