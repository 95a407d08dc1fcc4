/*
 * Shows a frame-by-frame loading animation: initView sets list_gif_test as the ImageView
 * background and starts it, and Back simply finishes the screen.
 */
package cn.ellator.film.xflh.activity;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.widget.MyGifView;

public class TemplateActivity extends BaseActivity {


    private ImageView ivLoading;
    private MyGifView gifView;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_template;
    }

    @Override
    public void initView() {

        gifView = findView(R.id.progressbar);
        ivLoading = findView(R.id.iv_loading);
        ivLoading.setBackgroundResource(R.drawable.list_gif_test);
        // The cast holds only when list_gif_test is an animation-list drawable; any other drawable
        // type throws ClassCastException here.
        AnimationDrawable animationDrawable=(AnimationDrawable) ivLoading.getBackground();
        animationDrawable.start();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
    }
}
