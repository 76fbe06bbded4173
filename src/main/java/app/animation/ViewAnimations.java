/*
 * Builds, starts and returns property animations on a View: a scale pulse, a tap press, a bounce
 * drop, pivot-anchored zoom in and out, and a damped tilt. Each method configures an AnimatorSet,
 * attaches the optional listener or callback, starts the set and returns it while it runs, so the
 * caller can cancel it. The methods share no state and only write View properties, so end values
 * such as scale 0 after zoomOut stay on the view until something resets them.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * The {@code ViewAnimations} class provides shared View animations.
 */

public class ViewAnimations {

    /**
     * Both methods are skipped when pulse receives null. onEnd also runs after a cancel, since
     * Animator calls onAnimationEnd after onAnimationCancel.
     */
    public interface StartEndCallback {
        void onStart();

        void onEnd();
    }

    /**
     * setDuration and the interpolator on the outer set apply to each half, so a duration of 300
     * gives 300 ms down plus 300 ms up, 600 ms in total.
     */
    public static AnimatorSet pulse(View content, int duration, final StartEndCallback callback) {
        AnimatorSet set = new AnimatorSet();

        AnimatorSet down = new AnimatorSet();
        down.playTogether(
                ObjectAnimator.ofFloat(content, "scaleX", 1.0f, 0.8f),
                ObjectAnimator.ofFloat(content, "scaleY", 1.0f, 0.8f)
        );
        AnimatorSet up = new AnimatorSet();
        up.playTogether(
                ObjectAnimator.ofFloat(content, "scaleX", 0.8f, 1.0f),
                ObjectAnimator.ofFloat(content, "scaleY", 0.8f, 1.0f)
        );
        set.playSequentially(down, up);
        set.setDuration(duration);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (callback != null) {
                    callback.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.start();
        return set;
    }

    /**
     * Drops the view from one view-height above its place down to rest, bouncing, over 800 ms. A
     * view that has not been laid out has height 0 and does not move.
     */
    public static AnimatorSet bounceDrop(View view, Animator.AnimatorListener listener) {
        view.clearAnimation();
        final AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new BounceInterpolator());

        set.playTogether(
                ObjectAnimator.ofFloat(view, "translationY", -view.getHeight(), 0)
        );
        set.setDuration(800);

        if (listener != null) {
            set.addListener(listener);
        }

        set.start();
        return set;
    }

    /**
     * Each half runs 90 ms, 180 ms in total, because the outer set sets no duration of its own.
     * callback must not be null, and onFinished runs on end, including after a cancel.
     */
    public static AnimatorSet tapFeedback(final View view, final SimpleCallback callback) {
        view.clearAnimation();
        final AnimatorSet set = new AnimatorSet();

        AnimatorSet down = new AnimatorSet();
        down.setInterpolator(new DecelerateInterpolator());
        down.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.8f),
                ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.8f)
        );
        down.setDuration(90);

        AnimatorSet up = new AnimatorSet();
        up.setInterpolator(new AccelerateInterpolator());
        up.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 0.8f, 1.0f),
                ObjectAnimator.ofFloat(view, "scaleY", 0.8f, 1.0f)
        );
        up.setDuration(90);

        set.playSequentially(down, up);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                callback.onFinished();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.start();
        return set;
    }

    public interface SimpleCallback {
        void onFinished();
    }

    public static AnimatorSet zoomIn(View view, int[] viewPositionOnScreen, Animator.AnimatorListener listener) {
        view.clearAnimation();
        // The pivot is measured from the view's left and top, so left 20, top 40 and position
        // (120, 300) give pivot (100, 260). The array needs x at index 0 and y at index 1.
        int pivotX = -view.getLeft() + viewPositionOnScreen[0];
        int pivotY = -view.getTop() + viewPositionOnScreen[1];

        final AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new DecelerateInterpolator());
        // Equal start and end values hold the pivot fixed while the scale runs from 0 to 1 over
        // 270 ms.
        set.playTogether(
                ObjectAnimator.ofFloat(view, "pivotX", pivotX, pivotX),
                ObjectAnimator.ofFloat(view, "pivotY", pivotY, pivotY),
                ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 0.0f, 1f)
        );
        set.setDuration(270);

        if (listener != null) {
            set.addListener(listener);
        }

        set.start();
        return set;
    }

    /**
     * Mirror of zoomIn: it shrinks the view from 1 to 0 over 320 ms with an accelerating curve.
     */
    public static AnimatorSet zoomOut(View view, int[] viewPositionOnScreen, Animator.AnimatorListener listener) {
        view.clearAnimation();
        int pivotX = -view.getLeft() + viewPositionOnScreen[0];
        int pivotY = -view.getTop() + viewPositionOnScreen[1];

        final AnimatorSet set = new AnimatorSet();

        set.setInterpolator(new AccelerateInterpolator());
        set.playTogether(
                ObjectAnimator.ofFloat(view, "pivotX", pivotX, pivotX),
                ObjectAnimator.ofFloat(view, "pivotY", pivotY, pivotY),
                ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.0f),
                ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.0f)
        );
        set.setDuration(320);

        if (listener != null) {
            set.addListener(listener);
        }

        set.start();
        return set;
    }

    public static AnimatorSet shake(View view, Animator.AnimatorListener listener) {
        view.clearAnimation();
        final AnimatorSet set = new AnimatorSet();

        // Centre of the padded content area. The right side is computed in int, so the halving
        // truncates first: width 200 with padding 10 left and 30 right gives 160 / 2 + 10 = 90.
        float centerX = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 2 + view.getPaddingLeft();
        // The bottom padding is used directly as the pivot's distance from the top.
        float pivotY = view.getPaddingBottom();
        set.setInterpolator(new LinearInterpolator());
        // Given a single value, the pivotX animator starts from the view's current pivotX. The 16
        // rotationX keyframes make 15 steps of 50 ms over 750 ms, with the swing shrinking from 30
        // degrees to 5 and ending flat.
        set.playTogether(
                ObjectAnimator.ofFloat(view, "pivotX", centerX),
                ObjectAnimator.ofFloat(view, "pivotY", pivotY, pivotY),
                ObjectAnimator.ofFloat(view, "rotationX", -15, -30, -15, 0, 15, 0, -15, 0, 10, 0, -10, 0, 5, 0, -5, 0)
        );
        set.setDuration(750);

        if (listener != null) {
            set.addListener(listener);
        }

        set.start();

        return set;
    }
}
