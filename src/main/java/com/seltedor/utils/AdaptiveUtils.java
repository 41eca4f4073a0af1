/*
 * Works out how many pixels at a screen edge a notch covers or need a safe margin, reports that
 * margin per side to a Lua callback, and hides the system bars. Every probe reaches the activity
 * through getMainActivity, so getInstance().init(activity) must run before any static method here,
 * or those calls dereference null. hasNotchScreenHeight chooses one brand-specific probe from
 * Build.BRAND. Each probe answers through system properties, package features or vendor classes
 * loaded by reflection. getScreenSafeArea then puts that single value on the edges that match the
 * current display rotation.
 */
package com.seltedor.utils;

import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;

import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AdaptiveUtils {
    public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;//是否有凹槽

    public static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;//是否有圆角

    /**
     * Read by every static method through getMainActivity; stays null until init is called on the
     * singleton.
     */
    private static Cocos2dxActivity _mainActivity = null;

	private static AdaptiveUtils _instance = null;

	static int _funcId = -1;

    public static AdaptiveUtils getInstance() {
		if(_instance == null) {
			_instance = new AdaptiveUtils();
		}

		return  _instance;
	}

    public void init(Cocos2dxActivity mainActivity) {
        _mainActivity = mainActivity;
    }

    /**
     * On API 27 and below, the answer comes from a vendor system property, and only the exact
     * string "1" counts as a notch. On anything newer it returns true without probing, and
     * hasNotchScreenHeight then reads the real inset from the window.
     */
    public static boolean hasNotchInXiaomi() {
        boolean ret = false;

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
			String notch = getProperty("ro.miui.notch", "0");
			if(notch.equals("1")) {
				ret = true;
			}
		}
		else {
			ret = true;
		}

        return ret;
    }

    /**
     * android.os.SystemProperties is hidden platform API, so it is reached by reflection. Any
     * reflective failure is swallowed and leaves the caller's defaultValue as the result.
     */
    public static String getProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) get.invoke(c, key, "unknown");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) { }
        return value;
    }

    public static boolean hasNotchInOppo() {
        return getMainActivity().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean hasNotchInScreenAtVoio() {
        boolean ret = false;
        try {
            // The vendor class is loaded through the activity's class loader. On devices without
            // it, the ClassNotFoundException branch logs and the method returns false.
            ClassLoader cl = getMainActivity().getClassLoader();
            Class ftFeature = cl.loadClass("com.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);

            if(get != null) {
                Object get0 = get.invoke(ftFeature, NOTCH_IN_SCREEN_VOIO);
                if(get0 != null) {
                    ret = true;
                }
            }
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        } catch (Throwable e) { }

        return ret;
    }

    public static boolean hasNotchInHuawei() {
        boolean ret = false;
        try {
            ClassLoader cl = getMainActivity().getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if (get != null) {
                Object get0 = get.invoke(HwNotchSizeUtil);
                if(get0 != null) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Starts as {0, 0} so that a missing vendor class or method still yields 0 at index 1. On
     * success, the array from the vendor call replaces it, and hasNotchScreenHeight reads index 1
     * as the notch height in pixels.
     */
    public static int[] getNotchSizeHuawei() {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = getMainActivity().getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "getNotchSize Exception");
        } catch (Throwable e) { }
        return ret;
    }

    public static int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0
        // when it is absent, which leaves the result at 0 px.
        int resourceId = getMainActivity().getResources().getIdentifier("status_bar_height", "dimen","android");
        if (resourceId > 0) {
            result = getMainActivity().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returns a margin in pixels, where 0 means none; below API 19 it is always 0. Otherwise the
     * first brand branch whose own notch probe also agrees decides the value. A matching brand
     * with a failed probe falls through the else-if chain and can end in the aspect-ratio
     * fallback.
     */
    public static int hasNotchScreenHeight() {
        int ret = 0;

        String mAndroidOSBrand = android.os.Build.BRAND;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return 0;
        }

        if((mAndroidOSBrand.equals("Redmi") || mAndroidOSBrand.equals("Xiaomi")) && hasNotchInXiaomi()) {
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                // Only the value 1 reserves the status bar height. The default 0, or any other
                // value, leaves the margin at 0.
                int type = Settings.Global.getInt(getMainActivity().getContentResolver(), "force_black", 0);//返回 0 表示不是; 返回 1 表示全面屏幕
                if(type == 1) {
                    ret = getStatusBarHeight();
                }
            }
            else {
                // Uses the left system-window inset of the root view. getRootWindowInsets returns
                // null until the decor view is attached, so this path needs the window to be shown
                // first.
                ret = getMainActivity().getWindow().getDecorView().getRootWindowInsets().getSystemWindowInsetLeft();
            }
        }
        else if(mAndroidOSBrand.equals("vivo") && hasNotchInScreenAtVoio()) {
            ret = getStatusBarHeight();
        }
        else if(mAndroidOSBrand.equals("OPPO") && hasNotchInOppo()) {
            ret = getStatusBarHeight();
        }
        else if(mAndroidOSBrand.equals("HUAWEI") && hasNotchInHuawei()) {
            // A non-zero setting is taken to mean the user hides the notch, in which case no
            // margin is reported.
            boolean isHide = Settings.Secure.getInt(getMainActivity().getContentResolver(), "display_notch_status", 0) !=0;
            if(!isHide) {
                ret = getNotchSizeHuawei()[1];
            }
        }
        else if(!mAndroidOSBrand.equals("samsung")) {//针对非刘海的长屏幕，使用固定的安全边距
            // Fallback for long screens with no recognised notch: width divided by height above
            // 2.0 gives a fixed 44 px. For example, 2340x1080 gives 2.17 and returns 44, while the
            // same panel at 1080x2340 gives 0.46 and returns 0.
            Display display =  getMainActivity().getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int w = point.x;
            int h = point.y;
            double hw_ratio = (double) w / (double) h;
            if(hw_ratio > 2.0) {
                ret = 44;
            }
        }

        return ret;
    }

    public static void registerScreenRotation(int funcId) {
        unregisterScreenRotation();

        _funcId = funcId;


    }

	public static void unregisterScreenRotation() {
        // The guard is > 0, so a handle of 0 is neither released nor cleared.
        if (_funcId > 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(_funcId);
            _funcId = -1;
        }
    }

	private static boolean isScreenRotation_90 = true;
	private static OrientationEventListener mOrientationListener;

    /**
     * Sends {left, right, top, bottom} in pixels to Lua function funcId, with the margin on the
     * edges the notch can occupy in the current rotation. A negative funcId returns with no
     * callback. Example: a margin of 80 at ROTATION_90 sends left 80, right 80, top 0, bottom 0.
     */
    public static void getScreenSafeArea(int funcId) {
        if(funcId < 0) {
            return;
        }

        JSONObject data = new JSONObject();

        int rotation = getMainActivity().getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:{
                try {
                    data.put("left", 0);
                    data.put("right", 0);
                    data.put("top", AdaptiveUtils.hasNotchScreenHeight());
                    data.put("bottom", 0);
                    ToolUtils.getInstance().runLuaFunc(funcId, data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case Surface.ROTATION_90:{
                try {
                    // Both horizontal edges get the margin, and hasNotchScreenHeight is evaluated
                    // separately for each key.
                    data.put("left", AdaptiveUtils.hasNotchScreenHeight());
                    data.put("right", AdaptiveUtils.hasNotchScreenHeight());
                    data.put("top", 0);
                    data.put("bottom", 0);
                    ToolUtils.getInstance().runLuaFunc(funcId, data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case Surface.ROTATION_180:{
                try {
                    data.put("left", 0);
                    data.put("right", 0);
                    data.put("top", 0);
                    data.put("bottom", AdaptiveUtils.hasNotchScreenHeight());
                    ToolUtils.getInstance().runLuaFunc(funcId, data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case Surface.ROTATION_270:{
                try {
                    data.put("left", AdaptiveUtils.hasNotchScreenHeight());
                    data.put("right", AdaptiveUtils.hasNotchScreenHeight());
                    data.put("top", 0);
                    data.put("bottom", 0);
                    ToolUtils.getInstance().runLuaFunc(funcId, data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            default: {
                try {
                    data.put("left", 0);
                    data.put("right", 0);
                    data.put("top", 0);
                    data.put("bottom", 0);
                    ToolUtils.getInstance().runLuaFunc(funcId, data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

	/**
	 * From API 12 to 18, plain flags hide the navigation and status bars. From API 19, immersive
	 * sticky mode is used, where a swipe shows the bars only briefly. The two layout flags keep
	 * content laid out as if the navigation bar were already hidden, so it does not shift when the
	 * bar appears.
	 */
	public static void hideBottomUIMenu() {
		//隐藏虚拟按键，并且全屏
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
			View v = getMainActivity().getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//for new api versions.
			View decorView = getMainActivity().getWindow().getDecorView();
			int uiOptions =
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

    public static Cocos2dxActivity getMainActivity() {
        return _mainActivity;
    }
}
