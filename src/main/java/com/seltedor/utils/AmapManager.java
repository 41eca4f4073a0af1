/*
 * Gets one device position from the AMap location SDK and passes it to a Lua callback as a JSON
 * string. Lua calls getDevicePos with a function handle. activate then drops any earlier client
 * and handle and builds a single-shot client with this object as its listener. onLocationChanged
 * later moves to the Cocos GL thread and calls the handle with either the location fields or a
 * failure message. The outcome of that last fix is also what the authorization getters report.
 */
package com.seltedor.utils;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.seltedor.xmddzoppo.nearme.gamecenter.App;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/*
经纬度定位
 */
public class AmapManager implements AMapLocationListener {
    /**
     * Created on first use by init. Every static entry point goes through getInstance, which
     * repeats init each time, so the activity is picked up as soon as App can supply it.
     */
    private static AmapManager instance = null;

    public AMapLocationClient mLocationClient = null;

    private Cocos2dxActivity mMainActivity = null;

    /**
     * Lua handle that receives the fix; -1 means none is held. stop and destroy release it back to
     * the bridge.
     */
    private int mCallbackId = -1;

    /**
     * This is not a permission query. It is set true after a successful fix and false after a
     * failed one, so it reads false until a location has arrived.
     */
    private boolean mIsAuthorization = false;//定位权限

    public static void init() {
        if(instance == null) {
            instance = new AmapManager();
        }

        if(instance.mMainActivity == null) {
            instance.mMainActivity = App.getInstance().getContext();
        }
    }

    public static AmapManager getInstance() {
        init();
        return instance;
    }

    public static void getDevicePos(int funId) {
        AmapManager amapManager = AmapManager.getInstance();
        amapManager.activate(funId);
    }

    public static void stopManager() {
        getInstance().stop();
    }

    public static void destroyManager() {
        getInstance().destroy();
    }

    //返回 0 表示获取到定位权限; 返回 1 表示没有获取到定位权限
    public static int getLocationAuthorizationStatus() {
        if(getInstance().mIsAuthorization) {
            return 0;
        }

        return 1;
    }

    //是否有定位权限
    public static boolean isLocationAuthorizationOpen() {
        return getInstance().mIsAuthorization;
    }


    public void activate(int funId) {
        // stop releases the previous client and Lua handle first, so a new request replaces the
        // old one and never leaves two clients reporting.
        this.stop();
        if(mLocationClient != null) {
            return;
        }

        mCallbackId = funId;

        AMapLocationClientOption locationOption = null;

        // Privacy consent is declared before the client is constructed, because the SDK checks it
        // when a client is created. The constructor can throw, hence the try block. If it fails,
        // nothing starts and the Lua callback is never invoked.
        AMapLocationClient.updatePrivacyShow(mMainActivity.getApplicationContext(), true, true);
        AMapLocationClient.updatePrivacyAgree(mMainActivity.getApplicationContext(), true);

        try {
            //初始化client
            mLocationClient = new AMapLocationClient(mMainActivity.getApplicationContext());
            locationOption = new AMapLocationClientOption();
        } catch(Exception e) {
            e.printStackTrace();
        }

        if(mLocationClient != null) {
            // 设置定位监听
            mLocationClient.setLocationListener(this);
        }

        // Single-shot mode delivers one result and then stops, so each activate expects one
        // onLocationChanged.
        if(locationOption != null) {
            //获取一次定位结果：
            //该方法默认为false。
            locationOption.setOnceLocation(true);

            //获取最近3s内精度最高的一次定位结果：
            //设置setOnceLocationLatest(boolean b)接口为true，启动定位时SDK会返回最近3s内精度最高的一次定位结果。如果设置其为true，setOnceLocation(boolean b)接口也会被设置为true，反之不会，默认为false。
            locationOption.setOnceLocationLatest(true);

            //设置是否返回地址信息（默认返回地址信息）
            locationOption.setNeedAddress(true);

            //设置是否允许模拟位置,默认为false，不允许模拟位置
            locationOption.setMockEnable(false);
        }

        // The listener and options are set before startLocation, so the first fix already uses
        // them.
        if(mLocationClient != null) {
            // 设置定位参数
            mLocationClient.setLocationOption(locationOption);

            // 启动定位
            mLocationClient.startLocation();
        }
    }

