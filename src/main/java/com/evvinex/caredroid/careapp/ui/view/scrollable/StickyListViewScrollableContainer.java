/*
 * Adapts a StickyListHeadersListView to the same container contract, with the usual null checks
 * before each forwarded call. Position reporting is item-based rather than pixel-based: getScrollY
 * returns the first visible adapter position, and getScrollPosition returns 0 in every case.
 * Selection, scrolling, posting and touch listeners are passed on to the list, while fling does
 * nothing.
 */
package com.evvinex.caredroid.careapp.ui.view.scrollable;

import android.annotation.TargetApi;
import android.view.View;

import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StickyListViewScrollableContainer extends BaseScrollableContainer<StickyListHeadersListView, AdapterExt>
{

    @Override
    public void setAdapter(AdapterExt mAdapter)
    {

    }

    @TargetApi(21)
    public void fling(int velocityY)
    {
    }

    public int getChildCount()
    {
        return mScrollableView != null ? mScrollableView.getChildCount() : 0;
    }

    public int getHeight()
    {
        return mScrollableView != null ? mScrollableView.getHeight() : 0;
    }

    /**
     * Returns 0 whatever fromTop is, and whether or not a view is attached.
     */
    public int getScrollPosition(boolean fromTop)
    {
        return 0;
    }

    /**
     * Gives a row index, not a pixel offset. If the row at position 2 is at the top, the result is
     * 2 even when that row is partly scrolled off.
     */
    public int getScrollY()
    {
        return mScrollableView != null ? mScrollableView.getFirstVisiblePosition() : 0;
    }

    public View getView()
    {
        return mScrollableView;
    }

    /**
     * The child count is tested first, so getChildAt(0) in the second branch always has at least
     * one child to return.
     */
    public boolean isScrollableChildUnscrolled()
    {
        // True when the list has no children, or when it shows its first row and the first child's
        // top sits exactly at the top padding. False when there is no view.
        return mScrollableView != null &&
            (mScrollableView.getChildCount() == 0 || (mScrollableView.getFirstVisiblePosition() == 0
                && mScrollableView.getChildAt(0).getTop() == mScrollableView.getPaddingTop()));
    }

    public void post(Runnable runnable)
    {
        if (mScrollableView != null)
        {
            mScrollableView.post(runnable);
        }
    }

    public boolean removeCallbacks(Runnable runnable)
    {
        return mScrollableView != null && mScrollableView.removeCallbacks(runnable);
    }

    public void scrollTo(int x, int y)
    {
        if (mScrollableView != null)
        {
            mScrollableView.scrollTo(x, y);
        }
    }

    public void setOnTouchListener(View.OnTouchListener onTouchListener)
    {
        if (mScrollableView != null)
        {
            mScrollableView.setOnTouchListener(onTouchListener);
        }
    }

    /**
     * Unlike the ScrollView and WebView containers, this one passes the position on to the list so
     * it can jump to that item.
     */
    public void setSelection(int i)
    {
        if (mScrollableView != null)
        {
            mScrollableView.setSelection(i);
        }
    }

    public void smoothScrollBy(int dx, int dy)
    {
        if (mScrollableView != null)
        {
            mScrollableView.smoothScrollBy(dx, dy);
        }
    }
}
