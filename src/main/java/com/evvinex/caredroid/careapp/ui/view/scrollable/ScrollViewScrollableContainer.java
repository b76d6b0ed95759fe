/*
 * Adapts an Android ScrollView to the BaseScrollableContainer contract by forwarding scrolling,
 * touch, posting and measuring calls to the wrapped view in mScrollableView. Almost every method
 * checks that field for null first. With no view attached, calls do nothing and getters return 0
 * or false. Positions are in pixels: from the top it is the view's scroll offset, and from the
 * bottom it is the distance still left below the visible area before the first child's bottom
 * edge.
 */
package com.evvinex.caredroid.careapp.ui.view.scrollable;

import android.view.View;
import android.widget.ScrollView;

import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;

public class ScrollViewScrollableContainer extends BaseScrollableContainer<ScrollView, AdapterExt>
{

    @Override
    public void setAdapter(AdapterExt mAdapter)
    {

    }

    public void fling(int velocityY)
    {
        if (mScrollableView != null)
        {
            mScrollableView.fling(velocityY);
        }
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
     * With fromTop false, returns the pixels remaining below the visible area. Example: child
     * bottom 2000, height 800, scrollY 1200 gives 2000 - (1200 + 800) = 0, the end; scrollY 500
     * gives 700. This branch reads child 0 without a check, so it requires the ScrollView to have
     * content.
     */
    public int getScrollPosition(boolean fromTop)
    {
        if (mScrollableView == null)
        {
            return 0;
        }
        else
        {
            if (fromTop)
            {
                // Goes through this class's getScrollY, which already returns 0 when no view is
                // attached.
                return getScrollY();
            }
            else
            {
                int childBottom = mScrollableView.getChildAt(0).getBottom();
                int height = mScrollableView.getHeight();
                return childBottom - (mScrollableView.getScrollY() + height);
            }
        }
    }

    public int getScrollY()
    {
        return mScrollableView != null ? mScrollableView.getScrollY() : 0;
    }

    public View getView()
    {
        return mScrollableView;
    }

    public boolean isScrollableChildUnscrolled()
    {
        boolean result = false;
        if (mScrollableView != null)
        {
            View firstChild = mScrollableView.getChildAt(0);
            if (firstChild != null)
            {
                // True while the view is scrolled to the top, whatever the size of its content.
                // False with no view or no child.
                result = mScrollableView.getScrollY() == 0;
            }
        }
        return result;
    }

    public void post(Runnable runnable)
    {
        if (mScrollableView != null)
        {
            mScrollableView.post(runnable);
        }
    }

    /**
     * Returns false when there is no view; otherwise returns whatever the wrapped view reports
     * about removing the pending runnable.
     */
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

    /**
     * The listener is installed on the wrapped view, not kept by the container, so a listener set
     * while no view is attached is dropped.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener)
    {
        if (mScrollableView != null)
        {
            mScrollableView.setOnTouchListener(onTouchListener);
        }
    }

    public void setSelection(int i)
    {
        // do nothing because ScrollView doesn't have headers/dividers
    }

    public void smoothScrollBy(int dx, int dy)
    {
        if (mScrollableView != null)
        {
            mScrollableView.smoothScrollBy(dx, dy);
        }
    }
}
