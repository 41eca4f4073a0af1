package com.seltedor.xmddzoppo.nearme.gamecenter.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import com.seltedor.utils.ToolUtils;
import com.seltedor.utils.wx.WeixinUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXLocationObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback entry for WeChat. Requests are stored as JSON on WeixinUtils, and responses either go
 * to Lua callbacks or are stored. The activity finishes after every response.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // wxAPI is used on the next line, so register has to come first.
        WeixinUtils.getInstance().register(null);
        WeixinUtils.getInstance().wxAPI.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        try {
            JSONObject json = new JSONObject();
            int type = baseReq.getType();
            // Type 3 is read as GetMessageFromWX.Req, 4 as ShowMessageFromWX.Req and 6 as
            // LaunchFromWX.Req. Any other type stores an empty object "{}".
            if (type != 3) {
                if (type != 4) {
                    if (type == 6) {
                        LaunchFromWX.Req launchReq = (LaunchFromWX.Req) baseReq;
                        json.put("type", "LaunchFromWXReq");
                        json.put("country", launchReq.country);
                        json.put("lang", launchReq.lang);
                        json.put("messageAction", launchReq.messageAction);
                        json.put("messageExt", launchReq.messageExt);
                    }
                } else {
                    ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) baseReq;
                    json.put("type", "ShowMessageFromWXReq");
                    json.put("country", showReq.country);
                    json.put("lang", showReq.lang);
                    json.put("message", message2JSONObject(showReq.message));
                }
            } else {
                GetMessageFromWX.Req getReq = (GetMessageFromWX.Req) baseReq;
                json.put("type", "GetMessageFromWXReq");
                json.put("username", getReq.username);
                json.put("lang", getReq.lang);
                json.put("country", getReq.country);
            }
            // Overwrites any earlier request, so only the latest one is kept.
            WeixinUtils.getInstance().fromWXReqJSON = json.toString();
        } catch (Exception e) {
            // A failed cast or JSON error leaves the previous fromWXReqJSON in place.
            System.out.println("==>> onReq：" + e.toString());
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Example: errCode -3 gives the toast text "微信：-3,发送失败".
        String prefix = "微信：" + String.valueOf(baseResp.errCode) + ",";
        // Type 2 is read as a share result. The Lua callback fires for every errCode, but the
        // success toast only for 0.
        if (baseResp.getType() == 2) {
            SendMessageToWX.Resp sendResp = (SendMessageToWX.Resp) baseResp;
            JSONObject json = new JSONObject();
            try {
                json.put("errCode", sendResp.errCode);
                json.put("errStr", sendResp.errStr);
                json.put("openId", sendResp.openId);
                json.put("transaction", sendResp.transaction);
                WeixinUtils.getInstance().runLuaCallback(json.toString());
                if (baseResp.errCode == 0) {
                    Toast.makeText(this, "分享成功", 0).show();
                }
            } catch (JSONException e) {
                Toast.makeText(this, "分享异常", 0).show();
            }
        } else if (baseResp.getType() == 1) {
            // Login responses with a code other than 0 trigger no callback, only the error toast
            // below.
            if (baseResp.errCode == 0) {
                Toast.makeText(this, "微信验证成功", 0).show();
                SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                try {
                    // state must be JSON with an integer "callback" holding the Lua function id.
                    // Otherwise the error is logged and no Lua function is called.
                    int callback = new JSONObject(authResp.state).getInt("callback");
                    JSONObject json = new JSONObject();
                    // The key is "ErrCode" here, unlike "errCode" in the other branches.
                    json.put("ErrCode", authResp.errCode);
                    json.put("code", authResp.code);
                    json.put("lang", authResp.lang);
                    json.put("country", authResp.country);
                    ToolUtils.getInstance().runLuaFunc(callback, json.toString());
                } catch (Exception e) {
                    System.out.println("微信验证异常：" + e.toString());
                }
            }
        } else if (baseResp.getType() == 19) {
            WXLaunchMiniProgram.Resp miniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
            try {
                JSONObject json = new JSONObject();
                json.put("errCode", miniProgramResp.errCode);
                if (miniProgramResp.errStr != null) {
                    json.put("errStr", miniProgramResp.errStr);
                }
                if (miniProgramResp.extMsg != null) {
                    json.put("extMsg", miniProgramResp.extMsg);
                }
                // With no share callback set (0 or less), the result is kept in
                // launchMiniProgramJSON instead of being delivered now.
                if (WeixinUtils.getInstance().shareCallback > 0) {
                    WeixinUtils.getInstance().runLuaCallback(json.toString());
                } else {
                    WeixinUtils.getInstance().launchMiniProgramJSON = json.toString();
                }
            } catch (Exception e) {
                System.out.println("微信拉起小程序异常：" + e.toString());
            }
        } else if (baseResp.getType() == 18) {
            SubscribeMessage.Resp subscribeResp = (SubscribeMessage.Resp) baseResp;
            try {
                JSONObject json = new JSONObject();
                json.put("errCode", subscribeResp.errCode);
                if (subscribeResp.errStr != null) {
                    json.put("errStr", subscribeResp.errStr);
                }
                if (subscribeResp.templateID != null) {
                    json.put("templateId", subscribeResp.templateID);
                }
                // scene is always written. The other optional fields are written only when
                // non-null, so those keys may be absent.
                json.put("scene", subscribeResp.scene);
                if (subscribeResp.action != null) {
                    json.put("action", subscribeResp.action);
                }
                if (subscribeResp.reserved != null) {
                    json.put("reserved", subscribeResp.reserved);
                }
                if (subscribeResp.openId != null) {
                    json.put("openId", subscribeResp.openId);
                }
                WeixinUtils.getInstance().runLuaCallback(json.toString());
            } catch (Exception e) {
                System.out.println("微信拉起小程序异常：" + e.toString());
            }
        }
        // This runs for every response type after the branches above. 0 shows nothing, -2 omits
        // the prefix, and unknown codes show the raw number. Duration 0 is LENGTH_SHORT.
        switch (baseResp.errCode) {
            case -5:
                Toast.makeText(this, prefix + "不支持错误", 0).show();
                break;
            case -4:
                Toast.makeText(this, prefix + "认证被否决", 0).show();
                break;
            case -3:
                Toast.makeText(this, prefix + "发送失败", 0).show();
                break;
            case -2:
                Toast.makeText(this, "取消", 0).show();
                break;
            case -1:
                Toast.makeText(this, prefix + "一般错误", 0).show();
                break;
            case 0:
                break;
            default:
                Toast.makeText(this, "微信错误代码：[" + baseResp.errCode + "]", 0).show();
                break;
        }
        finish();
    }

    /**
     * Every media JSON starts with a mediaType tag naming which converter built it.
     */
    private JSONObject createJSONObject(String mediaType) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("mediaType", mediaType);
        return json;
    }

    private JSONObject image2JSONObject(WXImageObject imageObject) throws JSONException {
        JSONObject json = createJSONObject("image");
        // Flag 2 is Base64.NO_WRAP, so the encoded bytes contain no line breaks inside the JSON
        // string.
        json.put("imageData", imageObject.imageData == null ? null : Base64.encodeToString(imageObject.imageData, 2));
        return json;
    }

    private JSONObject music2JSONObject(WXMusicObject musicObject) throws JSONException {
        JSONObject json = createJSONObject("music");
        json.put("musicUrl", musicObject.musicUrl);
        json.put("musicLowBandUrl", musicObject.musicLowBandUrl);
        json.put("musicDataUrl", musicObject.musicDataUrl);
        json.put("musicLowBandDataUrl", musicObject.musicLowBandDataUrl);
        return json;
    }

    private JSONObject video2JSONObject(WXVideoObject videoObject) throws JSONException {
        JSONObject json = createJSONObject("video");
        json.put("videoUrl", videoObject.videoUrl);
        json.put("videoLowBandUrl", videoObject.videoLowBandUrl);
        return json;
    }

    private JSONObject webpage2JSONObject(WXWebpageObject webpageObject) throws JSONException {
        JSONObject json = createJSONObject("webpage");
        json.put("webpageUrl", webpageObject.webpageUrl);
        return json;
    }

    private JSONObject appextend2JSONObject(WXAppExtendObject appExtendObject) throws JSONException {
        JSONObject json = createJSONObject("appextend");
        // filePath is published under the key "url".
        json.put("url", appExtendObject.filePath);
        json.put("extInfo", appExtendObject.extInfo);
        json.put("fileData", appExtendObject.fileData == null ? null : Base64.encodeToString(appExtendObject.fileData, 2));
        return json;
    }

    private JSONObject emoji2JSONObject(WXEmojiObject emojiObject) throws JSONException {
        JSONObject json = createJSONObject("emoticon");
        json.put("emoticonData", emojiObject.emojiData == null ? null : Base64.encodeToString(emojiObject.emojiData, 2));
        return json;
    }

    private JSONObject file2JSONObject(WXFileObject fileObject) throws JSONException {
        JSONObject json = createJSONObject("file");
        json.put("fileData", fileObject.fileData == null ? null : Base64.encodeToString(fileObject.fileData, 2));
        return json;
    }

    private JSONObject localtion2JSONObject(WXLocationObject locationObject) throws JSONException {
        JSONObject json = createJSONObject("location");
        json.put("lng", locationObject.lng);
        json.put("lat", locationObject.lat);
        return json;
    }

    private JSONObject text2JSONObject(WXTextObject textObject) throws JSONException {
        JSONObject json = createJSONObject("text");
        json.put("contentText", textObject.text);
        return json;
    }

    private JSONObject miniProgram2JSONObject(WXMiniProgramObject miniProgramObject) throws JSONException {
        JSONObject json = createJSONObject("miniProgram");
        json.put("webpageUrl", miniProgramObject.webpageUrl);
        json.put("userName", miniProgramObject.userName);
        json.put("path", miniProgramObject.path);
        json.put("withShareTicket", miniProgramObject.withShareTicket);
        json.put("miniProgramType", miniProgramObject.miniprogramType);
        return json;
    }

    /**
     * Converts a received media message. A mediaObject of any type not listed below leaves the
     * "mediaObject" key out.
     */
    private JSONObject message2JSONObject(WXMediaMessage message) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("title", message.title);
        json.put("description", message.description);
        json.put("thumbData", message.thumbData == null ? null : Base64.encodeToString(message.thumbData, 2));
        json.put("mediaTagName", message.mediaTagName);
        json.put("messageExt", message.messageExt);
        json.put("messageAction", message.messageAction);
        if (message.mediaObject instanceof WXImageObject) {
            json.put("mediaObject", image2JSONObject((WXImageObject) message.mediaObject));
        } else if (message.mediaObject instanceof WXMusicObject) {
            json.put("mediaObject", music2JSONObject((WXMusicObject) message.mediaObject));
        } else if (message.mediaObject instanceof WXVideoObject) {
            json.put("mediaObject", video2JSONObject((WXVideoObject) message.mediaObject));
        } else if (message.mediaObject instanceof WXWebpageObject) {
            json.put("mediaObject", webpage2JSONObject((WXWebpageObject) message.mediaObject));
        } else if (message.mediaObject instanceof WXAppExtendObject) {
            json.put("mediaObject", appextend2JSONObject((WXAppExtendObject) message.mediaObject));
        } else if (message.mediaObject instanceof WXEmojiObject) {
            json.put("mediaObject", emoji2JSONObject((WXEmojiObject) message.mediaObject));
        } else if (message.mediaObject instanceof WXFileObject) {
            json.put("mediaObject", file2JSONObject((WXFileObject) message.mediaObject));
        } else if (message.mediaObject instanceof WXLocationObject) {
            json.put("mediaObject", localtion2JSONObject((WXLocationObject) message.mediaObject));
        } else if (message.mediaObject instanceof WXTextObject) {
            json.put("mediaObject", text2JSONObject((WXTextObject) message.mediaObject));
        } else if (message.mediaObject instanceof WXMiniProgramObject) {
            json.put("mediaObject", miniProgram2JSONObject((WXMiniProgramObject) message.mediaObject));
        }
        return json;
    }
}
