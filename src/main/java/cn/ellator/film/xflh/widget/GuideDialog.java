/*
 * Shows a full-width guide overlay that steps through tutorial images. Each press of the next
 * button advances a counter and swaps the picture, and the close button dismisses at once.
 * BaseDialog's hooks supply the layout and views, and initListener wires both buttons to this
 * class's onClick. The counter lives on the instance, so the sequence continues where it left off
 * if the same dialog is shown again.
 */
package cn.ellator.film.xflh.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.MobileUtil;

/**
 * 描      述： 引导页弹出框
 */
public class GuideDialog extends BaseDialog implements View.OnClickListener{

    private ImageButton mIbGuideClose;
    private RelativeLayout mRlGuideDialog;
    private ImageView mIvGuideDialog;
    private int count;
    private ImageButton mIbGuideNext;

    public GuideDialog(Context context) {
        super(context);
        // The back key can cancel this dialog.
        super.setCancelable(true);
    }

    /**
     * 设置对话框窗口尺寸
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置窗口大小
        Window dialogWindow = getWindow();

        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Width is set to the screen width reported by MobileUtil.
        p.width = MobileUtil.getScreenWidth();
        // The window fills the screen height.
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(p); // 设置生效

        // Expected height derived from the width by a fixed ratio; it is written to the log
        // together with the screen and dialog sizes.
        double height = p.width / 0.5810955961331902;

        LogUtil.i("-->", "屏幕宽="+MobileUtil.getScreenWidth());
        LogUtil.i("-->", "屏幕高="+MobileUtil.getScreenHeight());
        LogUtil.i("-->", "dialog宽="+ p.width);
        LogUtil.i("-->", "dialog高="+ height);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_guide_close:
                dismiss();
                break;
            case R.id.ib_guide_next:
                // count starts at 0, so presses one to four show the four images in order, and the
                // fifth press or any later one dismisses the dialog.
                count++;
                switch (count){
                    case 1:
                        mIvGuideDialog.setImageResource(R.drawable.bg_guid_find1);
                        break;
                    case 2:
                        mIvGuideDialog.setImageResource(R.drawable.bg_guid_find2);
                        break;
                    case 3:
                        mIvGuideDialog.setImageResource(R.drawable.bg_guid_mall);
                        break;
                    case 4:
                        mIvGuideDialog.setImageResource(R.drawable.bg_guid_my);
                        break;
                    default:
                        dismiss();
                        break;
                }
                break;
        }
    }

    @Override
    protected void initView() {
        mRlGuideDialog = (RelativeLayout) findView(R.id.rl_guide_dialog);
        mIvGuideDialog = (ImageView) findView(R.id.iv_guide_dialog);
        mIbGuideClose = (ImageButton) findView(R.id.ib_guide_close);
        mIbGuideNext = (ImageButton) findView(R.id.ib_guide_next);
    }

    @Override
    protected void initListener() {
        mIbGuideClose.setOnClickListener(this);
        mIbGuideNext.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_guide_layout;
    }
}
