/*
 * Connects Flutter to the device's location services over a method channel. On attach, the plugin
 * saves the application context and registers itself as the channel's handler. Each incoming call
 * is then dispatched by its method name. "init" records privacy consent with the AMap SDK,
 * "isOpenGPS" and "enableGPS" check the system location providers or open their settings screen,
 * and "getLocation" lazily builds one shared AMap client and starts a single high-accuracy fix
 * whose listener sends the reply. On detach, the handler is cleared and the shared client is
 * destroyed.
 */
package com.mibelio.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Bridges the Dart channel "mibelio/flutter.location.method" to the AMap location SDK for one-shot
 * location requests.
 */
public class MibelioLocationPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public static final String TAG = "MibelioLocationPlugin";
    private MethodChannel channel;
    /**
     * One client is kept across getLocation calls and created only on first use. It is reset to
     * null on detach so that a later attach builds a fresh one.
     */
    public AMapLocationClient mLocationClient = null;
    /**
     * Set once in onAttachedToEngine. It is used for the location system service, for launching
     * the settings screen and for constructing the AMap client.
     */
    private Context mContext;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        mContext = flutterPluginBinding.getApplicationContext();
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "mibelio/flutter.location.method");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(final MethodCall call, final MethodChannel.Result result) {
        if ("init".equals(call.method)) {
            try {
                // Marks the privacy notice as shown and accepted for the SDK. Any exception is
                // only printed, so "init" replies true whether or not these calls succeed.
                AMapLocationClient.updatePrivacyShow(mContext, true, true);
                AMapLocationClient.updatePrivacyAgree(mContext, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result.success(true);
        } else if (call.method.equals("isOpenGPS")) {
            // 判断定位服务是否开启
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            // 获取GPS状态信息
            boolean isOpenGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // Either provider is enough to report true. For example, GPS off with network on gives
            // true, and only both off gives false.
            boolean isOpenNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!isOpenGps && !isOpenNetwork) {
                result.success(false);
            } else {
                result.success(true);
            }
        } else if (call.method.equals("enableGPS")) {
            // 启动定位设置
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // The activity is started from the application context rather than an Activity, and
            // Android requires NEW_TASK in that case.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            result.success(true);
        } else if (call.method.equals("getLocation")) {
            try {
                // The client is built only on the first request. If the constructor throws, the
                // exception is printed and the field stays null.
                if (mLocationClient == null) {
                    mLocationClient = new AMapLocationClient(mContext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null client here means construction failed. The call is answered with error code
            // "100" instead of starting a fix.
            if (mLocationClient == null) {
                result.error("100", "没有定位权限", "定位权限没有开启，请开启定位权限");
                return;
            }

            // A new anonymous listener is registered for each request, so the reply goes to this
            // call's own result.
            mLocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // Stopping the client and unregistering this listener before replying keeps
                    // later fixes from reaching this result again. A Flutter Result may be
                    // answered only once.
                    mLocationClient.stopLocation();
                    mLocationClient.unRegisterLocationListener(this);
                    Map<String, Object> resultMap = new HashMap<String, Object>();
                    // The map is sent even when the fix failed, so the Dart side must check
                    // errorCode and errorInfo before trusting the coordinates.
                    resultMap.put("errorCode", aMapLocation.getErrorCode());
                    resultMap.put("errorInfo", aMapLocation.getErrorInfo());
                    resultMap.put("locationDetail", aMapLocation.getLocationDetail());
                    resultMap.put("locationType", aMapLocation.getLocationType());
                    resultMap.put("gpsAccuracyStatus", aMapLocation.getGpsAccuracyStatus());
                    resultMap.put("aoiName", aMapLocation.getAoiName());
                    resultMap.put("poiName", aMapLocation.getPoiName());
                    resultMap.put("adCode", aMapLocation.getAdCode());
                    resultMap.put("cityCode", aMapLocation.getCityCode());
                    resultMap.put("streetNum", aMapLocation.getStreetNum());
                    resultMap.put("street", aMapLocation.getStreet());
                    resultMap.put("district", aMapLocation.getDistrict());
                    resultMap.put("city", aMapLocation.getCity());
                    resultMap.put("province", aMapLocation.getProvince());
                    resultMap.put("country", aMapLocation.getCountry());
                    resultMap.put("address", aMapLocation.getAddress());
                    resultMap.put("floor", aMapLocation.getFloor());
                    resultMap.put("buildingId", aMapLocation.getBuildingId());
                    resultMap.put("bearing", aMapLocation.getBearing());
                    resultMap.put("speed", aMapLocation.getSpeed());
                    resultMap.put("altitude", aMapLocation.getAltitude());
                    resultMap.put("accuracy", aMapLocation.getAccuracy());
                    resultMap.put("longitude", aMapLocation.getLongitude());
                    resultMap.put("latitude", aMapLocation.getLatitude());
                    result.success(resultMap);
                }
            });

            //初始化AMapLocationClientOption对象
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            //设置定位场景为签到
            mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //关闭缓存机制
            mLocationOption.setLocationCacheEnable(false);
            //给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            //启动定位
            mLocationClient.startLocation();
        } else {
            // Any method name other than the four handled above is reported back as not
            // implemented.
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // The handler is cleared first so that no new calls arrive while the client is being torn
        // down.
        channel.setMethodCallHandler(null);
        if (mLocationClient != null) {
            // onDestroy releases the SDK client. Nulling the field afterwards ensures a later
            // request never reuses the destroyed instance.
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }
}
