/*
 * Builds the JSON envelope {"head": ..., "body": ...} that NetWorkImplement posts. The head
 * carries the trade ID, a yyyyMMddHHmmss timestamp, an uppercase MD5 validCode of timestamp plus
 * key, and the appKey. Trade IDs listed in HttpRequest.USER_API use the user key pair; all others
 * use the data key pair.
 */
package cn.ellator.film.xflh.network;

import cn.ellator.film.xflh.utils.FormatUtil;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeRequestParams {

    /**
     * 生成json请求头
     *
     * @param tradeId 采用的协议号
     * @return 生成请求头
     */
    public static JSONObject requestHeadInformation(String tradeId) {
        JSONObject appRequestHead = new JSONObject();
        try {
            // Taken from the device clock at call time. The same string is both sent and hashed,
            // so timestamp and validCode must travel together.
            String timeStamp = FormatUtil.getCurrentTime("yyyyMMddHHmmss");
            // A key change in HttpRequest alters every validCode generated afterwards.
            String validCode = FormatUtil.formatStringToMD5(timeStamp + HttpRequest.KEY);
            appRequestHead.put("tradeId", tradeId);
            appRequestHead.put("timestamp", timeStamp);
            appRequestHead.put("validCode", FormatUtil.formatStringUpper(validCode));
            appRequestHead.put("appKey", HttpRequest.APP_KEY_VALUE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appRequestHead;
    }

    /**
     * 生成用户接口的json请求头
     *
     * @param tradeId 采用的协议号
     * @return 生成请求头
     */
    public static JSONObject requestUserHeadInformation(String tradeId) {
        JSONObject appRequestHead = new JSONObject();
        try {
            String timeStamp = FormatUtil.getCurrentTime("yyyyMMddHHmmss");
            String validCode = FormatUtil.formatStringToMD5(timeStamp + HttpRequest.USER_KEY);
            appRequestHead.put("tradeId", tradeId);
            appRequestHead.put("timestamp", timeStamp);
            appRequestHead.put("validCode", FormatUtil.formatStringUpper(validCode));
            appRequestHead.put("appKey", HttpRequest.USER_KEY_VALUE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appRequestHead;
    }

    /**
     * json 内容拼接
     *
     * @param tradeId 采用的协议号
     * @param body    请求体，可为null
     * @return 拼接后的json字符串
     */
    public static String requestDataParam(String tradeId, JSONObject body) {
        JSONObject object = new JSONObject();
        try {
            // Exact string match against USER_API, the same test NetWorkImplement uses to pick the
            // user address, so header keys and endpoint agree.
            if (Arrays.asList(HttpRequest.USER_API).contains(tradeId)) {
                object.put("head", requestUserHeadInformation(tradeId));
            } else {
                object.put("head", requestHeadInformation(tradeId));
            }
            // A null body omits the "body" key entirely rather than sending a JSON null.
            if (body != null) {
                object.put("body", body);
            }
        } catch (JSONException e) {
            // On a JSONException the error is only printed, and the returned string lacks whatever
            // part failed.
            e.printStackTrace();
        }
        return object.toString();
    }
}
