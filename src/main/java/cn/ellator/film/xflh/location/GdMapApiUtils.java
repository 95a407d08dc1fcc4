/*
 * AMap-based location provider. The constructor builds a single-shot AMapLocationClient, and
 * results come back through onLocationChanged. For a fix with error code 0, the code stores the
 * fields in shared preferences and turns city and province into area numbers via the local
 * database. It then stamps the time, stops the client, and gives the listener the city name, the
 * address or the area JSON according to type. A null fix, a nonzero error code or an empty city
 * goes through notifyLocationFailed, while a lost connection gets a toast instead. After
 * destroyLocation the client is null and start and stop do nothing.
 */
package cn.ellator.film.xflh.location;

import android.view.Gravity;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.XfkApplicationLike;
import cn.ellator.film.xflh.content.DatabaseHelper;
import cn.ellator.film.xflh.content.dao.AreaVisitor;
import cn.ellator.film.xflh.utils.DialogUtil;
import cn.ellator.film.xflh.utils.FormatUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.MobileUtil;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.utils.TextUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 高德地图定位API
 */

public class GdMapApiUtils extends BaseLocationApi implements AMapLocationListener {

    private AMapLocationClient mLocationClient;

    /**
     * Set only by getInstance; objects built with the public constructor are not stored here.
     */
    public static GdMapApiUtils instance;
    private static final String TAG = "GdMapApiUtils";

    /**
     * Double-checked lazy creation. Once an instance exists, the listener and type passed on later
     * calls are ignored.
     */
    public static GdMapApiUtils getInstance(LocationListener listener, int type) {
        if (instance == null) {
            synchronized (GdMapApiUtils.class) {
                if (instance == null) {
                    instance = new GdMapApiUtils(listener, type);
                }
            }
        }
        return instance;
    }

    public GdMapApiUtils(LocationListener listener, int type) {
        super(listener, type);
        initLocationClient();
    }

    @Override
    protected void initLocationClient() {
        try {
            if (mLocationClient == null) {
                mLocationClient = new AMapLocationClient(XfkApplicationLike.getContext());
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                // Once-location mode makes the client deliver a single fix for each startLocation
                // instead of repeating.
                option.setOnceLocation(true);
                mLocationClient.setLocationOption(option);
                mLocationClient.setLocationListener(this);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "谷歌地图初始化异常: " + e.toString());
            // If creating the client throws, mLocationClient stays null. The stopLocation inside
            // notifyLocationFailed then does nothing, and the listener, already set by super,
            // hears of the failure from within the constructor.
            notifyLocationFailed();
        }
    }

    @Override
    public void startLocation() {
        LogUtil.i(TAG, "高德地图开始定位...");
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
    }

