/*
 * Crash handler that shows a toast and writes the stack trace to a log file named from the hour
 * the class was loaded. It then schedules MainActivity to relaunch one second later through
 * AlarmManager and asks the application to finish its activities. The system handler captured at
 * construction is used only when handleException returns false, which happens only for a null
 * throwable.
 */
package cn.ellator.film.xflh.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import cn.ellator.film.xflh.XfkApplicationLike;
import cn.ellator.film.xflh.activity.MainActivity;

/**
 * 捕获异常的工具类
 */
public class UnCEHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    public static final String TAG = "CatchExcep";
    XfkApplicationLike app = null;

    /**输出文件名*/
    private static final String LOG_NAME = FormatUtil.getCurrentTime("yyyyMMddHH")+"log.txt";

    public UnCEHandler(XfkApplicationLike app) {
        this.app = app;
        // Captures whatever handler is the default at construction, so this object must be created
        // before it is installed as the default.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        if (!handleException(e) && mDefaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理apk
            mDefaultHandler.uncaughtException(t, e);
            FileUtil.writeStackTraceLog(LOG_NAME,e);
            return;
        }
        // The two-second pause lets the toast thread show its message before the restart is
        // scheduled and the activities are finished.
        try {

            // Sleep一会后结束程序
            Thread.sleep(2000);
        } catch (InterruptedException ex) {
            LogUtil.i(TAG, "error : " + ex);
        }

      FileUtil.writeStackTraceLog(LOG_NAME,e);

      Intent intent = new Intent(app.getApplication(), MainActivity.class);
      PendingIntent restartIntent = PendingIntent.getActivity(app.getApplication(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
      AlarmManager mManager = (AlarmManager) app.getApplication().getSystemService(Context.ALARM_SERVICE);

      //  1秒钟后，重启应用
      mManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);

      app.finishActivity();

  }

/**
 * 显示异常提示
 *
 * @param e
 * @return true:如果处理了该异常信息;否则返回false.
 */
private boolean handleException(Throwable e) {
	if (e == null) {
		return false;
	}
		
      // 使用Toast来显示异常信息
      new Thread() {
          @Override
          public void run() {
              // A toast needs a thread with a Looper, so this worker prepares one and loops to
              // keep the toast shown.
              Looper.prepare();
              Toast.makeText(app.getApplication(), "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_SHORT).show();
              Looper.loop();
          }
      }.start();
  return true;
}

}
