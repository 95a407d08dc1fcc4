/*
 * Chooses the location provider and the cinema map screen from MAP_TYPE, which is set here to
 * AMap, and keeps one shared provider in locationApi. getLocationApi creates the provider on first
 * use; later calls only retarget it to the new listener and type. The static start, stop and
 * destroy methods forward to the provider and do nothing while it is null.
 */
package cn.ellator.film.xflh.location;

import android.content.Intent;

import cn.ellator.film.xflh.XfkApplicationLike;
import cn.ellator.film.xflh.activity.CinemaBdMapActivity;
import cn.ellator.film.xflh.activity.CinemaGdMapActivity;
import cn.ellator.film.xflh.utils.LogUtil;

/**
 * 地图选择类
 */

public class MapLocationUtils {

    private static final String TAG = "MapLocationUtils";
    public static BaseLocationApi locationApi;
    // 获取当前城市
    public static final int LOCATION_CITY_NAME = 0;
    // 获取地址信息
    public static final int LOCATION_ADDRESS = 1;
    // 获取区域信息
    public static final int LOCATION_INFO = 2;
    // 百度地图
    public static final int MAP_TYPE_BD = 0;
    // 高德地图
    public static final int MAP_TYPE_GD = 1;

    /**
     * Selects both the provider built by getLocationApi and the activity chosen by getJumpIntent.
     */
    private static int MAP_TYPE = MAP_TYPE_GD;

    public static BaseLocationApi getLocationApi(LocationListener listener, int type) {
        LogUtil.i(TAG, "初始化地图Api：" + MAP_TYPE);
        if (locationApi == null) {
            if (MAP_TYPE == MAP_TYPE_GD) {
                // Built with the public constructor, so the provider's own getInstance singleton
                // is neither used nor set.
                locationApi = new GdMapApiUtils(listener, type);
                LogUtil.i(TAG, "初始化高德地图Api");
            } else {
                locationApi = new BdMapApiUtils(listener, type);
                LogUtil.i(TAG, "初始化百度地图Api");
            }
        } else {
            locationApi.setLocationListener(listener);
            locationApi.setType(type);
        }
        return locationApi;
    }

    public static void startLocation() {
        if (locationApi != null) {
            locationApi.startLocation();
        }
    }

    public static void stopLocation() {
        if (locationApi != null) {
            locationApi.stopLocation();
        }
    }

    public static void destroyLocation() {
        if (locationApi != null) {
            stopLocation();
            locationApi.destroyLocation();
        }
    }

    /**
     * 跳转至地图
     *
     * @param cinemaName
     * @param cinemaAddress
     * @param latlng
     * @return
     */
    public static Intent getJumpIntent(String cinemaName, String cinemaAddress, String latlng) {
        Intent intent = new Intent();
        // Defaults to the Baidu map screen and switches to the AMap screen when MAP_TYPE is
        // MAP_TYPE_GD.
        Class<?> clazz = CinemaBdMapActivity.class;
        if (MAP_TYPE == MAP_TYPE_GD) {
            clazz = CinemaGdMapActivity.class;
        }
        intent.setClass(XfkApplicationLike.getContext(), clazz);
        intent.putExtra("cinemaName", cinemaName);
        intent.putExtra("cinemaAddress", cinemaAddress);
        // latlng is passed on unchanged as one string for the target activity to parse.
        intent.putExtra("latlng", latlng);
        return intent;
    }
}
