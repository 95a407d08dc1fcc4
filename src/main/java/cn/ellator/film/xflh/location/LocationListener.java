/*
 * Callback for location results: a string for the city or address, or JSON for area info.
 */
package cn.ellator.film.xflh.location;

import org.json.JSONObject;

/**
 * 地图定位对外回调
 */

public interface LocationListener {

    void locationString(String content);

    void locationObject(JSONObject jsonObject);
}