    @Override
    public void stopLocation() {
        LogUtil.i(TAG, "高德地图停止定位...");
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    @Override
    public void destroyLocation() {
        LogUtil.i(TAG, "高德地图释放资源...");
        if (mLocationClient != null) {
            // After onDestroy the reference is dropped, so later start and stop calls do nothing.
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation == null) {
            notifyLocationFailed();
            return;
        }

        // With no network the listener gets the failure's empty string, the time is reset to 0
        // and a toast is shown.
        if (!MobileUtil.checkConnection(XfkApplicationLike.getContext())) {
            // 网络未连接
            ShareUtil.putLong(XfkApplicationLike.getContext(), "locationTime", 0L);
            DialogUtil.showCustomerToastDialog(XfkApplicationLike.getContext(), TextUtil.getString(R.string.net_error), Gravity.CENTER);
            stopLocation();
            if (listener != null) {
                listener.locationString("");
            }
            return;
        }

        // Error code 0 marks a successful fix. Any other code is logged with its error info and
        // reported as a failure.
        if (aMapLocation.getErrorCode() == 0) {

            String cityName = "";
            String pAreaName = "";
            String areaName = "";
            String cityNo = "";
            String pAreaNo = "";
            String address = "";

            // 纬度
            float latitude = (float) aMapLocation.getLatitude();
            // 经度
            float longitude = (float) aMapLocation.getLongitude();

            LogUtil.i(TAG, "获取到维度: " + latitude + ", 获取到经度: " + longitude);

            // Coordinates are stored before the city check, so they stay saved even when an empty
            // city then fails the fix.
            ShareUtil.putFloat(XfkApplicationLike.getContext(), "latitude", latitude);
            ShareUtil.putFloat(XfkApplicationLike.getContext(), "longitude", longitude);
            LogUtil.i(TAG, "获取到维度:" + latitude);
            LogUtil.i(TAG, "获取到经度:" + longitude);

            // 城市
            cityName = aMapLocation.getCity();
            // Without a city name the fix counts as a failure and nothing further is stored.
            if (FormatUtil.isEmpty(cityName)) {
                notifyLocationFailed();
                return;
            }

            try {
                // A failed lookup is swallowed and leaves cityNo as the empty string. With
                // LOCATION_INFO, that makes notifyAreaInfo report code -1.
                cityNo = AreaVisitor.queryAreaNo(DatabaseHelper.getInstance(XfkApplicationLike.getContext())
                        .getWritableDatabase(), cityName);
            } catch (Exception e) {
            }

            // 省份
            pAreaName = aMapLocation.getProvince();
            // The province number is looked up only when a province name exists; otherwise pAreaNo
            // stays empty.
            if (!FormatUtil.isEmpty(pAreaName)) {
                try {
                    pAreaNo = AreaVisitor.queryPAreaNo(DatabaseHelper.getInstance(XfkApplicationLike.getContext())
                            .getWritableDatabase(), pAreaName);
                } catch (Exception e) {
                }
            }

            ShareUtil.putString(XfkApplicationLike.getContext(), "locationCityName", cityName);
            ShareUtil.putString(XfkApplicationLike.getContext(), "locationCityNo", cityNo);
            ShareUtil.putString(XfkApplicationLike.getContext(), "locationPAreaName", pAreaName);
            ShareUtil.putString(XfkApplicationLike.getContext(), "locationPAreaNo", pAreaNo);
            LogUtil.i(TAG, "获取到城市名称:" + cityName);
            LogUtil.i(TAG, "获取到城市编号:" + cityNo);
            LogUtil.i(TAG, "获取到地区名称:" + pAreaName);
            LogUtil.i(TAG, "获取到地区编号:" + pAreaNo);

            // 区域
            areaName = aMapLocation.getDistrict();
            ShareUtil.putString(XfkApplicationLike.getContext(), "locationAreaName", areaName);
            LogUtil.i(TAG, "获取到区域名称:" + areaName);

            // 地址
            address = aMapLocation.getAddress();
            ShareUtil.putString(XfkApplicationLike.getContext(), "locationAddress", address);
            LogUtil.i(TAG, "获取到地址:" + address);

            long time = System.currentTimeMillis();
            // The fix time is stored only on this success path; every failure path resets it to 0.
            ShareUtil.putLong(XfkApplicationLike.getContext(), "locationTime", time);

            stopLocation();

            if (listener == null) {
                return;
            }
            // A type matching none of the three constants gets no callback, although all values
            // above are still stored.
            if (type == MapLocationUtils.LOCATION_CITY_NAME) {
                listener.locationString(cityName);
            } else if (type == MapLocationUtils.LOCATION_ADDRESS) {
                listener.locationString(address);
            } else if (type == MapLocationUtils.LOCATION_INFO) {
                // The city name, not the district, is sent as areaName, together with the city and
                // province numbers.
                notifyAreaInfo(cityNo, pAreaNo, cityName);
            }
        } else {
            LogUtil.e(TAG, "获取定位异常: " + aMapLocation.getErrorInfo());
            notifyLocationFailed();
        }
    }
}
