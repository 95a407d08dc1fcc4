package cn.ellator.film.xflh.Interface;

import org.json.JSONException;

/**
 * Methods called from web pages. Most take the raw JSON argument string and throw JSONException
 * when it cannot be parsed or lacks expected fields.
 */
public interface WebAppBridgeInterface {
    /**
     * 打开新的窗口
     *
     * @param jsonObj
     * @throws JSONException
     */
    void openUrl(String jsonObj) throws JSONException;

    /**
     * 关闭当前的Web窗口
     *
     * @param jsonObj
     * @throws JSONException
     */
    void close(String jsonObj) throws JSONException;

    /**
     * 显示一个提示框
     *
     * @param jsonObj
     * @throws JSONException
     */
    void promptController(String jsonObj) throws JSONException;

    /**
     * 获取当前定位
     *
     * @param jsonObj
     * @throws JSONException
     */
    void getCurrentPosition(String jsonObj) throws JSONException;

    /**
     * 替换左上角头像和右上角里的用户名
     *
     * @param jsonObj
     * @throws JSONException
     */
    void replaceHead(String jsonObj) throws JSONException;

    /**
     * 获取缓存大小
     *
     * @param jsonObj
     * @throws JSONException
     */
    void getCacheSize(String jsonObj) throws JSONException;

    /**
     * 清理缓存
     *
     * @throws JSONException
     */
    void clearCache() throws JSONException;

    /**
     * Takes the page's JSON string like the other bridge methods; parse failures surface as
     * JSONException.
     */
    void flexBoxRefresh(String jsonObj) throws JSONException;

    /**
     * 设置用户信息
     */
    void setUserInfo(String jsonObj) throws JSONException;

    /**
     * change title
     */
    void changeTextContent(String jsonObj) throws JSONException;

    /**
     * permission settings back button enable
     */
    void backButtonEnabled(String jsonObj) throws JSONException;

    /**
     * alipy or wechat app pay
     */
    void launchAppPay(String jsonObj) throws JSONException;

    /**
     * share big image to wechat
     */
    void shareBigImageToWeiXin(String jsonObj) throws JSONException;

    /**
     * change msg count
     */
    void changeMsgCount(String jsonObj) throws JSONException;

    /**
     * change cart goods number
     */
    void changeCartGoods(String jsonObj) throws JSONException;

    /**
     * multiple picture uploads
     */
    void multiplePicUploads(String jsonObj) throws JSONException;

    /**
     * top bar visible
     */
    void topBarVisible(String jsonObj) throws JSONException;

    /**
     * jump to native module
     */
    void popToSelectedController(String jsonObj) throws JSONException;

    /**
     * right button change color
     */
    void changeRightButColor(String jsonObj) throws JSONException;

    /**
     * button state change
     */
    void changeButtonStatus(String jsonObj) throws JSONException;

    /**
     * get current area
     */
    void getCurrentRegion(String jsonObj) throws JSONException;

    /**
     * cinema Map Region View
     */
    void showCinemaMap(String jsonObj) throws JSONException;

    /**
     * regional selection
     */
    void getSelectedRegion(String jsonObj) throws JSONException;

    /**
     * Area modification was successful
     */
    void setSelectedRegion(String jsonObj) throws JSONException;

    /**
     * back press handling
     */
    void notbackpressed(String jsonObj) throws JSONException;

    /**
     * user check Update
     */
    void user_checkUpdate(String jsonObj) throws JSONException;

    /**
     * get Current app Version
     */
    void getCurrentVersion(String jsonObj) throws JSONException;

    /**
     * make a phone call
     */
    void makeCall(String jsonObj) throws JSONException;

    /**
     * scan QR code
     */
    void scanQRCode(String jsonObj) throws JSONException;

    /**
     * 分享到微信朋友圈
     */
    void shareToWeixinFriendsWithData(String jsonObj) throws JSONException;

    /**
     * Receives the page's JSON string; implementations parse it and throw JSONException on bad
     * input.
     */
    void setSwipeBackState(String jsonObj)throws JSONException;

    /**
     * JSON argument string from the page; parse errors propagate as JSONException.
     */
    void saveImageToPhotos(String jsonObj) throws JSONException;

    /**
     * Same contract: the JSON string comes from the page, and JSONException is thrown on malformed
     * input.
     */
    void onCountEvent(String jsonObj) throws JSONException;

    //特殊页加载完成回调
    void colorGradLight();
    /**
     * Takes no arguments and throws no JSONException, unlike most bridge methods.
     */
    void colorGradDepth();
}
