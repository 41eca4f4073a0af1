/*
 * Acts as the Cocos2d-x game activity and ties the Android lifecycle to the game's helper
 * singletons and SDKs. onCreate sets up the window before calling super. It then stores itself in
 * the static instance, passes itself to App and initialises the helpers. Resume and pause register
 * and unregister the network receiver and start and stop battery tracking as pairs.
 * Activity-result, permission and configuration callbacks are passed on to the matching helpers.
 * The static gameWrapper is shared with App, which assigns it in initSdk.
 */
package com.seltedor.xmddzoppo.nearme.gamecenter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.gme.av.wrapper.OpensdkGameWrapper;
import com.heytap.msp.mobad.api.MobAdManager;
import com.seltedor.utils.AdaptiveUtils;
import com.seltedor.utils.ApkDownloader;
import com.seltedor.utils.FileUtils;
import com.seltedor.utils.ImageCrop;
import com.seltedor.utils.NetWorkStateReceiver;
import com.seltedor.utils.NetWorkUtils;
import com.seltedor.utils.ToolUtils;
import com.seltedor.utils.permission.PermissionUtilsV2;
import com.tencent.TencentUtils;
import com.tencent.tauth.Tencent;

import java.security.Security;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.fmod.FMOD;

public class Glzp extends Cocos2dxActivity {
    static {
        // Runs once when the class loads, so the wrapper's native library is loaded before any
        // instance or wrapper object exists.
        OpensdkGameWrapper.loadSdkLibrary();
    }

    public static Glzp instance = null;

    static OpensdkGameWrapper gameWrapper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before any content is set, so this block comes
        // before super.onCreate. On API 28 and up the window is fullscreen and never lays out into
        // a display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    , WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(lp);
        }
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The WebView data directory suffix has to be set before any WebView is created in the
        // process. Only a process whose name differs from the package name gets one, using its own
        // name, so it does not share the main process's directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getCurrentProcessName();
            if (!getPackageName().equals(processName))
            {
                //判断 webview 是否在其他进程中调用了,如果是,则为webview设置不同的data目录
                WebView.setDataDirectorySuffix(processName);
            }
        }
        super.onCreate(savedInstanceState);

        Glzp.instance = this;

        // App keeps this activity as its context, and App.initSdk reads that context, so this must
        // happen before initSdk is called.
        App.getInstance().init(this);

        MultiDex.install(this);

        ToolUtils.getInstance().init(this);
        AdaptiveUtils.getInstance().init(this);
        ApkDownloader.init();
        FileUtils.init();

        // A TTL of zero turns off the JVM's caching of both successful and failed DNS lookups, so
        // every lookup resolves again.
        Security.setProperty("networkaddress.cache.ttl" , String.valueOf(0));
        Security.setProperty("networkaddress.cache.negative.ttl" , String.valueOf(0));

        ToolUtils.getInstance().initBattery();

        ImageCrop.getInstance();
        ImageCrop.init(this);
        ImageCrop.getInstance().sendInformation(this);
    }

    @Override
    protected void onResume() {
        ToolUtils.getInstance().getUri();
        // Paired with unregister in onPause, so the receiver is active only between resume and
        // pause.
        NetWorkStateReceiver.register(this);
        super.onResume();
        ToolUtils.getInstance().initBattery();
        NetWorkUtils.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        NetWorkStateReceiver.unregister(this);
        super.onPause();
        ToolUtils.getInstance().stopBattery();
        NetWorkUtils.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        FMOD.close();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this newest one instead of the
        // launch intent.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Tencent.onActivityResultData(requestCode, resultCode, data, TencentUtils.getInstance());

        ImageCrop.getInstance();
        ImageCrop.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Any orientation other than landscape, undefined included, is reported as portrait.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("Glzp", "==>> change orientation to ORIENTATION_LANDSCAPE");
            ToolUtils.getInstance().doOrientationChangeCallback("ORIENTATION_LANDSCAPE");
        } else {
            Log.i("Glzp", "==>> change orientation to ORIENTATION_PORTRAIT");
            ToolUtils.getInstance().doOrientationChangeCallback("ORIENTATION_PORTRAIT");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("glzp","onRequestPermissionsResult === glzp >>>> ");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtilsV2.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Exits the ad manager before finishing, then kills the whole process, so pressing back
        // here ends the app instead of leaving it in the background.
        MobAdManager.getInstance().exit(Glzp.this);
        super.onBackPressed();
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //返回当前进程的名称
    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // If several entries matched, the last one would win. With no match the result stays an
        // empty string.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (pid == process.pid) {
                processName = process.processName;
            }
        }
        return processName;
    }
}
