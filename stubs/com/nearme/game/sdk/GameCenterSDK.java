// Stand-in for the OPPO game centre SDK (not served here): no sign-in service; init only logs.
package com.nearme.game.sdk;

import android.content.Context;
import android.util.Log;

public class GameCenterSDK {
    public static void init(String appSecret, Context context) {
        Log.i("GameCenterSDK", "init " + context.getPackageName());
    }
}
