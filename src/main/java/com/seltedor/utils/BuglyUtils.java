/*
 * Sets up Bugly crash reporting when initBugly runs, using the fixed app id and the build's DEBUG
 * flag as the debug switch.
 */
package com.seltedor.utils;

import com.seltedor.xmddzoppo.nearme.gamecenter.App;
import com.seltedor.xmddzoppo.nearme.gamecenter.BuildConfig;
import com.tencent.bugly.crashreport.CrashReport;

public class BuglyUtils {
    public static final String APP_ID = "YOUR_BUGLY_APP_ID";

    private static BuglyUtils instance = null;

    public static BuglyUtils getInstance() {
        if (instance == null) {
            instance = new BuglyUtils();
        }

        return instance;
    }

    public void initBugly() {
        // Passes the application context rather than the activity from getContext, since it lives
        // as long as the process.
        CrashReport.initCrashReport(App.getInstance().getContext().getApplicationContext(), APP_ID, BuildConfig.DEBUG);
    }
}
