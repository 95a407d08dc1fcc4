/*
 * Base class for the app's screens. onCreate runs a fixed sequence of subclass hooks around
 * setContentView and records the app version name. Subclasses supply the layout, view, listener
 * and data setup, and each one must define its own back-button handling. The lifecycle overrides
 * report resume and pause to the push service, and on destroy they dismiss the loading dialog and
 * cancel pending network requests. showLoading, closeLoading and onDestroy all work on the one
 * shared progressDialog.
 */
package cn.ellator.film.xflh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;
import cn.ellator.film.xflh.Interface.UiOperation;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.XfkApplicationLike;
import cn.ellator.film.xflh.network.HttpManager;
import cn.ellator.film.xflh.utils.StatusBarUtil;
import cn.ellator.film.xflh.utils.VersionUtil;
import cn.ellator.film.xflh.widget.CustomProgressDialog;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public abstract class BaseActivity extends SwipeBackActivity implements UiOperation {

    public static final String TAG = "BaseActivity";
    protected String versionName;
    /** The version name that the web screens append to their user agent ("AppVersion/..."). */
    protected String appVersion;
    protected View contentView;

    protected CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order is fixed: parameters first, then the pre-layout hook, then setContentView,
        // then the version name, then initView, initListener and initData. View lookups in
        // initView only work because setContentView has already run, and initData can rely on the
        // views and listeners being in place.
        initParams();

        // 在ContentView被加载之前执行
        beforeContentView();

        //设置布局内容
        setContentView(getLayoutResID());

        // 获取APP版本名
        versionName = VersionUtil.getVersionName(XfkApplicationLike.getContext());
        // Both fields hold the same version name; subclasses may read either one.
        appVersion = versionName;
        //初始化view
        initView();
        //设置监听
        initListener();
        //初始化数据
        initData();
    }

    /**
     * 该方法在ContentView被加载之前执行
     */
    protected void beforeContentView() {
    }

    /**
     * Runs first in onCreate, before the layout is set, so a subclass can read its start parameters.
     */
    protected void initParams() {
    }

    /**
     * Makes the window full screen (no status bar). It only changes window flags, so it may be
     * called after setContentView.
     */
    protected void initWindowFeature() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Generic lookup that saves the caller a cast. The unchecked cast only fails at the assignment
     * site, with a ClassCastException, if the view is not of the expected type.
     */
    @SuppressWarnings("unchecked")
    public <T> T findView(int id) {
        return (T) findViewById(id);
    }

    /**
     * 物理按钮返回
     */
    @Override
    public abstract void onBackPressed();

    public void closeProgressBar() {
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push library is told about each resume and pause, so every subclass gets this
        // without adding its own calls.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy, while the window still exists.
        closeLoading();
        super.onDestroy();
        // Cancels requests registered under this screen's simple class name, for example
        // "CinemaBdMapActivity" for the map screen.
        HttpManager.getInstance().cancel(this.getClass().getSimpleName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置状态栏占位
     *
     * @param statusBarView
     */
    protected void applyStatusBarHeight(View statusBarView) {
        if (statusBarView == null) {
            return;
        }

        statusBarView.setVisibility(View.VISIBLE);

        // The cast needs the view's parent to be a LinearLayout; any other parent throws
        // ClassCastException. The params object is changed in place.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();

        params.height = StatusBarUtil.getStatusBarHeight(this);
    }

    public void showLoading() {
        // Showing a dialog on a finishing or destroyed activity fails, so the call does nothing in
        // that case.
        if (isDestroyed() || isFinishing()) {
            return;
        }

        // A second call while the dialog is already up is ignored, so at most one dialog is shown
        // through this field.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        // A new dialog is built on every show, replacing the reference to any earlier,
        // already-dismissed one.
        progressDialog = new CustomProgressDialog(this, R.style.ProgressDialog);
        progressDialog.show();
    }

    /**
     * 关闭进度条
     */
    public void closeLoading() {
        // Any exception from dismiss is caught and printed, so a failure here never reaches
        // onDestroy or the caller.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
