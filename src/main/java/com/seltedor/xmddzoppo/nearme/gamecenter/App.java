/*
 * Keeps a lazily created singleton that stores the game activity and starts the third-party SDKs
 * against it. The activity calls getInstance().init(context) first, and initSdk reads that stored
 * context for every SDK it starts, so it has to run after init. initSdk also creates the
 * Glzp.gameWrapper that the activity shares, and it queues that wrapper's initOpensdk call.
 */
package com.seltedor.xmddzoppo.nearme.gamecenter;

import com.gme.av.wrapper.OpensdkGameWrapper;
import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.MobAdManager;
import com.seltedor.utils.BuglyUtils;
import com.seltedor.utils.DebuggerUtils;
import com.seltedor.utils.NetWorkUtils;
import com.nearme.game.sdk.GameCenterSDK;
import com.oppo.OppoUtils;
import com.tencent.TencentUtils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.utils.PSNative;
import org.cocos2dx.utils.PSNetwork;
import org.fmod.FMOD;

public class App {

    public static App instance = null;

    public static App getInstance() {
        if (instance == null) {
            instance = new App();
        }

        return instance;
    }

    private Cocos2dxActivity gameContext = null;
    public void init(Cocos2dxActivity context) {
        // Writes through the static instance rather than this, so getInstance must already have
        // created it.
        App.instance.gameContext = context;
    }
    public Cocos2dxActivity getContext() {
        return App.instance.gameContext;
    }

    public static void initSdk() {
        NetWorkUtils.getInstance();
        NetWorkUtils.init();
        PSNative.init(App.instance.gameContext);
        PSNetwork.init(App.instance.gameContext);

        BuglyUtils.getInstance().initBugly();
        GameCenterSDK.init(OppoUtils.APPSERECT, App.instance.gameContext);

        InitParams initParams = new InitParams.Builder()
                .setDebug(false)
                .build();
        Glzp.gameWrapper = new OpensdkGameWrapper(App.instance.gameContext);
        // initOpensdk is queued onto the GL thread rather than run on the caller's thread, so it
        // follows the wrapper's construction but may run after initSdk returns.
        App.instance.gameContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Glzp.gameWrapper.initOpensdk();  //调用初始化SDK接口初始化组件
            }
        });

        FMOD.init(App.instance.gameContext);
        MobAdManager.getInstance().init(App.instance.gameContext, "YOUR_MOBAD_APP_ID", initParams);
        TencentUtils.getInstance();
        TencentUtils.setIsPermissionGranted();
        DebuggerUtils.checkDebuggableInNotDebugModel(App.instance.gameContext.getApplicationContext());
    }
}
