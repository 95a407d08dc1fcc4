/*
 * Factory for the few animations the screens use: a fade-out, an endless spin and a slide down
 * from above or up out of view. Each call builds a new Animation, so one returned animation is
 * never shared between views. Durations are in milliseconds.
 */
package cn.ellator.film.xflh.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 常用动画
 */
public class AnimationUtil {

    private static final long FADE_DURATION = 500;
    private static final long SLIDE_DURATION = 300;
    private static final long ROTATE_DURATION = 1000;

    /**
     * 淡出（不透明 -> 透明）
     */
    public static Animation alphaGone() {
        // fillAfter is not set, so the view shows fully opaque again when the fade ends unless the
        // caller hides it.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(FADE_DURATION);
        return animation;
    }

    /**
     * 绕中心无限匀速旋转（刷新图标）。用clearAnimation停止。
     */
    public static Animation rotateAnimation() {
        // The pivot at 0.5 of the view's own width and height is its center.
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(ROTATE_DURATION);
        animation.setInterpolator(new LinearInterpolator());
        // With INFINITE repeats and a linear interpolator the spin never eases or stops by itself.
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }

    /**
     * 从上方滑入（自身高度 -> 原位）
     */
    public static Animation createDownTranslateAnimation() {
        // The Y offset runs from -1 of the view's own height to 0, so the view starts just above
        // its place.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(SLIDE_DURATION);
        // fillAfter keeps the end state, so the view stays where the slide ends.
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * 向上滑出，结束后停在上方（保持隐藏）
     */
    public static Animation createUpTranslateAnimation() {
        // The Y offset runs from 0 to -1 of the view's height, and with fillAfter the view stays
        // above its place.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
        animation.setDuration(SLIDE_DURATION);
        animation.setFillAfter(true);
        return animation;
    }
}
