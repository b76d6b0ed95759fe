/*
 * Adapts a NestedScrollView to BaseScrollableContainer, forwarding scrolling, posting and touch
 * calls when a view is set. A scroll view has no selection or adapter here, so setSelection and
 * setAdapter do nothing. Scroll state is read from the view's pixel scrollY.
 */
package com.evvinex.caredroid.careapp.ui.view.scrollable;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;

public class NestedScrollViewScrollableContainer extends BaseScrollableContainer<NestedScrollView, AdapterExt> {

    @Override
    public void fling(int velocityY) {
        if (mScrollableView != null) {
            mScrollableView.fling(velocityY);
        }
    }

    @Override
    public void smoothScrollBy(int dx, int dy) {
        if (mScrollableView != null) {
            mScrollableView.smoothScrollBy(dx, dy);
        }
    }

    @Override
    public boolean removeCallbacks(Runnable action) {
        if (mScrollableView != null) {
            return mScrollableView.removeCallbacks(action);
        }
        return false;
    }

    @Override
    public void post(Runnable runnable) {
        if (mScrollableView != null) {
            mScrollableView.post(runnable);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        if (mScrollableView != null) {
            mScrollableView.scrollTo(x, y);
        }
    }

    @Override
    public void setSelection(int position) {
        //NOP
    }

    @Override
    public int getChildCount() {
        return mScrollableView != null ? mScrollableView.getChildCount() : 0;
    }

    @Override
    public int getScrollY() {
        // Returns the pixel offset of the scrolled content, or 0 with no view.
        return mScrollableView != null ? mScrollableView.getScrollY() : 0;
    }

    @Override
    public int getHeight() {
        return mScrollableView != null ? mScrollableView.getHeight() : 0;
    }

    /**
     * Returns 0 in both directions.
     */
    @Override
    public int getScrollPosition(boolean fromTop) {
        // TODO : implement me
        return 0;
    }

    @Override
    public void setAdapter(AdapterExt adapter) {
        //NOP
    }

    @Override
    public View getView() {
        return mScrollableView;
    }

    @Override
    public boolean isScrollableChildUnscrolled() {
        // Treats a scroll offset of 0 as being at the top. Because getScrollY gives 0 with no
        // view, this returns true when no view is set, unlike the other containers.
        return getScrollY() == 0;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        if (mScrollableView != null) {
            mScrollableView.setOnTouchListener(listener);
        }
    }
}
