/*
 * Background task that clears stored data: an argument of 0 cleans application data with an empty
 * second argument, any other value cleans Xwalk data, and both paths log their mode and then a
 * completion message.
 */
package cn.ellator.film.xflh.bean.data;

import android.os.AsyncTask;

import cn.ellator.film.xflh.XfkApplicationLike;
import cn.ellator.film.xflh.utils.DataCleanManager;
import cn.ellator.film.xflh.utils.LogUtil;

/**
 * 清除缓存
 *
 */
public class ClearCacheTask extends AsyncTask<Integer, Void, Void> {

    @Override
    protected Void doInBackground(Integer... params) {
        // params[0] must be present and non-null, since execute() with no argument fails on the
        // index and a null Integer fails on unboxing.
        if (params[0] == 0) {
            DataCleanManager.cleanApplicationData(XfkApplicationLike.getContext(), "");
            LogUtil.i("ClearCacheTask", "clear 0 mode");
        } else {
            DataCleanManager.cleanXwalkData(XfkApplicationLike.getContext());
            LogUtil.i("ClearCacheTask", "clear 1 mode");
        }
        LogUtil.i("ClearCacheTask", "清空完成");
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
