/*
 * Keeps the Wi-Fi level in a static field that getWifiLevel returns. getInstance always runs init,
 * which creates the single instance and takes gameContext from App, so onResume and onPause can
 * use it. onResume registers the RSSI receiver and onPause removes it, and the field keeps its
 * last value between those calls.
 */
package com.seltedor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.seltedor.xmddzoppo.nearme.gamecenter.App;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Follows the Wi-Fi signal level (0-4) while the game activity is resumed.
 */
public class NetWorkUtils {
    private static NetWorkUtils instance = null;

    private Cocos2dxActivity gameContext = null;

    private BroadcastReceiver mRssiReceiver = null;

    private static int s_wifiLevel = 0;

    public static NetWorkUtils getInstance() {
        init();
        return instance;
    }

    public static void init() {
        if (instance == null) {
            instance = new NetWorkUtils();
        }
        // This is checked apart from creating the instance, so a later init can still fill the
        // context if App had none at first.
        if (instance.gameContext == null) {
            instance.gameContext = App.getInstance().getContext();
        }
    }

    public void onResume() {
        // Stops a second registration when onResume runs twice without an onPause in between.
        if (mRssiReceiver != null) {
            return;
        }
        mRssiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra gives Integer.MIN_VALUE, which
                // calculateSignalLevel maps to the lowest level, 0. Asking for 5 levels gives
                // values from 0 to 4.
                int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, Integer.MIN_VALUE);
                s_wifiLevel = WifiManager.calculateSignalLevel(rssi, 5);
            }
        };
        gameContext.registerReceiver(mRssiReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
    }

    public void onPause() {
        if (mRssiReceiver != null) {
            gameContext.unregisterReceiver(mRssiReceiver);
            mRssiReceiver = null;
        }
    }

    //WiFi 信号强度等级 0-4
    public static int getWifiLevel() {
        return s_wifiLevel;
    }
}
