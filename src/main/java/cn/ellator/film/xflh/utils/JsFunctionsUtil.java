package cn.ellator.film.xflh.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 调用H5页面（webBridge对象）方法的 "javascript:" 语句，交给WebView.loadUrl执行。
 * <p>
 * String arguments, JSON included, go in as JavaScript string literals made with
 * JSONObject.quote (the same form MFBaseActivity builds for the pay callback), so quotes,
 * backslashes and line breaks in them cannot break the statement. The page parses JSON strings
 * itself, as it does for what it sends to appBridge.
 */
public class JsFunctionsUtil {

    private static final String TAG = "JsFunctionsUtil";
    private static final String BRIDGE = "javascript:webBridge.";

    /**
     * 回调H5：webBridge.appCallback(key, json)
     *
     * @param key  页面调用appBridge时传的key
     * @param json 回调数据，一般为 {code, msg, data}
     */
    public static String appCallback(String key, JSONObject json) {
        return BRIDGE + "appCallback(" + JSONObject.quote(key) + ","
                + JSONObject.quote(json == null ? "{}" : json.toString()) + ")";
    }

    /**
     * 组装回调数据：head中的各项（code、msg...），data不为null时作为 "data" 对象（替换head中的"data"）
     */
    public static JSONObject getCallbackJson(HashMap<String, String> head, HashMap<String, String> data) {
        JSONObject json = new JSONObject();
        try {
            if (head != null) {
                for (Map.Entry<String, String> entry : head.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            if (data != null) {
                JSONObject dataJson = new JSONObject();
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    dataJson.put(entry.getKey(), entry.getValue());
                }
                json.put("data", dataJson);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "getCallbackJson " + e);
        }
        return json;
    }

    /**
     * 软键盘弹出：webBridge.showKeyboard(高度dp)
     */
    public static String showKeyboard(int heightDp) {
        return BRIDGE + "showKeyboard(" + heightDp + ")";
    }

    /**
     * 软键盘收起：webBridge.hiddenKeyboard()
     */
    public static String hiddenKeyboard() {
        return BRIDGE + "hiddenKeyboard()";
    }

    /**
     * 顶栏右侧按钮点击：webBridge.clickRightEnsure()
     */
    public static String clickRightEnsure() {
        return BRIDGE + "clickRightEnsure()";
    }

    /**
     * 图片base64传给页面：webBridge.transmitBase64(base64, index)
     *
     * @param index -1 拍照或裁剪的图片，0 相册选择的图片
     */
    public static String transmitBase64(String base64, int index) {
        return BRIDGE + "transmitBase64(" + JSONObject.quote(base64) + "," + index + ")";
    }

    /**
     * 视频播放控制：webBridge.androidVideoPlay(json)，如 {"flag":false} 暂停
     */
    public static String androidVideoPlay(String json) {
        return BRIDGE + "androidVideoPlay(" + JSONObject.quote(json) + ")";
    }

    /**
     * 网络状态通知：webBridge.tellPageNetworkStatus(json)，json为 {code,msg,data:{netStatus}}
     */
    public static String tellPageNetworkStatus(String json) {
        return BRIDGE + "tellPageNetworkStatus(" + JSONObject.quote(json) + ")";
    }

    /**
     * 影片/影院切换：webBridge.switchFilmCinema(json)，json为 {"selectedSegmentIndex":0|1}
     */
    public static String switchFilmCinema(String json) {
        return BRIDGE + "switchFilmCinema(" + JSONObject.quote(json) + ")";
    }

    /**
     * 切换城市：webBridge.changeCity(areaNo)
     */
    public static String changeCity(String areaNo) {
        return BRIDGE + "changeCity(" + JSONObject.quote(areaNo) + ")";
    }

    /**
     * 顶栏按钮点击：webBridge.onClick(index)，0 左侧（城市），1 右侧（签到）
     */
    public static String onClick(int index) {
        return BRIDGE + "onClick(" + index + ")";
    }
}
