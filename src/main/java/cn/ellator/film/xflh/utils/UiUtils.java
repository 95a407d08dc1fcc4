/*
 * Static helpers for UI work: they resolve the application context and resources, wire click
 * listeners through a view tree, show centred toasts, dump a cursor to the log, format durations
 * and scale a drawable to a target size. A 500 ms click guard keeps its last accepted time in a
 * shared static field.
 */
package cn.ellator.film.xflh.utils;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.ellator.film.xflh.XfkApplicationLike;

import java.util.Calendar;

/**
 * 工具类
 */
public class UiUtils {
  private static final String TAG = "UiUtils";
  public static long lastClickTime;

  /**
   * 获取上下文
   */
  public static Context getContext() {
    return XfkApplicationLike.getContext();
  }

  /**
   * 获取Resources对象
   */
  public static Resources getResources() {
    return UiUtils.getContext().getResources();
  }

  /**
   * 给所有的Button设置点击事件
   */
  public static void findButtonSetOnClickListener(View rootView, View.OnClickListener listener) {
    if (rootView instanceof ViewGroup) {
      ViewGroup vg = (ViewGroup) rootView;
      // Recurses into nested ViewGroups but checks only children, so the root view itself never
      // gets the listener even if it is a Button.
      for (int i = 0; i < vg.getChildCount(); i++) {
        View v = vg.getChildAt(i);
        if (v instanceof Button || v instanceof ImageButton) {
          v.setOnClickListener(listener);
        } else if (v instanceof ViewGroup) {
          findButtonSetOnClickListener(v, listener);
        }
      }
    }
  }

  /**
   * 弹出Toast
   */
  public static void showToast(final Context context, String msg) {
    Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  /**
   * 打印数据库中的数据
   */
  public static void printCursor(Cursor cursor){
    if(cursor == null) {
      return ;
    }

    LogUtil.i("cursor", "共有" + cursor.getCount() + "条记录");
    // Reads from the cursor's current position, so rows before it are skipped; a fresh cursor
    // starts before the first row and prints every row.
    while (cursor.moveToNext()) {
      for (int i = 0; i < cursor.getColumnCount(); i++) {
        LogUtil.i(TAG, cursor.getColumnName(i) + " = " + cursor.getString(i));
      }
    }

  }

  /**
   * 毫秒转分钟 秒
   * @param mills 毫秒数
   * @return 00:00
   */
  public static CharSequence formatMills(long mills){
    Calendar calendar = Calendar.getInstance();
    calendar.clear();
    calendar.add(Calendar.MILLISECOND,(int) mills);

    // The calendar holds mills added to a cleared epoch time, so 125000 has no whole hour and
    // gives "02:05", while 3725000 has one hour and gives "01:02:05".
    long hours = mills/(1000*60*60);
    String format = "mm:ss";
    if(hours > 0){
      format = "kk:mm:ss";
    }
    return DateFormat.format(format,calendar.getTime());

  }

  /**
   * 适配背景图片
   */
  public static Bitmap getSuitableBg(Context context,int width,int height,int drawableBg){
    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),drawableBg);
    // 获得图片的宽高
    int srcWidth = bitmap.getWidth();
    int srcHeight = bitmap.getHeight();
    // 计算缩放比例
    float scaleWidth = ((float) width) / srcWidth;
    float scaleHeight = ((float) height) / srcHeight;
    // 取得想要缩放的matrix参数
    Matrix matrix = new Matrix();
    matrix.postScale(scaleWidth, scaleHeight);
    // 得到新的图片
    bitmap = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
    return bitmap;
  }

  /**
   * 500毫秒内不可以重复点击
   */
  public static boolean isFastDoubleClick() {
    long time = System.currentTimeMillis();
    long timeD = time - lastClickTime;
    // lastClickTime moves only on an accepted click, so after an accept at 1000 ms a call at 1300
    // returns true and one at 1600 is accepted.
    if (timeD < 500) {
      return true;
    }
    lastClickTime = time;
    return false;
  }
}
