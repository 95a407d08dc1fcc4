/*
 * Network thread that syncs the launch ads since syncTime: the blocking request runs here, and the
 * parsed AdvertMsg, or null, reaches the listener on the main thread.
 */
package cn.ellator.film.xflh.network.thread;

import cn.ellator.film.xflh.bean.data.AdvertMsg;
import cn.ellator.film.xflh.network.NetWorkImplement;

/**
 * 同步启动广告（syncAds），结果为AdvertMsg
 */
public class SyncAdsThread extends NetResultThread<AdvertMsg> {

    private final String syncTime;
    private final int imageSizeType;

    /**
     * @param syncTime      同步时间
     * @param imageSizeType 屏幕类型（MobileUtil.getScreenType），决定图片尺寸
     */
    public SyncAdsThread(String syncTime, int imageSizeType, ThreadFinishListener listener) {
        super("SyncAdsThread", AdvertMsg.class, listener);
        this.syncTime = syncTime;
        this.imageSizeType = imageSizeType;
    }

    @Override
    String request() throws Exception {
        // imageSizeType is sent with the request and selects the image size.
        return new NetWorkImplement().getAdsInfos(syncTime, imageSizeType);
    }
}
