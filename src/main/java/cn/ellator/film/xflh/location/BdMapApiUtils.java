/*
 * Baidu-based location provider. The constructor configures a LocationClient. When a fix arrives,
 * the code stores coordinates, city, province, district and address in shared preferences, looks
 * up area numbers in the local database, stamps the fix time and stops the client. The listener
 * then receives the city name, the address or the area JSON from notifyAreaInfo, depending on
 * type. A null fix or an empty city goes through notifyLocationFailed, while a lost connection is
 * handled inline with a toast. After destroyLocation the client is null, so start and stop do
 * nothing.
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

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度地图定位API
 */

public class BdMapApiUtils extends BaseLocationApi implements BDLocationListener {

    private LocationClient mLocationClient;

    /**
     * Set only by getInstance; objects built with the public constructor are not stored here.
     */
    public static BdMapApiUtils instance;
    /**
     * Scan interval in milliseconds: 60 * 1000 * 2 = 120000, which is two minutes.
     */
    private static final int LOCATIONTIME = 60 * 1000 * 2;
    private static final String TAG = "BdMapApiUtils";

    /**
     * Double-checked lazy creation. Once an instance exists, the listener and type passed on later
     * calls are ignored.
     */
    public static BdMapApiUtils getInstance(LocationListener listener, int type) {
        if (instance == null) {
            synchronized (BdMapApiUtils.class) {
                if (instance == null) {
                    instance = new BdMapApiUtils(listener, type);
                }
            }
        }
        return instance;
    }

    public BdMapApiUtils(LocationListener listener, int type) {
        super(listener, type);
        initLocationClient();
    }

    @Override
    protected void initLocationClient() {
        try {
            // The null check stops a repeated call from creating a second client.
            if (mLocationClient == null) {
                mLocationClient = new LocationClient(XfkApplicationLike.getContext());
                mLocationClient.registerLocationListener(this);
                LocationClientOption option = new LocationClientOption();
                // Coordinates come back in the bd09ll system, so the latitude and longitude stored
                // later are in that system.
                option.setCoorType("bd09ll");
                option.setScanSpan(LOCATIONTIME);
                option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
                option.setIsNeedAddress(true);
                option.setIsNeedLocationDescribe(true);
                mLocationClient.setLocOption(option);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "获取定位异常: " + e.toString());
            // If creating the LocationClient itself throws, mLocationClient stays null and later
            // start and stop calls do nothing. The listener, already set by super, is told of the
            // failure from within the constructor.
            notifyLocationFailed();
        }
    }

    @Override
    public void startLocation() {
        LogUtil.i(TAG, "百度地图开始定位...");
        if (mLocationClient != null) {
            mLocationClient.start();
            // start runs the client, and requestLocation asks for a fix now rather than at the
            // next scan.
            mLocationClient.requestLocation();
        }
    }

    @Override
    public void stopLocation() {
        LogUtil.i(TAG, "百度地图停止定位...");
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    @Override
    public void destroyLocation() {
        LogUtil.i(TAG, "百度地图Api释放...");
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(this);
            // Dropping the reference turns later start and stop calls into no-ops.
            mLocationClient = null;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation == null) {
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

        String cityName = "";
        String pAreaName = "";
        String areaName = "";
        String cityNo = "";
        String pAreaNo = "";
        String address = "";

        // 纬度
        float latitude = (float) bdLocation.getLatitude();
        // 经度
        float longitude = (float) bdLocation.getLongitude();

        // Coordinates are saved before the city check, so they stay stored even when the fix is
        // then reported as failed.
        ShareUtil.putFloat(XfkApplicationLike.getContext(), "latitude", latitude);
        ShareUtil.putFloat(XfkApplicationLike.getContext(), "longitude", longitude);

        LogUtil.i(TAG, "获取到维度:" + latitude);
        LogUtil.i(TAG, "获取到精度:" + longitude);

        // 城市
        cityName = bdLocation.getCity();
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
        pAreaName = bdLocation.getProvince();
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
        areaName = bdLocation.getDistrict();
        ShareUtil.putString(XfkApplicationLike.getContext(), "locationAreaName", areaName);
        LogUtil.i(TAG, "获取到区域名称:" + areaName);

        // 地址
        address = bdLocation.getAddrStr();
        ShareUtil.putString(XfkApplicationLike.getContext(), "locationAddress", address);
        LogUtil.i(TAG, "获取到地址:" + address);

        long time = System.currentTimeMillis();
        // The fix time is stored only on this success path; every failure path resets it to 0.
        ShareUtil.putLong(XfkApplicationLike.getContext(), "locationTime", time);
        // Stopping after the first fix means each startLocation delivers one result instead of
        // repeating every two minutes.
        stopLocation();

        if (listener == null) {
            return;
        }
        // A type matching none of the three constants gets no callback, although everything above
        // is still stored.
        if (type == MapLocationUtils.LOCATION_CITY_NAME) {
            listener.locationString(cityName);
        } else if (type == MapLocationUtils.LOCATION_ADDRESS) {
            listener.locationString(address);
        } else if (type == MapLocationUtils.LOCATION_INFO) {
            // The city name, not the district, is sent as areaName, together with the city and
            // province numbers.
            notifyAreaInfo(cityNo, pAreaNo, cityName);
        }
    }
}
