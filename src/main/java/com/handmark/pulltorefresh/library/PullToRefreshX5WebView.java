/*
 * Wraps an X5WebView in the pull-to-refresh base with a vertical direction. Each constructor
 * installs a refresh listener that calls xfkReload, plus a WebViewClient whose onPageFinished ends
 * the refresh, so a pull reloads the page and the refresh ends once loading completes. Pull start
 * depends only on the isWipeUp flag, and pull end depends on whether the page can scroll further
 * down. The web view's state is saved and restored together with the base's.
 */
package com.handmark.pulltorefresh.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class PullToRefreshX5WebView extends PullToRefreshBase<X5WebView> {

    /**
     * Static and shared by every instance. It works for all of them because it reaches the web
     * view through the refreshView argument, not through an enclosing instance.
     */
    private static final OnRefreshListener<X5WebView> defaultOnRefreshListener = new OnRefreshListener<X5WebView>() {

        @Override
        public void onRefresh(PullToRefreshBase<X5WebView> refreshView) {
            refreshView.getRefreshableView().xfkReload();
        }
    };
    private boolean isWipeUp = false;
    Handler handler = new Handler();
    Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            onRefreshComplete();
        }
    };
    /**
     * One per instance, since it calls this instance's onRefreshComplete. It fires after any page
     * load, including loads that no pull started.
     */
    private final WebViewClient defaultWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            onRefreshComplete();
        }
    };

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createWebView(context, attrs);
    }

    public PullToRefreshX5WebView(Context context) {
        super(context);
        setOnRefreshListener(defaultOnRefreshListener);
        // mRefreshableView is dereferenced right after super, so the base constructor must already
        // have created it through createRefreshableView.
        mRefreshableView.setXfkWebViewClient(defaultWebViewClient);
    }

    public PullToRefreshX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(defaultOnRefreshListener);
        mRefreshableView.setXfkWebViewClient(defaultWebViewClient);
    }

    public PullToRefreshX5WebView(Context context, Mode mode) {
        super(context, mode);
        setOnRefreshListener(defaultOnRefreshListener);
        mRefreshableView.setXfkWebViewClient(defaultWebViewClient);
    }

    public PullToRefreshX5WebView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        setOnRefreshListener(defaultOnRefreshListener);
        mRefreshableView.setXfkWebViewClient(defaultWebViewClient);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    protected X5WebView createWebView(Context context, AttributeSet attrs) {
        X5WebView webView = new X5WebView(context, attrs);
        webView.setId(R.id.x5webview);
        return webView;
    }

    /**
     * true  可以刷新
     * false 不能刷新
     */
    @Override
    protected boolean isReadyForPullStart() {
        // Ignores the scroll position, so with isWipeUp false a start pull counts as ready
        // wherever the page is scrolled.
        return !isWipeUp;
    }

    /**
     * true 是上拉刷新
     * false 是下拉刷新
     *
     */
    public void setWipeUp(boolean isWipeUp) {
        this.isWipeUp = isWipeUp;
    }

    /**
     * A positive direction checks downward: true once no more content lies below.
     */
    @TargetApi(14)
    @Override
    protected boolean isReadyForPullEnd() {
        return !mRefreshableView.canScrollVertically(1);
    }

    @Override
    protected void onPtrRestoreInstanceState(Bundle savedInstanceState) {
        super.onPtrRestoreInstanceState(savedInstanceState);
        // Runs after super in both restore and save, so the web view's entries share one bundle
        // with the base's.
        mRefreshableView.restoreState(savedInstanceState);
    }

    @Override
    protected void onPtrSaveInstanceState(Bundle saveState) {
        super.onPtrSaveInstanceState(saveState);
        mRefreshableView.saveState(saveState);
    }
}
