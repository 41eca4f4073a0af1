/*
 * Exposes one app secret string as a public compile-time constant.
 */
package com.oppo;

public class OppoUtils {
    //OPPO 游戏中心的 app secret
    public static final String APPSERECT = "YOUR_OPPO_APP_SECRET";
}
