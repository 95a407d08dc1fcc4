package cn.ellator.film.xflh;

/**
 * 全局常量
 */
public class Constants {

    /**
     * 调试开关：打开时输出日志、显示页面加载耗时、网络请求走系统代理、允许调试WebView。
     * 发布版为false。
     */
    public static boolean DEBUG = false;

    /**
     * Bugly 应用ID
     */
    public static final String BUGLY_ID = "YOUR_BUGLY_APP_ID";

    /**
     * 微信开放平台应用ID（微信支付）
     */
    public static final String APP_ID = "YOUR_WX_APP_ID";

    /**
     * 默认城市（南京市）的地区编码，GB/T 2260
     */
    public static final String defaultAreaNo = "320100";

    /**
     * 页面返回码：返回后刷新上一个页面。
     * The three result codes below differ from RESULT_CANCELED (0), RESULT_OK (-1) and from each
     * other, because the page containers test them in one if/else chain.
     */
    public static final int REFRESH_LAST_PAGE = 1001;

    /**
     * 页面返回码：网页支付（银行）页面关闭
     */
    public static final int WebPayResultCode = 1002;

    /**
     * 页面返回码：扫码结果，结果在extra "code"中
     */
    public static final int SCAN_RESULT_CODE = 1003;

    /**
     * 影院排期（场次）页面的pagePath。取消订单后按此重新打开排期页。
     */
    public static final String[] schedulingPagePaths = new String[]{
            "film/movie"
    };
}
