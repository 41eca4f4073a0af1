/*
 * Receives the Alipay share result, shows a toast for it, passes the result as JSON to the game's
 * Lua callback and then finishes. The app id is loaded from preferences before the API object is
 * created. Both the launch intent and any later intent are handed to that API, which reports back
 * through onResp.
 */
package com.seltedor.xmddzoppo.nearme.gamecenter.apshare;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.alipay.sdk.share.AliShareUtils;
import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.BaseReq;
import com.alipay.share.sdk.openapi.BaseResp;
import com.alipay.share.sdk.openapi.IAPAPIEventHandler;
import com.alipay.share.sdk.openapi.IAPApi;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareEntryActivity extends Activity implements IAPAPIEventHandler {

    private IAPApi api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before createZFBApi so the API is built with any stored appId.
        initAppId();
        api = APAPIFactory.createZFBApi(this, AliShareUtils.APPID, false);

        Intent intent = getIntent();
        api.handleIntent(intent, this);
    }

    private void initAppId() {
        // When no "appId" is stored, the current APPID is kept.
        SharedPreferences app_configs = this.getSharedPreferences("share_config", MODE_PRIVATE);
        AliShareUtils.APPID = app_configs.getString("appId", AliShareUtils.APPID);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Hands each new intent to the API, so a result that reaches the already running activity
        // also reaches onResp.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        System.out.println("baseResp.errCode = " + baseResp.errCode);
        // The JSON holds errCode, errStr and transaction. For errCode -2, for example, the cancel
        // toast is shown and the same JSON still goes to Lua.
        JSONObject result = new JSONObject();
        try {
            result.put("errCode", baseResp.errCode);
            result.put("errStr", baseResp.errStr);
            result.put("transaction", baseResp.transaction);

            switch (baseResp.errCode) {
                case 0:
                    Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();

                    break;
                case -2:
                    Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();

                    break;
                case -3:
                    Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();

                    break;
                case -4:
                    Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();

                    break;
                default:
                    Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();

                    break;
            }
            // Runs for every code. A JSONException skips it, but finish below still closes the
            // activity.
            AliShareUtils.getInstance().runLuaCallback(result.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        finish();
    }
}
