package cn.ellator.film.xflh.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * 描      述： 对话框基类
 * <p>
 * The content view is set and initView/initListener run in the constructor, not in onCreate:
 * subclasses may override onCreate without calling super (GuideDialog does), and their views must
 * still be ready. Subclass fields must therefore have no initialisers, or those would overwrite
 * what initView assigned.
 */
public abstract class BaseDialog extends Dialog {

    /**
     * No title bar and a transparent window background, so the layout draws the whole dialog.
     */
    public BaseDialog(Context context) {
        super(context);
        init();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The window look comes from the given theme (e.g. R.style.ProgressDialog).
     */
    public BaseDialog(Context context, int themeResID) {
        super(context, themeResID);
        init();
    }

    private void init() {
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        initView();
        initListener();
    }

    /**
     * Looks the views of getLayoutId() up; runs once, from the constructor.
     */
    protected abstract void initView();

    /**
     * Sets the listeners; runs once, right after initView.
     */
    protected abstract void initListener();

    protected abstract int getLayoutId();

    protected View findView(int id) {
        return findViewById(id);
    }
}