    /**
     * Stops and destroys the client, then releases the Lua handle. Both fields are reset, so
     * calling it again does nothing.
     */
    public void stop() {
        if(mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }

        if(mCallbackId != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mCallbackId);
            mCallbackId = -1;
        }
    }

    /**
     * Same as stop except the client only gets onDestroy, without stopLocation first.
     */
    public void destroy() {
        //销毁定位client实例
        if(mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }

        if(mCallbackId != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mCallbackId);
            mCallbackId = -1;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // The Lua bridge is called from the Cocos GL thread, so all handling is posted there. A
        // null location produces no callback at all.
        mMainActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if(amapLocation != null) {
                    if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("result", "success");
                            data.put("locationType", amapLocation.getLocationType());
                            data.put("latitude", amapLocation.getLatitude());//获取纬度
                            data.put("longitude", amapLocation.getLongitude());//获取经度
                            data.put("accuracy", amapLocation.getAccuracy());//获取精度信息
                            data.put("address", amapLocation.getAddress());//地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址信息，GPS定位不返回地址信息。
                            data.put("country", amapLocation.getCountry());//国家信息
                            data.put("province", amapLocation.getProvince());//省信息
                            data.put("city", amapLocation.getCity());//城市信息
                            data.put("district", amapLocation.getDistrict());////城区信息
                            data.put("street", amapLocation.getStreet());//街道信息
                            data.put("streetNum", amapLocation.getStreetNum());//街道门牌号信息
                            data.put("cityCode", amapLocation.getCityCode());//城市编码
                            data.put("adCode", amapLocation.getAdCode());//地区编码
                            data.put("aoiName", amapLocation.getAoiName());//获取当前定位点的AOI信息
                            data.put("buildingId", amapLocation.getBuildingId());//获取当前室内定位的建筑物Id
                            data.put("floor", amapLocation.getFloor());//获取当前室内定位的楼层
                            data.put("altitude", amapLocation.getAltitude());//获取海拔
                            data.put("bearing", amapLocation.getBearing());//获取设备的方向角度。方向角度为当前的运动方向，范围从0到360度。0度代表正北，90度代表正东，180度代表正南。
                            data.put("gpsAccuracyStatus", amapLocation.getGpsAccuracyStatus());//获取GPS状态
                            data.put("locationDetail", amapLocation.getLocationDetail());//获取定位信息描述
                            data.put("poiName", amapLocation.getPoiName());//获取周边POI信息
                            data.put("provider", amapLocation.getProvider());//获取当前坐标的提供者信息  locaiton_gps,location_manager, network,location_manager
                            data.put("satellites", amapLocation.getSatellites());//获取卫星数
                            data.put("speed", amapLocation.getSpeed());//获取定位获取速度

                            // Set true only once every field has been stored, just before the
                            // callback runs.
                            mIsAuthorization = true;

                            //返回定位信息给到定位回调
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mCallbackId, data.toString());
                        } catch (JSONException e) {
                            mIsAuthorization = false;
                            e.printStackTrace();

                            // If any field cannot be stored, Lua still receives a failure object
                            // carrying the exception's message.
                            String resultStr = "{\"result\":\"failed\", \"err\":\"" + e.getLocalizedMessage() + "\"}";

                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mCallbackId, resultStr);
                        }

                    } else {
                        // Any error code other than success clears the flag and sends
                        // {"result":"failed","err":...} built from the SDK's code and info text.
                        mIsAuthorization = false;

                        //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
                        String errorStr = "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo();

                        Log.e("AmapError", errorStr);

                        String resultStr = "{\"result\":\"failed\", \"err\":\"" + errorStr + "\"}";

                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mCallbackId, resultStr);
                    }
                }
            }
        });

    }
}
