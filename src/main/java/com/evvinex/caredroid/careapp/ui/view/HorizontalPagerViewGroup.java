package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, one screen wide each, and shows one at a time; the user swipes
 * between them, or code moves to a screen.
 */
public class HorizontalPagerViewGroup extends ViewGroup {

    /** Delay between two screens of an auto-scrolling pager, in milliseconds. */
    public static final long SCROLLDELAY = 5000L;
    public static final int SNAP_VELOCITY = 600;
    public static final int ANIMATION_MILLIS = 300;

    public interface OnScreenSwitchListener {
        void onScreenSwitched(int screen);
    }

    public interface OnScreenScrolledListener {
        /** @param position the screen at the left edge, @param positionOffset how far past it (0 to 1) */
        void onPageScrolled(int position, float positionOffset);
    }

    public final Scroller mScroller;
    public final int mTouchSlop;
    public VelocityTracker mVelocityTracker;
    public int mCurrentScreen;
    public int mPreviousScreen;
    public float mLastMotionX;
    public boolean mDragging;
    public OnScreenSwitchListener mOnScreenSwitchListener;
    public OnScreenScrolledListener mOnScreenScrolledListener;
    /** No swipe at all; towards the previous screen; towards the next screen. */
    public boolean mLocked;
    public boolean mLockedLeft;
    public boolean mLockedRight;

    public HorizontalPagerViewGroup(Context context) {
        this(context, null);
    }

    public HorizontalPagerViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
        mOnScreenSwitchListener = listener;
    }

    public void setOnScreenScrolledListenerListener(OnScreenScrolledListener listener) {
        mOnScreenScrolledListener = listener;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    public boolean isLockedLeft() {
        return mLockedLeft;
    }

    public void setLockedLeft(boolean lockedLeft) {
        mLockedLeft = lockedLeft;
    }

    public boolean isLockedRight() {
        return mLockedRight;
    }

    public void setLockedRight(boolean lockedRight) {
        mLockedRight = lockedRight;
    }

    /**
     * True while the user drags the pager or it still settles on a page.
     */
    public boolean isScrollInProgress() {
        return mDragging || !mScroller.isFinished();
    }

    public int getCurrentScreen() {
        return mCurrentScreen;
    }

    public int getPreviousScreen() {
        return mPreviousScreen;
    }

    /**
     * Moves to the given screen (kept within the children), scrolling there when animate is set.
     */
    public void setCurrentScreen(int screen, boolean animate) {
        screen = Math.max(0, Math.min(getChildCount() - 1, screen));
        if (screen < 0) {
            return;
        }
        final int target = screen * getWidth();
        if (animate && getWidth() > 0) {
            mScroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, ANIMATION_MILLIS);
            postInvalidateOnAnimation();
        } else {
            mScroller.forceFinished(true);
            scrollTo(target, 0);
        }
        if (screen != mCurrentScreen) {
            mPreviousScreen = mCurrentScreen;
            mCurrentScreen = screen;
            if (mOnScreenSwitchListener != null) {
                mOnScreenSwitchListener.onScreenSwitched(screen);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        if (changed) {
            scrollTo(mCurrentScreen * width, 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScreenScrolledListener != null && getWidth() > 0) {
            final int position = l / getWidth();
            mOnScreenScrolledListener.onPageScrolled(position, (l - position * getWidth()) / (float) getWidth());
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mLocked) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
                    mDragging = true;
                    mLastMotionX = ev.getX();
                }
                break;
            default:
                mDragging = false;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLocked) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                final int dx = (int) (mLastMotionX - ev.getX());
                mLastMotionX = ev.getX();
                final int max = Math.max(0, (getChildCount() - 1) * getWidth());
                // A locked side keeps the pager from moving past the current screen that way.
                final int min = mLockedLeft ? mCurrentScreen * getWidth() : 0;
                final int end = mLockedRight ? Math.min(max, mCurrentScreen * getWidth()) : max;
                scrollTo(Math.max(min, Math.min(end, getScrollX() + dx)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                final float velocity = mVelocityTracker.getXVelocity();
                int screen = getWidth() == 0 ? mCurrentScreen : (getScrollX() + getWidth() / 2) / getWidth();
                if (velocity > SNAP_VELOCITY && mCurrentScreen > 0) {
                    screen = mCurrentScreen - 1;
                } else if (velocity < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
                    screen = mCurrentScreen + 1;
                }
                if (mLockedLeft && screen < mCurrentScreen || mLockedRight && screen > mCurrentScreen) {
                    screen = mCurrentScreen;
                }
                setCurrentScreen(screen, true);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                break;
            default:
                break;
        }
        return true;
    }
}
