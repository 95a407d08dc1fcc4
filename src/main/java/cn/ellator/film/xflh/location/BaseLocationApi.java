/*
 * Base for location providers. Subclasses create and drive their own SDK client and report results
 * to a LocationListener through the two notify helpers. The type field tells a subclass which
 * result the listener wants, and both listener and type can be swapped on an existing instance
 * through the setters. notifyAreaInfo wraps an area lookup in a JSON envelope with code, msg and
 * data. notifyLocationFailed clears the stored location time, stops locating and sends an empty
 * string.
 */
package cn.ellator.film.xflh.location;

import android.app.Activity;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.XfkApplicationLike;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.utils.TextUtil;

import org.json.JSONObject;

/**
 * 地图定位基类
 */

public abstract class BaseLocationApi {

    private static final String TAG = "BaseLocationApi";
    protected LocationListener listener;
    protected int type;
    protected Activity activity;

    public BaseLocationApi(LocationListener listener, int type) {
        this.listener = listener;
        this.type = type;
    }

    public void setLocationListener(LocationListener listener) {
        this.listener = listener;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    protected abstract void initLocationClient();

    public abstract void startLocation();

    public abstract void stopLocation();

    public abstract void destroyLocation();

    protected void notifyAreaInfo(String areaNo, String pAreaNo, String areaName) {
        String code = "0";
        String msg = "success";
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            // All three values must be non-empty for success. Otherwise code is -1, msg is the
            // location-permission error text, and data stays an empty object.
            if (TextUtil.isStrEmpty(pAreaNo) || TextUtil.isStrEmpty(areaName) || TextUtil.isStrEmpty(areaNo)) {
                code = "-1";
                msg = TextUtil.getString(R.string.dialog_location_error_permissions);
            } else {
                data.put("areaNo", areaNo);
                data.put("areaName", areaName);
                data.put("areaLevel", "2");
                data.put("pAreaNo", pAreaNo);
            }
            jsonObject.put("code", code);
            jsonObject.put("msg", msg);
            jsonObject.put("data", data);
        } catch (Exception e) {
            LogUtil.e(TAG, "Json数据转换异常:" + e.toString());
        }
        // The JSON is delivered even if building it threw partway, so it can lack some keys.
        if (listener != null) {
            listener.locationObject(jsonObject);
        }
    }

    protected void notifyLocationFailed() {
        // Storing 0 under locationTime discards the timestamp that a successful fix records.
        ShareUtil.putLong(XfkApplicationLike.getContext(), "locationTime", 0L);
        stopLocation();
        if (listener != null) {
            listener.locationString("");
        }
    }

}
