/*
 * Shows a non-cancellable loading dialog built on BaseDialog's initView, initListener and
 * getLayoutId hooks, with one text line whose message callers can replace.
 */
package cn.ellator.film.xflh.widget;

import android.content.Context;
import android.widget.TextView;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.utils.TextUtil;

public class CustomProgressDialog extends BaseDialog {
    private TextView tv_load;

    public CustomProgressDialog(Context context) {
        super(context);
    }

    public CustomProgressDialog(Context context, int themeResID) {
        super(context, themeResID);
    }


    @Override
    protected void initView() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        tv_load = (TextView) findView(R.id.tv_load);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_progressbar;
    }

    public void setMessage(String text){
        // Empty text keeps the label already shown, and calls made before initView has found
        // tv_load are ignored.
        if(!TextUtil.isStrEmpty(text) && tv_load != null){
            tv_load.setText(text);
        }
    }
}
