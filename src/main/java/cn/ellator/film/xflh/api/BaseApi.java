/*
 * Builds and posts the app's data requests. The request methods pack their arguments into a string
 * map (getComingFilms sends none), add a sign where the call needs one, turn the map into a
 * JSONObject and pass it to doPost. doPost wraps the JSON with the method name looked up from a
 * string resource and sends it through XHttpUtil, together with the HeadInfo subclass and
 * listener. It then registers the returned Cancelable with HttpManager under the static request
 * tag. setTag stores that tag and every later request uses it until it is replaced, so callers set
 * it before issuing calls.
 */
package cn.ellator.film.xflh.api;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.bean.data.BannerMsg;
import cn.ellator.film.xflh.bean.data.CinemaMsg;
import cn.ellator.film.xflh.bean.data.ComingFilmMsg;
import cn.ellator.film.xflh.bean.data.HeadInfo;
import cn.ellator.film.xflh.bean.data.HotFilmMsg;
import cn.ellator.film.xflh.bean.data.SignRecordMsg;
import cn.ellator.film.xflh.network.HttpManager;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.network.HttpResponseListener;
import cn.ellator.film.xflh.network.MakeRequestParams;
import cn.ellator.film.xflh.utils.FormatUtil;
import cn.ellator.film.xflh.utils.TextUtil;
import cn.ellator.film.xflh.utils.XHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.Cancelable;

/**
 * 使用方式: BaseApi.setTag(getClass().getSimpleName())
 */
@SuppressWarnings({"unused"})
public class BaseApi {

	/**
	 * 签到积分历史记录
	 */
	public Cancelable signPointHistoryRecord(final String userId,
			final String year, final String month,
			final HttpResponseListener listener) {
		HashMap<String, String> map = new HashMap<String, String>(4);
		map.put("userId", userId);
		map.put("year", year);
		map.put("month", month);
		// The sign covers userId, year and month in that order; getSign joins them with no
		// separator, so changing the order changes the sign.
		map.put("sign", getSign(userId, year, month));
		return doPost(R.string.signPointHistoryRecord, getJsonObject(map),
				SignRecordMsg.class, listener);
	}

	/**
	 * 影院列表
	 */
	public Cancelable getCinemas(final String areaNo, final String filmNo,
			final String mobileNo, final HttpResponseListener listener) {
		HashMap<String, String> map = new HashMap<String, String>(4);
		map.put("areaNo", areaNo);
		map.put("filmNo", filmNo);
		map.put("mobileNo", mobileNo);
		return doPost(R.string.getCinemas, getJsonObject(map),
				CinemaMsg.class, listener);
	}

	/**
	 * 点击想看
	 */
	public Cancelable selfWantSee(final String userId, final String mobileNo,
			final String filmNo, final int status, final int operType,
			final HttpResponseListener listener) {
		HashMap<String, String> map = new HashMap<String, String>(6);
		map.put("userId", userId);
		map.put("mobileNo", mobileNo);
		map.put("filmNo", filmNo);
		map.put("status", String.valueOf(status));
		map.put("operType", String.valueOf(operType));
		// Signed fields are userId, mobileNo, filmNo and operType in that order; status is sent
		// but is not part of the sign.
		map.put("sign", getSign(userId, mobileNo, filmNo, String.valueOf(operType)));
		return doPost(R.string.selfWantSee, getJsonObject(map),
				ComingFilmMsg.class, listener);
	}

	/**
	 * 即将上映电影列表
	 */
	public Cancelable getComingFilms(final HttpResponseListener listener) {
		// An empty map yields an empty JSON object, so this request sends no fields in its JSON.
		return doPost(R.string.getComingFilms, getJsonObject(new HashMap<String, String>(2)),
				ComingFilmMsg.class, listener);
	}

	/**
	 * 热映电影列表
	 */
	public Cancelable getHotFilms(final String cinemaNo, final String areaNo,
			final HttpResponseListener listener) {
		HashMap<String, String> map = new HashMap<String, String>(2);
		map.put("cinemaNo", cinemaNo);
		map.put("areaNo", areaNo);
		return doPost(R.string.getHotFilms, getJsonObject(map),
				HotFilmMsg.class, listener);
	}

	/**
	 * 获取广告列表
	 * 
	 * @param cityNo
	 *            城市
	 * @param cinemaNo
	 *            影院
	 */
	public Cancelable getAdList(final String cityNo, final String cinemaNo,
			final HttpResponseListener listener) {
		HashMap<String, String> map = new HashMap<String, String>(2);
		map.put("cityNo", cityNo);
		map.put("cinemaNo", cinemaNo);
		return doPost(R.string.getAdList, getJsonObject(map),
				BannerMsg.class, listener);
	}

	public <T> Cancelable doPost(final int stringId, final JSONObject params,
			Class<? extends HeadInfo> dataClass, HttpResponseListener listener) {
		// stringId is used twice: its string value is the method name wrapped with the params, and
		// the id itself is passed on to XHttpUtil.doPost.
		String param = MakeRequestParams.requestDataParam(TextUtil.getString(stringId), params);
		Map<String, String> map = new HashMap<String, String>();
		map.put("zip", "false");
		map.put("param", param);
		Cancelable cancelable = XHttpUtil.doPost(HttpRequest.HTTP_DATA_ADDRESS, stringId, map, dataClass, listener);
		// Registers under whatever tag setTag stored last; if setTag was never called, the tag is
		// null.
		HttpManager.getInstance().add(requestTag, cancelable);
		return cancelable;
	}

	// Example: getSign("a", "b", "c") hashes "abc" followed by HttpRequest.KEY and upper-cases the
	// result; a null argument is appended as the text "null".
	public String getSign(String... params) {
		StringBuffer sb = new StringBuffer();
		for (String p : params) {
			sb.append(p);
		}
		return FormatUtil.formatStringToMD5(
				sb.append(HttpRequest.KEY).toString()).toUpperCase();
	}

	// Copies every entry as a string field; a null or empty map gives an empty object, and a
	// JSONException is only printed, leaving the entries already copied.
	public JSONObject getJsonObject(HashMap<String, String> params) {
		JSONObject jsonObject = new JSONObject();
		try {
			if (params != null && !params.isEmpty()) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					jsonObject.put(entry.getKey(), entry.getValue());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 获取BaseApi实例
	 */
	public static BaseApi getInstance() {
		// Creates the single instance lazily; the second null check inside the lock stops a thread
		// that was waiting on the lock from creating another one.
		if (instance == null) {
			synchronized (BaseApi.class) {
				if (instance == null) {
					instance = new BaseApi();
				}
			}
		}
		return instance;
	}

	// Returns the shared instance, creating it on first use, so the result can be chained.
	public static BaseApi setTag(Object tag) {
		// The tag is static, so it applies to every request sent afterwards by any caller, not
		// just to the chained one.
		requestTag = tag;
		return getInstance();
	}

	private static Object requestTag;
	private static BaseApi instance;

}
