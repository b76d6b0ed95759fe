package com.evvinex.caredroid.careapp.ui.view.overlapping;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

import com.evvinex.caredroid.careapp.ui.view.NonScrollableEventListener;

/**
 * Two children: a header (first) and a pane (second) laid over it. The pane slides down to open,
 * showing the whole header, and up to close, covering it. The slide offset runs from 0 (closed) to
 * 1 (fully open). The pane is dragged by its capturable view, or anywhere when its scrolling
 * content is at its top.
 */
public class OverlappingPaneLayout extends ViewGroup implements NonScrollableEventListener {

    public interface PanelSlideCallbacks {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelOpened(View panel);

        void onPanelClosed(View panel);

        /** The panel has left the fully opened or fully closed position. */
        default void onPanelIntermediate(View panel) {
        }

        void onPanelFlingReachesEdge(int velocityY);

        boolean isScrollableChildUnscrolled();
    }

    public static final int DEFAULT_ANIMATION_MILLIS = 300;

    public final ViewDragHelper mDragHelper;
    public final DragCallback mDragCallback = new DragCallback();
    public PanelSlideCallbacks mCallbacks;
    public View mCapturableView;
    public float mSlideOffset;
    public int mIntermediatePinnedOffset;
    public boolean mFirstLayout = true;
    public ValueAnimator mAnimator;

    public OverlappingPaneLayout(Context context) {
        this(context, null);
    }

