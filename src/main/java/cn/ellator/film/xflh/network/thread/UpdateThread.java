/*
 * Network thread that checks for an app update with the current version code and passes the parsed
 * CheckUpdateData, or null, to the listener on the main thread.
 */
package cn.ellator.film.xflh.network.thread;

import cn.ellator.film.xflh.bean.data.CheckUpdateData;
import cn.ellator.film.xflh.network.NetWorkImplement;

/**
 * 检查版本更新（checkUpdate），结果为CheckUpdateData
 */
public class UpdateThread extends NetResultThread<CheckUpdateData> {

    private final String verCode;

    /**
     * @param verCode 当前版本号
     */
    public UpdateThread(String verCode, ThreadFinishListener listener) {
        super("UpdateThread", CheckUpdateData.class, listener);
        this.verCode = verCode;
    }

    @Override
    String request() throws Exception {
        return new NetWorkImplement().checkUpdate(verCode);
    }
}
