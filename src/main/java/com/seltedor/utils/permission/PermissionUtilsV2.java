/*
 * Turns an Android permission result into JSON and hands it once to the Lua function in
 * callbackFunc through ToolUtils.runLuaFunc, which also releases that function. The field is then
 * reset, so further results are ignored until Lua sets a new id.
 */
package com.seltedor.utils.permission;

import android.content.pm.PackageManager;

import com.seltedor.utils.ToolUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionUtilsV2 {
    //申请权限时设置的 Lua 回调, 结果返回后清除
    public static int callbackFunc = -1;

    //结果如 {"requestCode":1,"permissions":{"android.permission.CAMERA":true}}
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (callbackFunc <= 0) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            JSONObject results = new JSONObject();
            // grantResults is read with the permissions index, so it relies on the two arrays
            // being parallel and of equal length, as Android delivers them.
            for (int i = 0; i < permissions.length; i++) {
                results.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
            data.put("requestCode", requestCode);
            data.put("permissions", results);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ToolUtils.getInstance().runLuaFunc(callbackFunc, data.toString());
        callbackFunc = -1;
    }
}
