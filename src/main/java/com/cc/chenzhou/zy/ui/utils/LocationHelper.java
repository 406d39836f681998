/*
 * Wraps the AMap location client for a screen. The constructor configures either one high-accuracy
 * fix or continuous fixes every two seconds. startAMapLocation attaches the caller's listener and
 * begins locating, and destroyAMapLocation stops and releases the client. The infoCallBack string
 * is only stored and returned for callers.
 */
package com.cc.chenzhou.zy.ui.utils;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 定位辅助类<br>
 */

public class LocationHelper {
    /**
     * Created in the constructor, so it is non-null for the lifetime of the helper.
     */
    private AMapLocationClient mLocationClient = null;
    /**
     * The options already applied to the client in initLocationClient.
     */
    public AMapLocationClientOption mLocationOption = null;
    private Context mContext;
    /**
     * Starts as an empty string, not null.
     */
    private String infoCallBack = "";

    public LocationHelper(Context mContext, boolean isOnce) {
        this.mContext = mContext;
        initLocationClient(mContext, isOnce);
    }

    public void startAMapLocation(AMapLocationListener mAMapLocationListener) {
        // A null listener leaves the client idle; no location is requested.
        if (mAMapLocationListener != null) {
            mLocationClient.setLocationListener(mAMapLocationListener);
            mLocationClient.startLocation();
        }
    }

    /**
     * Stops the fixes and releases the client, for the screen that made this helper to call when
     * it is destroyed.
     */
    public void destroyAMapLocation() {
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
    }

    private void initLocationClient(Context mContext, boolean isOnce) {
        mLocationClient = new AMapLocationClient(mContext);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption
                .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置返回地址信息
        mLocationOption.setNeedAddress(true);
        // Single-shot waits for the freshest fix. Continuous mode repeats every 2000 ms until
        // stopped.
        if (isOnce) {
            //获取一次定位结果
            mLocationOption.setOnceLocation(true);
            //设置是否等待设备wifi刷新，如果设置为true,会自动变为单次定位，持续定位时不要使用
            mLocationOption.setOnceLocationLatest(true);
        } else {
            //持续定位
            mLocationOption.setOnceLocation(false);
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(2000);
        }
        // 关闭wifi模块刷新
        mLocationOption.setWifiActiveScan(false);
        //允许模拟位置
        mLocationOption.setMockEnable(true);
        // Turns off the SDK's location cache, so results are not served from earlier fixes.
        mLocationOption.setLocationCacheEnable(false);

        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }

    public void setInfoCallBack(String infoCallBack) {
        this.infoCallBack = infoCallBack;
    }

    public String getInfoCallBack() {
        return infoCallBack;
    }
}
