/*
 * Slides a FloatingActionButton off the bottom of the screen while nested content scrolls down,
 * and slides it back when the content scrolls up. The scroll callback reads two flags, and the
 * animation listeners write them: mIsHiding is set while the hide animation runs, and mIsHidden
 * once it ends. Views that are not yet laid out, or are in the layout editor, skip animation and
 * get their visibility or translation set directly.
 */
package com.evvinex.caredroid.careapp.ui.view.behavior;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

@Keep @SuppressWarnings("unused")
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    public final LinearInterpolator mInterpolator;
    public final int mDuration;
    /**
     * Read once at construction and used as the basis for the hide slide distance.
     */
    public final int mScreenHeight;

    public boolean mIsHidden;
    public boolean mIsHiding;

    public AnimatorListenerAdapter mHideAnimListener;
    public AnimatorListenerAdapter mShowAnimListener;

    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
        mInterpolator = new LinearInterpolator();
        mDuration = ViewUtils.getShortAnimTime(context);
        mScreenHeight = UiUtils.getScreenHeight(context);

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
                // Cancelling clears only the in-progress mark and leaves mIsHidden false, so a
                // later downward scroll can start hiding again.
                mIsHiding = false;
            }
        };

        mShowAnimListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The flag is cleared as soon as the slide back begins, not when it ends.
                mIsHidden = false;
            }
        };

    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Accepting any purely vertical nested scroll is what makes onNestedScroll get called for
        // this button.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // A positive dyConsumed means the content moved toward its end, which hides the button,
        // and a negative one shows it. While the hide animation runs, mIsHidden is still false, so
        // an upward scroll in that window does not call show.
        if (dyConsumed > 0 && !mIsHidden) {
            hide(child);
        } else if (dyConsumed < 0 && mIsHidden) {
            show(child);
        }
    }

    private void hide(View view) {
        // Returns early when a hide is already running or the button is not visible, so repeated
        // scroll events start no new animation.
        if (mIsHiding || view.getVisibility() != View.VISIBLE) {
            return;
        }

        if (!ViewCompat.isLaidOut(view) || view.isInEditMode()) {
            view.setVisibility(View.GONE);
            return;
        }

        // For example, with a screen height of 1920 and a top of 1600, the button moves down 320
        // pixels, putting its top at the screen height.
        view.animate()
                .translationY(mScreenHeight - view.getTop())
                .setDuration(mDuration)
                .setInterpolator(mInterpolator)
                .setListener(mHideAnimListener);

    }

    private void show(View view) {
        if (!mIsHidden) {
            return;
        }

        if (!ViewCompat.isLaidOut(view) || view.isInEditMode()) {
            // Only the offset is reset, and the flags and visibility are left as they are.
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
