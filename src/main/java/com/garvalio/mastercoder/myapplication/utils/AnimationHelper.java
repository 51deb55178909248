/*
 * Animates Android views: a quick press-and-release scale, fade-ins and a fade-out, each paired
 * with a Handler post that runs once the first stage should have ended. damp chains two
 * ValueAnimators through a 120 ms delay. unHideView and hideView fade alpha and set the final
 * visibility when the fade ends, while unHideViewPump sets it at once. Each Handler is built on
 * the calling thread's Looper, so calls belong on a thread that has one, such as the main thread.
 */
package com.garvalio.mastercoder.myapplication.utils;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

public class AnimationHelper {
    private static final String TAG = "AnimationHelper";
    /**
     * Static, so every damp call overwrites the pair and the Handler below.
     */
    private static ValueAnimator mValueAnimatorDown;
    private static ValueAnimator mValueAnimatorUp;
    private static Handler mHandler;

    /**
     * Scales the view down to 0.8 over 120 ms, then back to 1 over 90 ms, about 210 ms in all. The
     * animators live in static fields, so each call replaces the previous pair; the delayed start
     * still runs this call's own up animator.
     */
    public static void damp(View object) {
        mValueAnimatorUp = ValueAnimator.ofFloat(0.8f, 1f);
        mValueAnimatorUp.setDuration(90);
        mValueAnimatorUp.addUpdateListener(animation -> {
            object.setScaleX((Float) animation.getAnimatedValue());
            object.setScaleY((Float) animation.getAnimatedValue());
            object.requestLayout();
        });
        mValueAnimatorDown = ValueAnimator.ofFloat(1f, 0.8f);
        mValueAnimatorDown.setDuration(120);
        mValueAnimatorDown.addUpdateListener(animation -> {
            object.setScaleX((Float) animation.getAnimatedValue());
            object.setScaleY((Float) animation.getAnimatedValue());
            object.requestLayout();
        });
        mValueAnimatorDown.start();

        // The 120 ms delay equals the down animator's duration, so the up stage starts just as the
        // down stage ends.
        mHandler = new Handler();
        ValueAnimator up = mValueAnimatorUp;
        mHandler.postDelayed(() -> up.start(), 120);
    }

    /**
     * Does nothing if the view is already VISIBLE. Otherwise it fades in over time ms, with
     * fillAfter keeping alpha at 1, and marks the view VISIBLE one millisecond before the fade
     * ends. For example, time 300 sets visibility at 299 ms. Any exception is caught and logged,
     * including the one from building a Handler on a thread with no Looper.
     */
    public static void unHideView(final View view, final int time) {
        if (view.getVisibility() == View.VISIBLE)
            return;
        try {
            AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
            alpha.setDuration(time);
            alpha.setFillAfter(true);
            view.startAnimation(alpha);
            final Handler handler = new Handler();
            handler.postDelayed(() -> view.setVisibility(View.VISIBLE), time - 1);
        } catch (Exception e) {
            Log.e(TAG, "unHideView: ", e);
        }
    }


    /**
     * Grows the view from half size, pivoting at 50% of its width and 70% of its height, with an
     * overshoot while it fades in over time ms. AnimationSet(false) lets the scale keep its own
     * overshoot interpolator. There is no visibility check, and the view is made VISIBLE at once
     * rather than after the animation.
     */
    public static void unHideViewPump(final View view, final int time) {

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        alphaAnimation.setDuration(time);
        alphaAnimation.setFillAfter(true);
        ScaleAnimation animation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f);
        animation.setFillAfter(true);
        animation.setDuration(time);
        animation.setInterpolator(new OvershootInterpolator());
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(alphaAnimation);
        view.startAnimation(animationSet);
        view.setVisibility(View.VISIBLE);

    }

    /**
     * Does nothing if the view is already GONE; an INVISIBLE view still runs the fade. Alpha goes
     * from 1 to 0 over time ms, and the view becomes GONE exactly at time ms.
     */
    public static void hideView(final View view, boolean anim, final int time) {
        if (view.getVisibility() == View.GONE)
            return;
        try {
            AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
            alpha.setDuration(time);
            alpha.setFillAfter(true);
            view.startAnimation(alpha);
            final Handler handler = new Handler();
            handler.postDelayed(() -> view.setVisibility(View.GONE), time);
        } catch (Exception e) {
            Log.e(TAG, "hideView: ", e);
        }
    }
}
