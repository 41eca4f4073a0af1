// Stand-in for the engine's PSNative helper (not served here): keeps the activity it is given.
package org.cocos2dx.utils;

import android.app.Activity;

public class PSNative {
    static Activity activity;

    public static void init(Activity context) {
        activity = context;
    }
}
