/*
 * Checks a release build's own application flags and ends the process when they mark it
 * debuggable. DEBUG builds always pass, and the method returns no result.
 */
package com.seltedor.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.seltedor.xmddzoppo.nearme.gamecenter.BuildConfig;

public class DebuggerUtils {
    //正式包 (非 DEBUG) 却可调试时, 结束进程
    public static void checkDebuggableInNotDebugModel(Context context) {
        if (!BuildConfig.DEBUG && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Log.e("DebuggerUtils", "release build is debuggable, exit");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
