/*
 * Logs each page-load progress update under the concrete subclass's class name, then leaves
 * progress handling to the default WebChromeClient behaviour.
 */
package cn.ellator.film.xflh.bean;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.ellator.film.xflh.utils.LogUtil;

/**
 * WebView与Js交互的一个类
 */

public abstract class BaseChromeClient extends WebChromeClient {

    protected String TAG = getClass().getName();
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    	LogUtil.i(TAG, "onProgressChanged..." + newProgress);
        super.onProgressChanged(view, newProgress);
    }
}
