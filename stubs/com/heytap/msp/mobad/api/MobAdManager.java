// Stand-in for the HeyTap ad SDK (not served here): shows no ads; init and exit only log.
package com.heytap.msp.mobad.api;

import android.content.Context;
import android.util.Log;

public class MobAdManager {
    private static final MobAdManager INSTANCE = new MobAdManager();

    public static MobAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitParams params) {
        Log.i("MobAdManager", "init " + appId + " debug=" + params.debug);
    }

    public void exit(Context context) {
        Log.i("MobAdManager", "exit");
    }
}
