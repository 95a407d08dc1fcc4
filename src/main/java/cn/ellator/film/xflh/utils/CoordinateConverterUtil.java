/*
 * Converts a BD-09 point to GCJ-02 in one static step and returns a map-library LatLng; the class
 * keeps no state, so any thread can call it.
 */
package cn.ellator.film.xflh.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * 坐标系转换
 */
public class CoordinateConverterUtil {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * 百度坐标（BD-09）转火星坐标（GCJ-02，高德、谷歌中国所用）
     *
     * @param lat BD-09纬度
     * @param lng BD-09经度
     * @return GCJ-02坐标
     */
    public static LatLng bd09_To_Gcj02(double lat, double lng) {
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        // LatLng takes latitude first, so the sine part becomes the latitude and the cosine part
        // the longitude.
        return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
    }
}
