/*
 * Listens for Wi-Fi state, Wi-Fi network and connectivity broadcasts and forwards each as a small
 * JSON string to one registered Lua function through ToolUtils.runLuaFuncNoRemove. register
 * attaches a single shared receiver to an activity and records that activity for getState, and
 * unregister detaches it. addCallback and delCallback manage the Lua function id, releasing an old
 * id through Cocos2dxLuaJavaBridge. getState gives an on-demand snapshot of Wi-Fi and mobile
 * connection as JSON.
 */
package com.seltedor.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class NetWorkStateReceiver extends BroadcastReceiver {


    private static String TAG = "NetWork";
    /**
     * -1 means no function; ids above 0 are released by addCallback and delCallback.
     */
    private static int s_funcId = -1;
    /**
     * Set by register and cleared by unregister; while it is null, getState reports both networks
     * as false.
     */
    private static Activity s_activity;
    /**
     * One shared receiver, so unregister removes the same object that register added.
     */
    private static NetWorkStateReceiver s_instance;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "==>> 网络状态发生变化 <<==");
        // A Wi-Fi state change can send two messages: first the raw state number, then a named
        // message for disabled or enabled; the other states send only the first.
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            Log.i(TAG, "==>> Action = WIFI_STATE_CHANGED");
            // A missing extra is reported as 0.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            Log.i(TAG, "wifiState = " + wifiState);
            String log = "{\"name\":\"WIFI_STATE_CHANGED_ACTION\", \"wifiState\":" + wifiState + ", \"action\":\"WIFI_STATE_CHANGED\"}";
            ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, log);

            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLED:
                    // 表示WiFi状态已经关闭
                    log = "{\"name\":\"WIFI_STATE_DISABLED\", \"action\":\"WIFI_STATE_CHANGED\"}";
                    ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, log);
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    // 表示WiFi状态已经启动
                    log = "{\"name\":\"WIFI_STATE_ENABLED\", \"action\":\"WIFI_STATE_CHANGED\"}";
                    ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, log);
                    break;
            }
        }

        // 监听wifi的连接状态即是否连上了一个有效无线路由
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            Log.i(TAG, "==>> Action = STATE_CHANGE");
            Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Without the network-info extra this action sends nothing.
            if (null != parcelableExtra) {
                // 获取联网状态的NetWorkInfo对象
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                //获取的State对象则代表着连接成功与否等状态
                NetworkInfo.State state = networkInfo.getState();
                //判断网络是否已经连接
                boolean isConnected = state == NetworkInfo.State.CONNECTED;
                Log.i(TAG, "isConnected = " + isConnected);
                if (isConnected) {
                    String log = "{\"name\":\"WIFI_STATE_VALID\", \"action\":\"STATE_CHANGE\"}";
                    ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, log);
                } else {
                    String log = "{\"name\":\"WIFI_STATE_INVALID\", \"action\":\"STATE_CHANGE\"}";
                    ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, log);
                }
            }
        }

        // Asks the system for the current active network rather than reading intent extras.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            Log.i(TAG, "==>> Action = CONNECTIVITY_ACTION");
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (null != info) {
                if (info.isConnected()) {
                    // A connected network of another type, such as ethernet, sends no message and
                    // is only logged below.
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        Log.i(TAG, "当前WiFi连接可用 ");
                        String log = "{\"name\":\"CONNECTIVITY_ACTION\", \"wifi\": true, \"mobile\":false, \"connected\":true, \"action\":\"CONNECTIVITY_ACTION\"}";
                        ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, log);
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Log.i(TAG, "当前移动网络连接可用 ");
                        String log = "{\"name\":\"CONNECTIVITY_ACTION\", \"wifi\": false, \"mobile\":true, \"connected\":true, \"action\":\"CONNECTIVITY_ACTION\"}";
                        ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, log);
                    }
                } else {
                    Log.i(TAG, "当前没有网络连接，请确保你已经打开网络 ");
                    String log = "{\"name\":\"CONNECTIVITY_ACTION\", \"wifi\": false, \"mobile\":false, \"connected\":false, \"action\":\"CONNECTIVITY_ACTION\"}";
                    ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, log);
                }
                Log.i(TAG, "info.getTypeName() = " + info.getTypeName());
                Log.i(TAG, "getSubtypeName() = " + info.getSubtypeName());
                Log.i(TAG, "getState() = " + info.getState());
                Log.i(TAG, "getDetailedState() = " + info.getDetailedState().name());
                Log.i(TAG, "getDetailedState() = " + info.getExtraInfo());
                Log.i(TAG, "getType() = " + info.getType());
            } else {
                Log.i(TAG, "当前没有网络连接，请确保你已经打开网络 ");
                String log = "{\"name\":\"CONNECTIVITY_ACTION\", \"wifi\": false, \"mobile\":false, \"connected\":false, \"action\":\"CONNECTIVITY_ACTION\"}";
                ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, log);
            }
        }
    }

    public static String getState() {
        // Boxed Booleans start false and are never null here, so their unboxing in the checks
        // below cannot fail.
        Boolean wifiConnected = false;
        Boolean mobileConnected = false;

        if (null != s_activity) {
            ConnectivityManager connectivityService = (ConnectivityManager) s_activity.getSystemService(Context.CONNECTIVITY_SERVICE);

            //分别检查WiFi和移动网络的连接状态
            NetworkInfo wifiInfo = connectivityService.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            wifiConnected = (wifiInfo != null ? wifiInfo.isConnected() : false);

            NetworkInfo mobileInfo = connectivityService.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            mobileConnected = (mobileInfo != null ? mobileInfo.isConnected() : false);
        }

        // Example: Wi-Fi connected and mobile not gives {"wifi":true, "mobile":false}.
        String state = null;
        if (wifiConnected) {
            state = "{\"wifi\":true, \"mobile\":";
        } else {
            state = "{\"wifi\":false, \"mobile\":";
        }

        if (mobileConnected) {
            state += "true}";
        } else {
            state += "false}";
        }

        return state;
    }

    public static void register(Activity activity) {
        Log.i(TAG, "注册 NetWorkStateReceiver");
        s_activity = activity;
        // The instance is created once and reused across registrations.
        if (null == s_instance) {
            s_instance = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        // These three actions are the ones onReceive tests for.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // unregister must later be called on the same receiver; Context.unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        activity.registerReceiver(s_instance, filter);
    }

    public static void unregister(Activity activity) {
        Log.i(TAG, "注销 NetWorkStateReceiver");
        // After this getState returns false for both networks.
        activity.unregisterReceiver(s_instance);
        s_activity = null;
    }

    public static void addCallback(int funcId){
        Log.i(TAG, "addCallback => 1, s_funcId = " + s_funcId);
        // The previous Lua function is released before it is replaced; ids of 0 or below are not
        // released.
        if (s_funcId > 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(s_funcId);
            s_funcId = -1;
        }
        s_funcId = funcId;
        Log.i(TAG, "addCallback => 2, s_funcId = " + s_funcId);
    }

    /**
     * After this, broadcasts still arrive while registered, but they are sent with s_funcId -1.
     */
    public static void delCallback(){
        Log.i(TAG, "delCallback => 1, s_funcId = " + s_funcId);
        if (s_funcId > 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(s_funcId);
            s_funcId = -1;
        }
        Log.i(TAG, "delCallback => 2, s_funcId = " + s_funcId);
    }
}