    public OverlappingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, 1f, mDragCallback);
    }

    public void setPanelSlideCallbacks(PanelSlideCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void setCapturableView(View view) {
        mCapturableView = view;
    }

    public void setIntermediatePinnedOffset(int offset) {
        mIntermediatePinnedOffset = offset;
    }

    public View getHeader() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    public View getPane() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /** The distance the pane travels between closed and fully open. */
    public int getSlideRange() {
        final View header = getHeader();
        return header == null ? 0 : header.getMeasuredHeight();
    }

    public float getSlideOffset() {
        return mSlideOffset;
    }

    /**
     * The slide offset measured from the intermediate pinned position (0 there, 1 fully open;
     * negative above it).
     */
    public float getIntermediateSlideOffset() {
        final int range = getSlideRange() - mIntermediatePinnedOffset;
        return range <= 0 ? mSlideOffset : (mSlideOffset * getSlideRange() - mIntermediatePinnedOffset) / range;
    }

    public boolean isOpen() {
        return mSlideOffset > 0f;
    }

    public boolean isFullyOpen() {
        return mSlideOffset >= 1f;
    }

    public void openPane() {
        openPane(true);
    }

    public void openPane(boolean animate) {
        moveTo(1f, animate ? DEFAULT_ANIMATION_MILLIS : 0, null);
    }

    public void closePane() {
        closePane(true);
    }

    public void closePane(boolean animate) {
        moveTo(0f, animate ? DEFAULT_ANIMATION_MILLIS : 0, null);
    }

    /**
     * Moves the pane by the given distance (down when open is false, up otherwise) and back.
     */
    public void bounce(int distance, boolean up, long duration, Animator.AnimatorListener listener) {
        final float range = Math.max(1, getSlideRange());
        final float start = mSlideOffset;
        final float delta = (up ? -distance : distance) / range;
        animateOffsets(duration, listener, start, start + delta, start);
    }

    /**
     * Opens the pane fully then closes it again (or the reverse when expand is false).
     */
    public void expandAndCollapse(boolean expand, long duration, Animator.AnimatorListener listener) {
        final float start = mSlideOffset;
        animateOffsets(duration, listener, start, expand ? 1f : 0f, start);
    }

    public void moveTo(float offset, long duration, Animator.AnimatorListener listener) {
        if (duration <= 0) {
            cancelAnimation();
            setSlideOffset(offset);
        } else {
            animateOffsets(duration, listener, mSlideOffset, offset);
        }
    }

    public void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    public void animateOffsets(long duration, Animator.AnimatorListener listener, float... offsets) {
        cancelAnimation();
        mAnimator = ValueAnimator.ofFloat(offsets);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSlideOffset((Float) animation.getAnimatedValue());
            }
        });
        if (listener != null) {
            mAnimator.addListener(listener);
        }
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator == animation) {
                    mAnimator = null;
                }
            }
        });
        mAnimator.start();
    }

    /**
     * Puts the pane at the given offset and tells the callbacks.
     */
    public void setSlideOffset(float offset) {
        final float previous = mSlideOffset;
        mSlideOffset = offset;
        final View pane = getPane();
        if (pane != null) {
            final int top = getPaddingTop() + Math.round(offset * getSlideRange());
            pane.offsetTopAndBottom(top - pane.getTop());
        }
        dispatchSlide(previous);
    }

    public void dispatchSlide(float previous) {
        if (mCallbacks == null || getPane() == null) {
            return;
        }
        mCallbacks.onPanelSlide(getPane(), mSlideOffset);
        if (mSlideOffset >= 1f && previous < 1f) {
            mCallbacks.onPanelOpened(getPane());
        } else if (mSlideOffset <= 0f && previous > 0f) {
            mCallbacks.onPanelClosed(getPane());
        } else if (mSlideOffset > 0f && mSlideOffset < 1f && (previous >= 1f || previous <= 0f)) {
            mCallbacks.onPanelIntermediate(getPane());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        final View header = getHeader();
        if (header != null) {
            header.measure(childWidth, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? heightMeasureSpec
                    : MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
        final View pane = getPane();
        if (pane != null) {
            pane.measure(childWidth, MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final View header = getHeader();
        if (header != null) {
            header.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + header.getMeasuredWidth(), getPaddingTop() + header.getMeasuredHeight());
        }
        final View pane = getPane();
        if (pane != null) {
            final int top = getPaddingTop() + Math.round(mSlideOffset * getSlideRange());
            pane.layout(getPaddingLeft(), top, getPaddingLeft() + pane.getMeasuredWidth(), top + pane.getMeasuredHeight());
        }
        mFirstLayout = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || getPane() == null) {
            return false;
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || getPane() == null) {
            return false;
        }
        mDragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    public boolean canCapture(int x, int y) {
        if (mCallbacks != null && mCallbacks.isScrollableChildUnscrolled()) {
            return true;
        }
        if (mCapturableView == null) {
            return false;
        }
        final Rect rect = new Rect();
        final int[] location = new int[2];
        final int[] own = new int[2];
        mCapturableView.getLocationInWindow(location);
        getLocationInWindow(own);
        rect.set(location[0] - own[0], location[1] - own[1],
                location[0] - own[0] + mCapturableView.getWidth(), location[1] - own[1] + mCapturableView.getHeight());
        return rect.contains(x, y);
    }

    public class DragCallback extends ViewDragHelper.Callback {
        public int mDownX;
        public int mDownY;

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return child == getPane() && canCapture(mDownX, mDownY);
        }

        @Override
        public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
            cancelAnimation();
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            return Math.max(getPaddingTop(), Math.min(getPaddingTop() + getSlideRange(), top));
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            return getSlideRange();
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            final float previous = mSlideOffset;
            final int range = getSlideRange();
            mSlideOffset = range == 0 ? 0f : (float) (top - getPaddingTop()) / range;
            dispatchSlide(previous);
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            final boolean open = yvel > 0 || (yvel == 0 && mSlideOffset > 0.5f);
            if (mCallbacks != null && yvel != 0) {
                mCallbacks.onPanelFlingReachesEdge((int) yvel);
            }
            mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), getPaddingTop() + (open ? getSlideRange() : 0));
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDragCallback.mDownX = (int) ev.getX();
            mDragCallback.mDownY = (int) ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }
}
