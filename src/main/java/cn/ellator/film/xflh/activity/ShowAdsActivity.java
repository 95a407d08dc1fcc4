/*
 * Shows a full-screen splash ad and closes itself after a short countdown. initData reads a JSON
 * list of ads saved under the "AdsUrls" preference, picks one in rotation with the saved
 * "LoadAdsCount" counter, and hands its image to ImageLoader. The load callbacks either close the
 * screen at once or post message 0 to mHandler, which ticks the countdown once a second. Every
 * exit goes through start(), which hides the countdown and finishes; the callbacks and taps that
 * close early also remove message 0 so no pending tick calls start() again. Tapping the image
 * opens the ad's link in FirstDegWebViewActivity, and tapping the countdown skips the ad.
 */
package cn.ellator.film.xflh.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.XfkApplicationLike;
import cn.ellator.film.xflh.bean.data.AdsImages;
import cn.ellator.film.xflh.imageload.ImageLoader;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.utils.FormatUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.utils.StatusBarUtil;
import cn.ellator.film.xflh.utils.VersionUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.xutils.common.Callback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 开屏广告
 */
public class ShowAdsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ShowAdsActivity";
    private ImageView mAdsPageIv;
    private LinearLayout mAdsCountDownLl;
    private TextView mAdsCountDownTv;
    private AdsImages showImg;
    /**
     * Countdown value shown next. Starting from 3, the ticks show 3, 2, 1 and 0 about one second
     * apart, beginning 100 ms after the load; the fifth tick, near 4.1 s, finds -1 and closes the
     * screen.
     */
    private int mCountDownTime = 3;
    private String showUrl;
    /**
     * Set by onError so that a later onFinished does not start the countdown on a screen that is
     * already finishing.
     */
    private boolean isError = false;

    /**
     * Left empty so Back does nothing; the ad leaves only by countdown, the skip control or a tap
     * on the image.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_show_ads;
    }


    @Override
    public void initView() {
        setSwipeBackEnable(false);
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
        mAdsPageIv = findView(R.id.iv_ads_page);
        mAdsPageIv.setOnClickListener(this);
        mAdsCountDownLl = findView(R.id.ll_ads_count_down);
        mAdsCountDownLl.setOnClickListener(this);
        mAdsCountDownTv = findView(R.id.tv_ads_count_down);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        String adsUrls = ShareUtil.getString(this, "AdsUrls", "");
        LogUtil.i(TAG, "adsUrls：" + adsUrls);

        if (!FormatUtil.isEmpty(adsUrls)) {
            // Rotation counter kept across launches: with 3 ads and a stored count of 7, 7 % 3 = 1
            // picks the second ad and 8 is saved, so the next launch shows the third.
            int loadAdsCount = ShareUtil.getInt(this, "LoadAdsCount", 0);
            Gson gson = new Gson();
            List<AdsImages> adsImagesList = gson.fromJson(adsUrls, new TypeToken<List<AdsImages>>() {
            }.getType());
            for (int i = 0; i < adsImagesList.size(); i++) {
                if (loadAdsCount % adsImagesList.size() == i) {
                    showImg = adsImagesList.get(i);
                    showUrl = showImg.getImage();
                    loadAdsCount++;
                    ShareUtil.putInt(this, "LoadAdsCount", loadAdsCount);
                    break;
                }
            }
        }
        // With no stored ads, an empty list or an ad without an image, there is nothing to show:
        // the screen closes at once.
        if (FormatUtil.isEmpty(showUrl)) {
            start();
            return;
        }

        // Loads the chosen image into the full-screen ImageView, with R.drawable.app_welcome
        // passed to the loader; the countdown starts only from the success or finish callbacks
        // below.
        ImageLoader.doLoadImage(mAdsPageIv, showUrl, R.drawable.app_welcome,
                new Callback.CacheCallback<Drawable>() {
                    @Override
                    public boolean onCache(Drawable result) {
                        // Returning true accepts a cached drawable as the result for this load.
                        return true;
                    }

                    @Override
                    public void onSuccess(Drawable result) {
                        LogUtil.i("doLoadImage", "onSuccess ---> ");
                        // onSuccess and onFinished both post message 0 after a 100 ms delay;
                        // onFinished skips it when it is already pending, so one countdown runs.
                        if (!isError) {
                            mHandler.sendEmptyMessageDelayed(0, 100);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        isError = true;
                        LogUtil.i("doLoadImage", "onError ---> ");
                        start();
                        // Clears any countdown tick already posted, since start() has finished the
                        // screen and a later tick would call it again.
                        mHandler.removeMessages(0);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        LogUtil.i("doLoadImage", "onCancelled ---> ");
                        start();
                        mHandler.removeMessages(0);
                    }

                    @Override
                    public void onFinished() {
                        LogUtil.i("doLoadImage", "onFinished ---> ");
                        if (!isError && !mHandler.hasMessages(0)) {
                            mHandler.sendEmptyMessageDelayed(0, 100);
                        }
                    }
                });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so the ticks can touch the views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick shows the current value, lowers it and posts the next tick one second
            // later; once the value is below zero the screen closes instead.
            if (mCountDownTime >= 0) {
                mAdsCountDownLl.setVisibility(View.VISIBLE);
                mAdsCountDownTv.setText(String.valueOf(mCountDownTime));
                mCountDownTime--;
                mHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                start();
            }
        }
    };

    private void start() {
        LogUtil.i(TAG, "start。。。。");
        mAdsCountDownLl.setVisibility(View.GONE);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_ads_count_down:
                start();
                mHandler.removeMessages(0);
                break;
            case R.id.iv_ads_page:
                Intent intent = new Intent();
                // Ads without a link ignore the tap and keep counting down.
                if (showImg != null && !FormatUtil.isEmpty(showImg.getUrl())) {
                    intent.setClass(this, FirstDegWebViewActivity.class);
                    try {
                        // The ad link is URL-encoded so its own ? and & stay inside the url
                        // parameter instead of splitting the query; if encoding throws, the extra
                        // is left unset and the page still opens.
                        intent.putExtra("url", HttpRequest.IN_OUT_CHANGE + HttpRequest.HOME_URL + "r=act/startad&url=" + URLEncoder.encode(showImg.getUrl(), "UTF-8") + "&version=" + VersionUtil.getVersionName(XfkApplicationLike.getContext()));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("title", "loading...");
                    intent.putExtra("pageSource", TAG);
                    startActivity(intent);
                    mHandler.removeMessages(0);
                    start();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Starting another screen and finishing this one use the same fade pair, so leaving the ad
        // fades rather than slides.
        overridePendingTransition(R.anim.welcome_alpha_anim_in, R.anim.welcome_alpha_anim_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.welcome_alpha_anim_in, R.anim.welcome_alpha_anim_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
