/*
 * Keeps one shared instance that, once locationTimer is called, posts a message every thirty
 * minutes from a background Timer thread to a main-looper Handler, which starts a location request
 * through MapLocationUtils. The first refresh fires after one full interval, not at once.
 * clearData cancels the timer so no further messages are posted.
 */
package cn.ellator.film.xflh.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RelativeLayout;

import cn.ellator.film.xflh.location.MapLocationUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Title: TimerUtil
 * Description:计时器通用类
 *
 */
public class TimerUtil {
  protected static final String TAG = "TimerUtil";
  /** 位置监听时间间隔 */
  protected static final int LOCATION_INTERVAL_MS = 30 * 60 * 1000;

  private static TimerUtil mTimerUtil;
  private Timer timer;
  private TimerTask mTask;
  private Activity myActivity;
  private RelativeLayout progressBarFloating;
  /**
   * 此handler在主线程中触发位置刷新
   */
  @SuppressLint("HandlerLeak")
  private final Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(final Message msg) {
      // Only what 0 triggers a refresh; the task in locationTimer always sends 0, so other message
      // codes are ignored.
      if (msg.what == 0) {
        // 位置刷新
        MapLocationUtils.getLocationApi(null, 0).startLocation();
      }
    }
  };

  public static TimerUtil getInstance() {
    if (mTimerUtil == null) {
      mTimerUtil = new TimerUtil();
    }
    return mTimerUtil;
  }

  private TimerUtil() {

  }

  /**
   * 启动定时刷新位置的计时器
   *
   * @param activity
   * @param progressBarFloating
   */
  public void locationTimer(Activity activity, RelativeLayout progressBarFloating) {
    this.myActivity = activity;
    this.progressBarFloating = progressBarFloating;
    // Each call builds a fresh Timer and replaces the field, so clearData can cancel only the most
    // recently started one.
    timer = new Timer();
    mTask = new TimerTask() {
      @Override
      public void run() {
        // 每隔三十分钟发送消息给handler
        handler.sendEmptyMessage(0);
      }
    };
    timer.schedule(mTask, LOCATION_INTERVAL_MS, LOCATION_INTERVAL_MS);
  }

  /**
   * 结束当前的计时器
   */
  public void clearData() {
    if (timer != null) {
      timer.cancel();
      timer.purge();
      timer = null;
    }
  }

}
