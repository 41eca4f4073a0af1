// Stand-in for the Cocos2d-x engine's activity (not served here): a plain Activity without the GL
// view; runOnGLThread runs the task at once, on the calling thread.
package org.cocos2dx.lib;

import android.app.Activity;

public abstract class Cocos2dxActivity extends Activity {
    /**
     * Unlike Cocos2d-x, which queues the task for its GL thread, this stub runs it at once.
     */
    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
