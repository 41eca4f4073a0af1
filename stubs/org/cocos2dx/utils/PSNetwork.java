// Stand-in for the engine's PSNetwork helper (not served here): keeps the activity it is given.
package org.cocos2dx.utils;

import android.app.Activity;

public class PSNetwork {
    static Activity activity;

    public static void init(Activity context) {
        activity = context;
    }
}
