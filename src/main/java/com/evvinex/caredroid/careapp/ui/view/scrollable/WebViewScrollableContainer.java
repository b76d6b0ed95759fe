/*
 * Adapts an Android WebView to the container contract, forwarding calls to mScrollableView after a
 * null check. Vertical position is the view's pixel scroll offset. The distance to the bottom uses
 * the first child's bottom edge, or, when the WebView has no child view, the page content height
 * scaled by the current zoom. Fling, selection and smooth scrolling do nothing, and
 * isScrollableChildUnscrolled always reports false.
 */
package com.evvinex.caredroid.careapp.ui.view.scrollable;

import android.view.View;
import android.webkit.WebView;

import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;

public class WebViewScrollableContainer extends BaseScrollableContainer<WebView, AdapterExt>
{
    @Override
    public void setAdapter(AdapterExt mAdapter)
    {

    }

    public void fling(int velocityY)
    {
    }

    /**
     * Counts the WebView's child views, not elements of the loaded page.
     */
    public int getChildCount()
    {
        return mScrollableView != null ? mScrollableView.getChildCount() : 0;
    }

    public int getHeight()
    {
        return mScrollableView != null ? mScrollableView.getHeight() : 0;
    }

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
                return getScrollY();
            }
            else
            {
                // Same arithmetic as the ScrollView container: content bottom minus the bottom edge
                // of the visible area. A result of 0 means the end.
                View child = mScrollableView.getChildAt(0);
                // Fallback example: content height 1000 at scale 1.5 gives 1500. With height 600
                // and scrollY 900, the result is 1500 - (900 + 600) = 0. The int cast drops any
                // fraction.
                int childBottom = child != null ? child.getBottom()
                        : (int) (mScrollableView.getContentHeight() * mScrollableView.getScale());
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
      return false;
    }

    public void post(Runnable runnable)
    {
        if (mScrollableView != null)
        {
            mScrollableView.post(runnable);
        }
    }

    /**
     * Returns false when there is no view; otherwise returns the wrapped view's own result.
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
     * As in the other containers, a listener set while no view is attached is not stored.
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
    }

    public void smoothScrollBy(int dx, int dy)
    {

    }
}
