package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.caredroid.careapp.ui.view.decorations.DividerItemDecoration;

/**
 * An extended {@link androidx.recyclerview.widget.RecyclerView} to which you can specify customized fling velocity
 * behavior and lock it so no touch events can be processed.
 */
public class ExtRecyclerView extends RecyclerView {

    /**
     * Default fling constant used by this class and its inheritors.
     */
    public static final double FLING_DEFAULT = 1.0;

    /**
     * Medium fling constant used by this class and its inheritors.
     */
    public static final double FLING_MEDIUM = 0.7;

    /**
     * Slow fling constant used by this class and its inheritors.
     */
    public static final double FLING_SLOW = 0.03;

    /**
     * 1.0 leaves the fling untouched. Values below 1 shorten flings, and a value of 0 disables
     * them.
     */
    public double mFlingMultiplier = FLING_DEFAULT;

    public boolean mLocked = false;

    /**
     * @see androidx.recyclerview.widget.RecyclerView#RecyclerView(android.content.Context)
     */
    public ExtRecyclerView(Context context) {
        super(context);
    }

    /**
     * @see androidx.recyclerview.widget.RecyclerView#RecyclerView(android.content.Context, android.util.AttributeSet)
     */
    public ExtRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @see androidx.recyclerview.widget.RecyclerView#RecyclerView(android.content.Context, android.util.AttributeSet, int)
     */
    public ExtRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Both velocity components are scaled and then truncated toward zero. With FLING_SLOW, a
        // velocity of 1000 becomes 30.
        return super.fling((int) (velocityX * mFlingMultiplier), (int) (velocityY * mFlingMultiplier));
    }

    public RecyclerView.ItemDecoration getDividerItemDecorator(Context context) {
        return DividerItemDecoration.builder(context).build();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While locked, the view neither intercepts nor handles touches, so it does not scroll.
        // Its children still receive events.
        return mLocked ? false : super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mLocked ? false : super.onTouchEvent(event);
    }

    /**
     * Set the fling speed constant.
     *
     * @param flingMultiplier the fling constant.
     */
    public void setFlingMultiplier(double flingMultiplier) {
        mFlingMultiplier = flingMultiplier;
    }

    /**
     * Lock the recycler view so it cannot react to touch events.
     * This may be useful for swipe to delete for instance.
     *
     * @param lock true to lock it, false to set it back into a normal state.
     */
    public void setLocked(boolean lock) {
        mLocked = lock;
    }
}
