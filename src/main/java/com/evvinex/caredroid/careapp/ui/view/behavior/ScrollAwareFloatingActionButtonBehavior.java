/*
 * Applies the same scroll-driven hide and show to an ImageButton inside a CoordinatorLayout.
 * Downward nested scrolling slides the button off the bottom of the screen, and upward scrolling
 * brings it back. The scroll callback reads mIsHidden and mIsHiding, while the two animation
 * listeners write them, so the flags follow the animation's progress rather than the request.
 * Views that are not laid out, or are in editor mode, bypass animation.
 */
package com.evvinex.caredroid.careapp.ui.view.behavior;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;

import androidx.annotation.Keep;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

@Keep @SuppressWarnings("unused")
public class ScrollAwareFloatingActionButtonBehavior extends CoordinatorLayout.Behavior<ImageButton> {

    public final LinearInterpolator mInterpolator;
    public final int mDuration;
    /**
     * Read once at construction and used as the target for the hide slide.
     */
    public final int mScreenHeight;

    public boolean mIsHidden;
    public boolean mIsHiding;

    public AnimatorListenerAdapter mHideAnimListener;
    public AnimatorListenerAdapter mShowAnimListener;

    public ScrollAwareFloatingActionButtonBehavior(Context context, AttributeSet attrs) {
        super();
        mInterpolator = new LinearInterpolator();
        mDuration = ViewUtils.getShortAnimTime(context);
        mScreenHeight = UiUtils.getScreenHeight(context);

        // Start marks a hide in progress, and end marks the button fully hidden. Cancel only
        // removes the in-progress mark, so mIsHidden remains false.
        mHideAnimListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsHiding = true;
                mIsHidden = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsHiding = false;
                mIsHidden = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsHiding = false;
            }
        };

        // Clears mIsHidden as soon as the slide back begins, so a downward scroll during it can
        // start a new hide.
        mShowAnimListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsHidden = false;
            }
        };

    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, ImageButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Returning true for vertical scrolls subscribes this behavior to the nested scroll events
        // that follow.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, ImageButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // Only consumed distance counts. Scrolling past the content's end, which is left
        // unconsumed, changes nothing.
        if (dyConsumed > 0 && !mIsHidden) {
            hide(child);
        } else if (dyConsumed < 0 && mIsHidden) {
            show(child);
        }
    }

    private void hide(View view) {
        if (mIsHiding || view.getVisibility() != View.VISIBLE) {
            return;
        }

        if (!ViewCompat.isLaidOut(view) || view.isInEditMode()) {
            // A view that is not laid out is just set GONE, and the flags are left untouched.
            view.setVisibility(View.GONE);
            return;
        }

        // The translation is the screen height minus the top. For example, a top of 1500 on a
        // 1920-pixel screen gives a 420-pixel slide.
        view.animate()
                .translationY(mScreenHeight - view.getTop())
                .setDuration(mDuration)
                .setInterpolator(mInterpolator)
                .setListener(mHideAnimListener);

    }

    private void show(View view) {
        // A show that arrives while a hide is still running returns here, because mIsHidden turns
        // true only when that animation ends.
        if (!mIsHidden) {
            return;
        }

        if (!ViewCompat.isLaidOut(view) || view.isInEditMode()) {
            view.setTranslationY(0.f);
            return;
        }

        view.animate()
                .translationY(0)
                .setDuration(mDuration)
                .setInterpolator(mInterpolator)
                .setListener(mShowAnimListener);
    }
}
