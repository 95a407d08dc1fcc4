/*
 * Base class for fragments: it inflates the layout from getLayoutResID, then calls initView,
 * initData and initListener in that order. It keeps the hosting BaseActivity from attach until
 * detach. Subclasses share helpers that show the activity's loading dialog, a GIF progress overlay
 * in loadingLayout, and a load-failure panel with an optional reload button. A Handler sends three
 * message codes to loadUrl, closeProgressBar or changeRadioButton. When the view is destroyed,
 * pending messages are dropped and HTTP requests tagged with the subclass's simple name are
 * cancelled.
 */
package cn.ellator.film.xflh.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.ellator.film.xflh.Interface.UiOperation;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.XfkApplicationLike;
import cn.ellator.film.xflh.activity.BaseActivity;
import cn.ellator.film.xflh.bean.crosswalkWebAppBridge;
import cn.ellator.film.xflh.network.HttpManager;
import cn.ellator.film.xflh.utils.AnimationUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.StatusBarUtil;
import cn.ellator.film.xflh.utils.VersionUtil;
import cn.ellator.film.xflh.widget.MyGifView;
import cn.ellator.film.xflh.widget.XWalkViewSwipeRefreshLayout;

import com.handmark.pulltorefresh.library.PullToRefreshX5WebView;
import com.handmark.pulltorefresh.library.X5WebView;

public abstract class BaseFragment extends Fragment implements UiOperation {

    public long startTime;
    public long finishEndTime;
    public long endTime;
    public long finishLoadTime;
    public long loadTime;
    public long durationCloseLoad;
    public long durationResponse;
    public long startResponseTime;
    public boolean isStartResponseTime;
    public long loadUsedMemory;

    protected static final String logTag = "BaseFragment";
    //消息事件相关
    public static final int OPENCURPAGE = 0x01; //服务消息为加载网址
    public static final int CLOSELOADING = 0x02; //服务消息为关掉进度条
    public static final int CHANGERADIOBUTTON = 0x03; //消息为切换选中按钮
    protected String versionName;

    protected View rootView;
    protected LinearLayout contentLayout;
    protected LinearLayout loadFailLayout;
    protected LinearLayout emptyLayout;
    protected BaseActivity activity;
    protected Button reloadButton;
    //缺省页相关控件
    protected ImageView imageView;
    protected TextView loadFailText;
    protected String pageTitle;
    protected String pageUrl;
    //网页内容区
    protected X5WebView webView;
    protected PullToRefreshX5WebView pullRefreshWebView;
    //标题栏相关
    protected View statusBarView;
    protected ImageView iconImageView;
    //H5界面交互
    protected crosswalkWebAppBridge webAppBridge;
    //进度条相关
    protected RelativeLayout loadingLayout;
    protected RelativeLayout loadingOverlay;
    protected MyGifView progressGifView;
    //下拉刷新控件
    protected XWalkViewSwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        LogUtil.i(getTag(), activity.getClass().getSimpleName());

        // The cast means the host must be a BaseActivity; any other activity throws
        // ClassCastException here.
        this.activity = (BaseActivity) activity;

        // Read once per attach, so subclasses can use versionName from initView onward.
        versionName = VersionUtil.getVersionName(XfkApplicationLike.getContext());

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.i(logTag, "onCreateView");
        // Inflate first, because initView, initData and initListener may look up views under
        // rootView through findView.
        rootView = inflater.inflate(getLayoutResID(), container, false);
        initView();

        initData();

        initListener();

