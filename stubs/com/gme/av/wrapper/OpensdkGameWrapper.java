// Stand-in for the GME voice SDK wrapper (not served here): there is no native library or voice
// service; initOpensdk only logs that the SDK was set up.
package com.gme.av.wrapper;

import android.content.Context;
import android.util.Log;

public class OpensdkGameWrapper {
    private final Context context;

    public OpensdkGameWrapper(Context context) {
        this.context = context;
    }

    public static void loadSdkLibrary() {
    }

    public int initOpensdk() {
        Log.i("OpensdkGameWrapper", "initOpensdk " + context.getPackageName());
        return 0;
    }
}
