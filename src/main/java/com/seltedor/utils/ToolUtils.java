/*
 * init must run before any instance method, because each of them uses the stored activity.
 * runLuaFunc and runLuaFuncNoRemove queue the Lua call onto the GL thread instead of the calling
 * thread. initBattery and stopBattery add and remove a receiver that updates a static percentage.
 * getUri copies the launch intent's data into a static string. The static getters only return
 * these cached values.
 */
package com.seltedor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Calls the game's Lua functions on the GL thread, and keeps the battery level and the launch
 * link for the game to read.
 */
public class ToolUtils {
    private static final String TAG = "ToolUtils";

    private static ToolUtils instance = null;

    private Cocos2dxActivity mActivity = null;

    private BroadcastReceiver mBatteryReceiver = null;

    private static int s_batteryLevel = -1;

    private static String s_uri = "";

    public static ToolUtils getInstance() {
        if (instance == null) {
            instance = new ToolUtils();
        }

        return instance;
    }

    public void init(Cocos2dxActivity activity) {
        mActivity = activity;
    }

    //调用 Lua 函数后释放
    public void runLuaFunc(final int funcId, final String value) {
        // Releasing right after the call means the id cannot be called again. One-shot results,
        // such as share, permission and QQ replies, go through this method.
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, value);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(funcId);
            }
        });
    }

    //调用 Lua 函数后保留
    public void runLuaFuncNoRemove(final int funcId, final String value) {
        // Keeps the function registered, for listeners that are called again and again, such as
        // the orientation callback below.
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, value);
            }
        });
    }

    public void doOrientationChangeCallback(String orientation) {
        // Only a positive AdaptiveUtils._funcId is called, so a value of zero or below queues
        // nothing.
        if (AdaptiveUtils._funcId > 0) {
            runLuaFuncNoRemove(AdaptiveUtils._funcId, orientation);
        }
    }

    public void initBattery() {
        // Registering only once keeps a repeated initBattery from adding a second receiver that
        // stopBattery could no longer remove.
        if (mBatteryReceiver != null) {
            return;
        }
        mBatteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Broadcasts without a level, or with a zero scale, are ignored so nothing divides
                // by zero. For example, level 45 on scale 50 gives 45*100/50 = 90. Integer
                // division rounds down.
                if (level >= 0 && scale > 0) {
                    s_batteryLevel = level * 100 / scale;
                }
            }
        };
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
        // right after it registers instead of waiting for the next change.
        mActivity.registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void stopBattery() {
        if (mBatteryReceiver != null) {
            mActivity.unregisterReceiver(mBatteryReceiver);
            mBatteryReceiver = null;
        }
    }

    //取启动链接, 一个链接只取一次
    public void getUri() {
        // s_uri is not reset when the data is null, so getLaunchUri keeps returning the last link
        // until a new intent carries one.
        Intent intent = mActivity.getIntent();
        Uri data = intent.getData();
        if (data != null) {
            s_uri = data.toString();
            intent.setData(null);
            Log.i(TAG, "launch uri = " + s_uri);
        }
    }

    //电量百分比, 未知时为 -1
    public static int getBatteryLevel() {
        return s_batteryLevel;
    }

    public static String getLaunchUri() {
        return s_uri;
    }
}