        return rootView;

    }

    /**
     * The cast means statusBarView must sit in a LinearLayout. Its height becomes whatever
     * StatusBarUtil reports for the current activity.
     */
    protected void adjustHeightToStatusBar(View statusBarView) {
        if (statusBarView == null) {
            return;
        }
        statusBarView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView
                .getLayoutParams();
        layoutParams.height = StatusBarUtil.getStatusBarHeight(getActivity());
    }

    //显示加载弹出框
    protected final void showLoading() {
        // activity is nulled in onDetach and isAdded turns false after removal, so late calls,
        // such as those from network callbacks, do nothing.
        if (activity != null && isAdded()) {
            activity.showLoading();
        }
    }

    protected void closeLoading() {
        if (activity != null && isAdded()) {
            activity.closeLoading();
        }

    }

    //显示进度条弹出框
    protected final void showProgressBar(boolean show) {
        if (loadingLayout == null) {
            return;
        }

        if (show) {

            // progressGifView is assigned here. alphaGoneR later hides and pauses this same view.
            progressGifView = (MyGifView) loadingLayout.findViewById(R.id.progressbar);

            loadingLayout.setVisibility(View.VISIBLE);
            progressGifView.setVisibility(View.VISIBLE);
            // Setting the movie resource and unpausing on every show restarts the GIF animation
            // each time the overlay appears.
            progressGifView.setMovieResource(R.drawable.bg_progress_bar);
            progressGifView.setPaused(false);
        } else {
            closeProgressBar();

        }
    }

    protected void closeProgressBar() {
        if (loadingLayout == null) {
            return;
        }
        alphaGoneR(this.loadingLayout);

    }

    //执行隐藏动画
    public void alphaGoneR(RelativeLayout view) {
        // It only animates while the view is still visible, so a second close, for example a
        // CLOSELOADING message after closeProgressBar, does not replay the fade.
        if (view.getVisibility() != View.GONE) {
            view.startAnimation(AnimationUtil.alphaGone());
            view.setVisibility(View.GONE);
            progressGifView.setVisibility(View.GONE);
            progressGifView.setPaused(true);
        }
    }

    /**
     * The layout passed in is stored in loadFailLayout so hideLoadFail hides the same panel. That
     * layout must contain tv_load_fail and reload_btn.
     */
    protected void showLoadFail(LinearLayout layout, String loadFailString, boolean showReloadBtn) {
        if (layout == null) {
            return;
        }
        if (activity != null && isAdded()) {
            loadFailLayout = layout;
            loadFailLayout.setVisibility(View.VISIBLE);
            loadFailText = (TextView) layout.findViewById(R.id.tv_load_fail);
            reloadButton = (Button) layout.findViewById(R.id.reload_btn);
            loadFailText.setText(loadFailString);
            if (showReloadBtn) {
                reloadButton.setVisibility(View.VISIBLE);
            } else {
                reloadButton.setVisibility(View.GONE);
            }
        }
    }

    protected void hideLoadFail() {
        if (loadFailLayout == null) {
            return;
        }
        if (activity != null && isAdded()) {
            loadFailLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Zero resources turn off the transition animation for every activity launched from a
        // fragment.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

        super.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
        // This call comes after the first one, so it takes effect and the new activity opens
        // without animation.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.i(logTag, "onDetach");
        activity = null;
    }

    /**
     * The generic cast is unchecked, so the caller's target type decides the type. A wrong type
     * fails with ClassCastException where the result is assigned. Use it only after onCreateView
     * has set rootView.
     */
    public <T> T findView(int resId) {
        return (T) rootView.findViewById(resId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Removing the queued messages stops loadUrl or closeProgressBar from running against a
        // view that no longer exists.
        messageHandler.removeCallbacksAndMessages(null);
        // Only requests tagged with this fragment's simple class name are cancelled, so subclasses
        // must tag their HttpManager requests that way.
        HttpManager.getInstance().cancel(this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Callers get false and goBack does nothing unless a subclass with navigation history
     * overrides both.
     */
    public boolean canGoBack() {
        return false;
    }

    public void goBack() {
    }

    /**
     * OPENCURPAGE messages call this with the message's string as the URL.
     */
    public abstract void loadUrl(String url);

    public void refreshNotify() {
    };


    /* 处理消息
    *   1.加载页面
    *   2.关闭进度条
    *   3.切换选中按钮
     */

    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a String or null for every code, because any other type throws
            // ClassCastException before the switch runs.
            String content = (String) msg.obj; //内容
            switch (msg.what) {
                case OPENCURPAGE:
                    LogUtil.i(logTag, "mMsg:" + content);
                    loadUrl(content);
                    break;
                case CLOSELOADING:
                    LogUtil.i(logTag, "closeLoading。。。");
                    closeProgressBar();
                    break;
                case CHANGERADIOBUTTON:
                    LogUtil.i(logTag, "changeRadioButton。。。");
                    changeRadioButton(content);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * An empty hook that CHANGERADIOBUTTON messages call. Subclasses override it to react to the
     * string passed in.
     */
    protected void changeRadioButton(String mMsg) {

    }

    /**
     * An empty hook. Subclasses override it to act on the given names.
     */
    protected void openPage(String... webAppNames) {
    }

}
