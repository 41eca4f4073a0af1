/*
 * Receives WeChat SDK traffic in an entry activity and turns it into JSON for the game's Lua side.
 * Requests coming from WeChat are serialised and left in WeixinUtils.fromWXReqJSON for later
 * pickup. Share, login and subscription responses go to a Lua callback, and mini-program responses
 * go there too unless no callback is set, in which case they are stored. Shared media messages are
 * converted by message2JSONObject, which picks one of the per-type converters and tags the result
 * with a mediaType. onResp shows an error-code toast after its branches and then finishes the
 * activity.
 */
package com.seltedor.xmddzoppo.nearme.gamecenter.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import com.seltedor.utils.ToolUtils;
import com.seltedor.utils.wx.WeixinUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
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

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The API object is registered before handleIntent, which then passes the intent to onReq
        // or onResp on this activity.
        WeixinUtils.getInstance().register(null);
        WeixinUtils.getInstance().wxAPI.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // The JSON is only stored, not sent to Lua. An exception while building it is printed and
        // leaves fromWXReqJSON at its previous value.
        try {
            JSONObject json = new JSONObject();
            // The type decides the cast in each branch, and each branch casts to the request class
            // that matches its command constant.
            int type = baseReq.getType();
            // Any type other than these three stores an empty object "{}".
            if (type != ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX) {
                if (type != ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
                    // Launch requests carry messageAction and messageExt instead of a message
                    // body.
                    if (type == ConstantsAPI.COMMAND_LAUNCH_BY_WX) {
                        LaunchFromWX.Req launchReq = (LaunchFromWX.Req) baseReq;
                        // The type key names the request kind, so the three shapes stored in
                        // fromWXReqJSON can be told apart.
                        json.put("type", "LaunchFromWXReq");
                        json.put("country", launchReq.country);
                        json.put("lang", launchReq.lang);
                        json.put("messageAction", launchReq.messageAction);
                        json.put("messageExt", launchReq.messageExt);
                    }
                } else {
                    // The shared message goes through message2JSONObject, so its media object
                    // becomes a nested object tagged by mediaType.
                    ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) baseReq;
                    json.put("type", "ShowMessageFromWXReq");
                    json.put("country", showReq.country);
                    json.put("lang", showReq.lang);
                    json.put("message", message2JSONObject(showReq.message));
                }
            } else {
                // Get-message requests record the username plus locale, with no message body.
                GetMessageFromWX.Req getReq = (GetMessageFromWX.Req) baseReq;
                json.put("type", "GetMessageFromWXReq");
                json.put("username", getReq.username);
                json.put("lang", getReq.lang);
                json.put("country", getReq.country);
            }
            // Overwrites any earlier request JSON, so only the latest request is kept.
            WeixinUtils.getInstance().fromWXReqJSON = json.toString();
        } catch (Exception e) {
            System.out.println("==>> onReq：" + e.toString());
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The prefix embeds the raw code. For example, errCode -3 gives the prefix 微信：-3, in front
        // of the error text.
        String prefix = "微信：" + String.valueOf(baseResp.errCode) + ",";
        // For a share result the Lua callback fires for every errCode, but the success toast only
        // for ERR_OK.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            SendMessageToWX.Resp sendResp = (SendMessageToWX.Resp) baseResp;
            JSONObject json = new JSONObject();
            try {
                // The Lua callback gets errCode, errStr, openId and transaction. A JSONException
                // while building shows the exception toast instead, and nothing is sent.
                json.put("errCode", sendResp.errCode);
                json.put("errStr", sendResp.errStr);
                json.put("openId", sendResp.openId);
                json.put("transaction", sendResp.transaction);
                WeixinUtils.getInstance().runLuaCallback(json.toString());
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(this, "分享异常", Toast.LENGTH_SHORT).show();
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // Login responses with a code other than ERR_OK trigger no callback, only the error
            // toast below.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The success toast appears before the state is parsed, so it still shows when the
                // callback step then fails.
                Toast.makeText(this, "微信验证成功", Toast.LENGTH_SHORT).show();
                SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                try {
                    // The state must be JSON text with an integer callback. For example,
                    // {"callback":12} calls Lua function 12 with the code JSON. Any other state
                    // throws, and the exception is only printed.
                    int callback = new JSONObject(authResp.state).getInt("callback");
                    JSONObject json = new JSONObject();
                    json.put("ErrCode", authResp.errCode);
                    json.put("code", authResp.code);
                    json.put("lang", authResp.lang);
                    json.put("country", authResp.country);
                    ToolUtils.getInstance().runLuaFunc(callback, json.toString());
                } catch (Exception e) {
                    System.out.println("微信验证异常：" + e.toString());
                }
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // errCode is always included, while errStr and extMsg are added only when not null.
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
                // With a positive shareCallback the result goes straight to Lua. With 0 or less it
                // is kept in launchMiniProgramJSON for later pickup.
                if (WeixinUtils.getInstance().shareCallback > 0) {
                    WeixinUtils.getInstance().runLuaCallback(json.toString());
                } else {
                    WeixinUtils.getInstance().launchMiniProgramJSON = json.toString();
                }
            } catch (Exception e) {
                System.out.println("微信拉起小程序异常：" + e.toString());
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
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
                // scene is always written, while errStr, templateId, action, reserved and openId
                // are added only when not null.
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
                // Unlike mini-program results, subscription results go to Lua whatever the value
                // of shareCallback.
                WeixinUtils.getInstance().runLuaCallback(json.toString());
            } catch (Exception e) {
                System.out.println("微信拉起小程序异常：" + e.toString());
            }
        }
        // This runs for every response type after the branches above. ERR_OK shows nothing,
        // ERR_USER_CANCEL omits the prefix, and unknown codes show the raw number.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                Toast.makeText(this, prefix + "不支持错误", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, prefix + "认证被否决", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                Toast.makeText(this, prefix + "发送失败", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "取消", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_COMM:
                Toast.makeText(this, prefix + "一般错误", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_OK:
                break;
            default:
                // A code outside the listed cases, such as 9, shows 微信错误代码：[9] with no prefix.
                Toast.makeText(this, "微信错误代码：[" + baseResp.errCode + "]", Toast.LENGTH_SHORT).show();
                break;
        }
        // Reached after every branch and toast, so the entry activity closes once the response is
        // handled.
        finish();
    }

    /**
     * Starts each media object's JSON with the mediaType tag. Each converter below sets one fixed
     * value for its media class.
     */
    private JSONObject createJSONObject(String mediaType) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("mediaType", mediaType);
        return json;
    }

    /**
     * Missing bytes stay null, and NO_WRAP keeps line breaks out of the encoded bytes inside the
     * JSON string.
     */
    private String encodeBytes(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * org.json's put removes the key when the value is null, so without imageData the object holds
     * only mediaType.
     */
    private JSONObject image2JSONObject(WXImageObject imageObject) throws JSONException {
        JSONObject json = createJSONObject("image");
        json.put("imageData", encodeBytes(imageObject.imageData));
        return json;
    }

    /**
     * Copies the four music URLs as they are. Any that are null are left out of the object.
     */
    private JSONObject music2JSONObject(WXMusicObject musicObject) throws JSONException {
        JSONObject json = createJSONObject("music");
        json.put("musicUrl", musicObject.musicUrl);
        json.put("musicLowBandUrl", musicObject.musicLowBandUrl);
        json.put("musicDataUrl", musicObject.musicDataUrl);
        json.put("musicLowBandDataUrl", musicObject.musicLowBandDataUrl);
        return json;
    }

    /**
     * Copies both video URLs. A null one is dropped from the JSON.
     */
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

    /**
     * filePath is written under the key url, and the file bytes are stored Base64 encoded under
     * fileData.
     */
    private JSONObject appextend2JSONObject(WXAppExtendObject appExtendObject) throws JSONException {
        JSONObject json = createJSONObject("appextend");
        json.put("url", appExtendObject.filePath);
        json.put("extInfo", appExtendObject.extInfo);
        json.put("fileData", encodeBytes(appExtendObject.fileData));
        return json;
    }

    /**
     * Emoji objects are tagged emoticon, and their bytes are stored as emoticonData.
     */
    private JSONObject emoji2JSONObject(WXEmojiObject emojiObject) throws JSONException {
        JSONObject json = createJSONObject("emoticon");
        json.put("emoticonData", encodeBytes(emojiObject.emojiData));
        return json;
    }

    /**
     * Encodes fileData. Null bytes leave just the mediaType tag.
     */
    private JSONObject file2JSONObject(WXFileObject fileObject) throws JSONException {
        JSONObject json = createJSONObject("file");
        json.put("fileData", encodeBytes(fileObject.fileData));
        return json;
    }

    /**
     * The coordinates go in as doubles. org.json rejects NaN or infinite values with a
     * JSONException, which the catch in onReq handles.
     */
    private JSONObject localtion2JSONObject(WXLocationObject locationObject) throws JSONException {
        JSONObject json = createJSONObject("location");
        json.put("lng", locationObject.lng);
        json.put("lat", locationObject.lat);
        return json;
    }

    /**
     * The text is stored under contentText, not text.
     */
    private JSONObject text2JSONObject(WXTextObject textObject) throws JSONException {
        JSONObject json = createJSONObject("text");
        json.put("contentText", textObject.text);
        return json;
    }

    /**
     * miniprogramType is written under miniProgramType, together with the URL, userName, path and
     * share-ticket flag.
     */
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
     * The common message fields go first, with thumbData Base64 encoded. The first instanceof
     * branch that matches picks the converter. A null or unlisted media object leaves mediaObject
     * out.
     */
    private JSONObject message2JSONObject(WXMediaMessage message) throws JSONException {
        JSONObject json = new JSONObject();
        // String fields that are null are dropped by put, so missing values simply don't appear in
        // the JSON.
        json.put("title", message.title);
        json.put("description", message.description);
        json.put("thumbData", encodeBytes(message.thumbData));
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
