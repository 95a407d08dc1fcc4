/*
 * Fills the base message dialog's content area with a single text view, whose message can be plain
 * text, HTML or a spannable with clickable links.
 */
package cn.ellator.film.xflh.widget;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.utils.TextUtil;

/**
 * 描      述： 消息对话框
 */

public class MessageDialog extends BaseMessageDialog {
    /**
     * Field initialisers run right after the BaseMessageDialog constructor, so the view exists
     * before onCreate asks for it, and setMessage works before show.
     */
    private View contentView = LayoutInflater.from(getContext()).inflate(
            R.layout.ellator_movie_xfk_message_dialog_content, null);
    private TextView tvMessage = (TextView) contentView.findViewById(R.id.tv_message);

    public TextView getTvMessage() {
        return tvMessage;
    }

    public MessageDialog(Context context, String title) {
        super(context);
        setTitle(title);
    }

    /**
     * 构造函数不带title
     *
     * @param context
     */
    public MessageDialog(Context context) {
        super(context);
    }

    @Override
    public View createContentView() {
        return contentView;
    }

    public void setMessage(String msg) {
        tvMessage.setText(msg);
    }

    public void setMessage(String msg, boolean isHtml,SpannableStringBuilder spannableString) {
        // A non-null spannable takes precedence and msg and isHtml are ignored; HTML text passes
        // through TextUtil.ToDBC before Html.fromHtml.
        if (spannableString != null) {
            setMessage(spannableString);

        }else{
            if (isHtml) {
                tvMessage.setText(Html.fromHtml(TextUtil.ToDBC(msg)));
            } else {
                tvMessage.setText(msg);
            }
        }
    }

    public void setMessage(SpannableStringBuilder spannableString) {
        // LinkMovementMethod makes clickable spans in the text respond to taps.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        tvMessage.setText(spannableString, TextView.BufferType.SPANNABLE);
    }
    public void setTextViewGravity(int gravity){
        tvMessage.setGravity(gravity);
    }
}
