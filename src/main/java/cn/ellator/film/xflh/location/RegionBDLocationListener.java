/*
 * Receives a location fix from the Baidu location SDK and reports the result to a page in an
 * X5WebView. On the usable path it saves the coordinates, names, area numbers, address and fix
 * time to shared preferences, looks up the city and province numbers in the local area database,
 * and stops locating. On a null fix, no network, or an empty city name it reports empty values,
 * which callBackLocationInfo turns into a "-1" result. The JSON result is sent to the JS callback
 * named by mkey, loaded on the UI thread.
 */
package cn.ellator.film.xflh.location;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.Gravity;
import android.webkit.JavascriptInterface;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.XfkApplicationLike;
import cn.ellator.film.xflh.content.DatabaseHelper;
import cn.ellator.film.xflh.content.dao.AreaVisitor;
import cn.ellator.film.xflh.utils.DialogUtil;
import cn.ellator.film.xflh.utils.FormatUtil;
import cn.ellator.film.xflh.utils.JsFunctionsUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.MobileUtil;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.utils.TextUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.handmark.pulltorefresh.library.X5WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionBDLocationListener implements BDLocationListener {

    private static final String TAG = "RegionBDLocationListener";

    /**
     * Context for preferences, database, network check and toast, and the thread owner used to
     * post the web view call.
     */
    private Activity myActivity;
    /**
     * Identifies the JS callback; JsFunctionsUtil.appCallback pairs it with the result object.
     */
    private String mkey;
    private X5WebView mWebView;
    /**
     * May be null, so it is checked before dismissing.
     */
    private ProgressDialog mProgressDialog;

    public RegionBDLocationListener(Activity myActivity, String mkey, X5WebView webView, ProgressDialog progressDialog) {
        this.myActivity = myActivity;
        this.mkey = mkey;
        this.mWebView = webView;
        this.mProgressDialog = progressDialog;
    }

    @JavascriptInterface
    @Override
    public void onReceiveLocation(BDLocation location) {
        LogUtil.i(TAG, "Region onReceiveLocation...");
        // Stays empty unless a province name is present and looked up, and an empty value makes
        // the callback report failure even when the city resolved.
        String pAreaNo = "";
        // Dismissed before any branch, so the dialog closes on success and on every failure path.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (null == location) {
            // A null fix stores 0 as locationTime, as the empty-city branch does, while success
            // stores the current time in milliseconds.
            ShareUtil.putLong(XfkApplicationLike.getContext(), "locationTime", 0);
            callBackLocationInfo("", "", "");
            MapLocationUtils.stopLocation();//停止定位
            return;
        } else if (!MobileUtil.checkConnection(myActivity)) {
            DialogUtil.showCustomerToastDialog(myActivity, TextUtil.getString(R.string.net_error), Gravity.CENTER);
            callBackLocationInfo("", "", "");
            MapLocationUtils.stopLocation();
            return;
        } else {
            // Coordinates are narrowed to float for ShareUtil.putFloat, which keeps about seven
            // significant digits, so 116.407396 is held to roughly five decimal places.
            float latitude = (float) location.getLatitude();
            float longitude = (float) location.getLongitude();
            String cityname = location.getCity();
            String locationpAreaName = location.getProvince();
            String locationAreaName = location.getDistrict();
            // Coordinates are saved before the city check, so they are updated even when the city
            // name turns out empty.
            ShareUtil.putFloat(myActivity, "latitude", latitude);
            ShareUtil.putFloat(myActivity, "longitude", longitude);
            LogUtil.i(TAG, "get latitude:" + latitude);
            LogUtil.i(TAG, "get longitude:" + longitude);
            // Only the city name decides this branch; province, district and address may still be
            // null or empty.
            if (!FormatUtil.isEmpty(cityname)) {
                // The looked-up number goes straight to the callback, which reports failure if it
                // comes back empty.
                String cityNo = AreaVisitor.queryAreaNo(DatabaseHelper.getInstance(XfkApplicationLike.getContext()).getWritableDatabase(), cityname);
                if (!FormatUtil.isEmpty(locationpAreaName)) {
                    pAreaNo = AreaVisitor.queryPAreaNo(DatabaseHelper.getInstance(myActivity).getWritableDatabase(), locationpAreaName);
                }
                ShareUtil.putString(myActivity, "locationCityName", cityname);
                ShareUtil.putString(myActivity, "locationCityNo", cityNo);
                ShareUtil.putString(myActivity, "locationPAreaName", locationpAreaName);
                ShareUtil.putString(myActivity, "locationPAreaNo", pAreaNo);
                LogUtil.i(TAG, "get cityname:" + cityname);
                LogUtil.i(TAG, "get cityNo:" + cityNo);
                LogUtil.i(TAG, "get pAreaName:" + locationpAreaName);
                LogUtil.i(TAG, "get pAreaNo:" + pAreaNo);
                ShareUtil.putString(myActivity, "locationAreaName", locationAreaName);
                LogUtil.i(TAG, "get areaName:" + locationAreaName);
                String addr = location.getAddrStr();    //获取详细地址信息
                ShareUtil.putString(myActivity, "locationAddress", addr);
                LogUtil.i(TAG, "get Address:" + addr);
                // Only this path records a real fix time.
                long timestamp = System.currentTimeMillis();
                ShareUtil.putLong(myActivity, "locationTime", timestamp);
                MapLocationUtils.stopLocation();
                callBackLocationInfo(cityNo, pAreaNo, cityname);
            } else {
                ShareUtil.putLong(XfkApplicationLike.getContext(), "locationTime", 0);
                // cityname is empty here, so the callback always takes its failure branch.
                callBackLocationInfo("", "", cityname);
                MapLocationUtils.stopLocation();//停止定位
            }
        }
    }

    /**
     * 将定位信息回调给Js
     *
     * @param cityNo      当前城市编号
     * @param pAreaNo     所属省份编号
     * @param cityName    当前城市名称
     */
    private void callBackLocationInfo(final String cityNo, final String pAreaNo, String cityName) {
        final JSONObject result = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            // Success needs all three values non-empty; otherwise data stays an empty object and
            // msg becomes the permission-error text, e.g. ("101", "", "Beijing") gives code "-1"
            // and data {}.
            String code = "0";
            String msg = "success";
            if (TextUtil.isStrEmpty(pAreaNo) || TextUtil.isStrEmpty(cityName) || TextUtil.isStrEmpty(cityNo)) {
                code = "-1";
                msg = TextUtil.getString(R.string.dialog_location_error_permissions);
            } else {
                data.put("areaNo", cityNo);
                data.put("areaName", cityName);
                // areaLevel is the constant "2" in every successful result.
                data.put("areaLevel", "2");
                data.put("pAreaNo", pAreaNo);
            }
            result.put("code", code);
            result.put("msg", msg);
            result.put("data", data);
        } catch (JSONException e) {
            // On a JSONException the partly filled result is still sent.
            e.printStackTrace();
        }
        // The web view is loaded through runOnUiThread, which runs the JS callback on the
        // activity's UI thread.
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.xfkLoadUrl(JsFunctionsUtil.appCallback(mkey, result));
            }
        });

    }
}
