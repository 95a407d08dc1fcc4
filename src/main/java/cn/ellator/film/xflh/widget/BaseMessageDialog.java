/*
 * Builds a modal message dialog frame. The constructor inflates a fixed layout with a title bar, a
 * content area and a bottom row of two buttons. A subclass supplies the body through
 * createContentView, which onCreate places into that content area. Callers set the title, button
 * text, visibility, enablement and click listeners through the setters. A button click runs that
 * button's listener first, then dismisses the dialog unless auto-dismiss was turned off for that
 * button.
 */
package cn.ellator.film.xflh.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ellator.film.xflh.R;

/**
 * 描      述： 消息对话框基类
 */

public abstract class BaseMessageDialog extends Dialog implements View.OnClickListener {

  private LinearLayout titleLayout;
  private LinearLayout bottomLayout;
  private TextView tvTitle;
  private FrameLayout mContent;
  private TextView btn1, btn2;
  private ImageView mVerticalLine;

  private View.OnClickListener mBtn1ClickListener;
  private View.OnClickListener mBtn2ClickListener;

  /**
   * Per-button flags read in onClick; both default to true, so either button closes the dialog
   * after its listener runs.
   */
  private boolean isAutoDismiss1 = true;
  private boolean isAutoDismiss2 = true;

  public BaseMessageDialog(Context context) {
    super(context);
    init();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs after the constructor, so subclass fields are initialised by now; the body goes through
    // the overridden setContentView and lands inside the content frame instead of replacing the
    // base layout.
    setContentView(createContentView());
  }

  private void init() {
    // The theme is set before the base layout is inflated below, so the inflated views use it.
    getContext().setTheme(android.R.style.Theme_InputMethod);
    // Calls the Dialog version, because the overridden setContentView adds into mContent, which is
    // still null at this point.
    super.setContentView(R.layout.ellator_movie_xfk_base_dialog);
    titleLayout = (LinearLayout) findViewById(R.id.title_layout);
    bottomLayout = (LinearLayout) findViewById(R.id.buttom_layout);
    tvTitle = (TextView) findViewById(R.id.title);
    mContent = (FrameLayout) findViewById(R.id.content);
    btn1 = (TextView) findViewById(R.id.cancel);
    btn2 = (TextView) findViewById(R.id.ok);
    mVerticalLine = (ImageView) findViewById(R.id.vertical_divide_line);

    btn1.setOnClickListener(this);
    btn2.setOnClickListener(this);

    Window w = getWindow();
    WindowManager.LayoutParams lp = w.getAttributes();
    // Plain assignment replaces any flags the window already had with dim-behind alone, rather
    // than adding to them.
    lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    lp.dimAmount = 0.4f;
    lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    w.setAttributes(lp);
    // The key listener swallows back presses and setCancelable(false) blocks cancelling, so
    // closing is left to dismiss calls such as the button handlers.
    setOnKeyListener(keyListener);
    setCancelable(false);
  }

  public void setTitle(String title) {
    tvTitle.setText(title);
  }

  @Override public void setTitle(int titleId) {
    setTitle(getContext().getResources().getString(titleId));
  }

  public void showTitle() {
    if (titleLayout != null) {
      titleLayout.setVisibility(View.VISIBLE);
    }
  }

  public void hideTitle() {
    if (titleLayout != null) {
      titleLayout.setVisibility(View.GONE);
    }
  }

  public void showBottomLayout() {
    if (bottomLayout != null) {
      bottomLayout.setVisibility(View.VISIBLE);
    }
  }

  public void hideBottomLayout() {
    if (bottomLayout != null) {
      bottomLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Each call adds another match-parent child to the content frame; earlier children are not
   * removed.
   */
  @Override public void setContentView(View view) {
    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    mContent.addView(view);
  }

  /**
   * Called from onCreate; the returned view must have no parent, since it is added to mContent.
   */
  public abstract View createContentView();

  public void setBtn1Text(String text) {
    btn1.setText(text);
  }

  public void setBtn2Text(String text) {
    btn2.setText(text);
  }

  public void setBtn1Text(int id) {
    btn1.setText(id);
  }

  public void setBtn2Text(int id) {
    btn2.setText(id);
  }

  public void setAutoDismiss1(boolean b) {
    isAutoDismiss1 = b;
  }

  public void setAutoDismiss2(boolean b) {
    isAutoDismiss2 = b;
  }

  /**
   * Hiding either button also hides the divider; showing a button again leaves the divider as it
   * is.
   */
  public void setBtn1Visible(boolean b) {
    if (b) {
      btn1.setVisibility(View.VISIBLE);
    } else {
      btn1.setVisibility(View.GONE);
      mVerticalLine.setVisibility(View.GONE);
    }
  }

  public void setBtn2Visible(boolean b) {
    if (b) {
      btn2.setVisibility(View.VISIBLE);
    } else {
      btn2.setVisibility(View.GONE);
      mVerticalLine.setVisibility(View.GONE);
    }
  }

  public void setBtn1Enable(boolean b) {
    btn1.setEnabled(b);
  }

  public void setBtn2Enable(boolean b) {
    btn2.setEnabled(b);
  }

  public void setBtn1ClickListener(View.OnClickListener listener) {
    mBtn1ClickListener = listener;
  }

  public void setBtn2ClickListener(View.OnClickListener listener) {
    mBtn2ClickListener = listener;
  }

  /**
   * The listener runs before the auto-dismiss check, and turning auto-dismiss off keeps the dialog
   * open after the listener returns.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.cancel:
        if (mBtn1ClickListener != null) {
          mBtn1ClickListener.onClick(v);
        }
        if (isAutoDismiss1) {
          dismiss();
        }
        break;
      case R.id.ok:
        if (mBtn2ClickListener != null) {
          mBtn2ClickListener.onClick(v);
        }
        if (isAutoDismiss2) {
          dismiss();
        }
        break;

      default:
        break;
    }
  }

  DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      // Only the first back-key event is consumed; repeats and other keys return false and go to
      // default handling.
      if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        return true;
      }
      return false;
    }
  };
}
