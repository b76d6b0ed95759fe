package com.evvinex.caredroid.careapp.ui.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lets the user dismiss a view by swiping it sideways: past half its width, or with a fast enough
 * fling, it slides out and fades, and the callbacks hear of the dismissal; otherwise it slides
 * back. After sliding out, the view's height collapses to nothing (unless the collapse animation
 * is off), and it keeps its swiped-out state when fill-after is on, until
 * {@link #resetViewDrawState()}.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    public final int mSlop;
    public final int mMinFlingVelocity;
    public final int mMaxFlingVelocity;
    public final long mAnimationTime;
    public final View mView;
    public final Object mToken;
    public final DismissCallbacks mCallbacks;
    public int mViewWidth = 1;
    public float mDownX;
    public float mDownY;
    public boolean mSwiping;
    public int mSwipingSlop;
    public VelocityTracker mVelocityTracker;
    public float mTranslationX;
    public boolean mCollapseAnimation = true;
    public boolean mFillAfter;

    public SwipeDismissTouchListener(View view, DismissCallbacks callbacks) {
        this(view, null, callbacks);
    }

    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
        final ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        mSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mView = view;
        mToken = token;
        mCallbacks = callbacks;
    }

    public void setCollapseAnimation(boolean collapseAnimation) {
        mCollapseAnimation = collapseAnimation;
    }

    public void setFillAfter(boolean fillAfter) {
        mFillAfter = fillAfter;
    }

    /**
     * Puts the view back in place, fully shown, after a dismissal.
     */
    public void resetViewDrawState() {
        mView.animate().cancel();
        mView.setTranslationX(0);
        mView.setAlpha(1f);
        final ViewGroup.LayoutParams lp = mView.getLayoutParams();
        if (lp != null && lp.height == 0) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mView.setLayoutParams(lp);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        motionEvent.offsetLocation(mTranslationX, 0);
        if (mViewWidth < 2) {
            mViewWidth = mView.getWidth();
        }
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = motionEvent.getRawX();
                mDownY = motionEvent.getRawY();
                if (mCallbacks.canDismiss(mToken)) {
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(motionEvent);
                }
                return false;
            }
            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }
                final float deltaX = motionEvent.getRawX() - mDownX;
                mVelocityTracker.addMovement(motionEvent);
                mVelocityTracker.computeCurrentVelocity(1000);
                final float velocityX = mVelocityTracker.getXVelocity();
                final float absVelocityX = Math.abs(velocityX);
                final float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                if (Math.abs(deltaX) > mViewWidth / 2f && mSwiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity
                        && absVelocityY < absVelocityX && mSwiping) {
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    dismissRight = mVelocityTracker.getXVelocity() > 0;
                }
                if (dismiss) {
                    mView.animate().translationX(dismissRight ? mViewWidth : -mViewWidth).alpha(0)
                            .setDuration(mAnimationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mView.animate().setListener(null);
                                    performDismiss();
                                }
                            });
                } else if (mSwiping) {
                    mView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
                }
                recycle();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    break;
                }
                mView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
                recycle();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null) {
                    break;
                }
                mVelocityTracker.addMovement(motionEvent);
                final float deltaX = motionEvent.getRawX() - mDownX;
                final float deltaY = motionEvent.getRawY() - mDownY;
                if (Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    mSwipingSlop = deltaX > 0 ? mSlop : -mSlop;
                    mView.getParent().requestDisallowInterceptTouchEvent(true);
                    final MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL
                            | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    mView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (mSwiping) {
                    mTranslationX = deltaX;
                    mView.setTranslationX(deltaX - mSwipingSlop);
                    mView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / mViewWidth)));
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    public void recycle() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = null;
        mTranslationX = 0;
        mDownX = 0;
        mDownY = 0;
        mSwiping = false;
    }

    /**
     * Collapses the view's height (when the collapse animation is on), then tells the callbacks;
     * without fill-after the view is put back in place afterwards.
     */
    public void performDismiss() {
        if (!mCollapseAnimation) {
            finishDismiss();
            return;
        }
        final ViewGroup.LayoutParams lp = mView.getLayoutParams();
        final int originalHeight = mView.getHeight();
        final ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(mAnimationTime);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mFillAfter) {
                    lp.height = 0;
                } else {
                    lp.height = originalHeight;
                }
                mView.setLayoutParams(lp);
                finishDismiss();
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                mView.setLayoutParams(lp);
            }
        });
        animator.start();
    }

    public void finishDismiss() {
        mCallbacks.onDismiss(mView, mToken);
        if (!mFillAfter) {
            mView.setAlpha(1f);
            mView.setTranslationX(0);
        }
    }
}
