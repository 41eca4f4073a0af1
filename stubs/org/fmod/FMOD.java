// Stand-in for the FMOD sound engine's Java side (not served here): there is no audio device, so
// init keeps the context and close drops it.
package org.fmod;

import android.content.Context;

public class FMOD {
    static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static void close() {
        context = null;
    }
}
