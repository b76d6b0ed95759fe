/*
 * Adapts a RecyclerView to BaseScrollableContainer, forwarding calls when a view is set. Flings
 * are vertical only, and setSelection does nothing. The scroll distance is estimated from the
 * layout positions of the first and last attached children, assuming every row has the height of
 * those children.
 */
package com.evvinex.caredroid.careapp.ui.view.scrollable;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewScrollableContainer extends BaseScrollableContainer<RecyclerView, RecyclerView.Adapter> {

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void fling(int velocityY) {
        if (mScrollableView != null) {
            mScrollableView.fling(0, velocityY);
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
        return mScrollableView != null ? mScrollableView.getScrollY() : 0;
    }

    @Override
    public int getHeight() {
        return mScrollableView != null ? mScrollableView.getHeight() : 0;
    }

    @Override
    public int getScrollPosition(boolean fromTop) {

        if (mScrollableView == null) {
            return 0;
        }

        // With no attached children or no adapter, there is nothing to measure, so the result is
        // 0.
        if (mScrollableView.getChildCount() == 0 || mScrollableView.getAdapter() == null) {
            return 0;
        }

        if (fromTop) {
            View view = mScrollableView.getChildAt(0);
            // Uses the layout position, so the estimate follows the order from the latest layout
            // pass even while adapter changes are pending.
            int pos = mScrollableView.getChildLayoutPosition(view);
            // Example: a child at position 5, 40px tall with a top of -10, gives 200 + 10 = 210.
            return pos * view.getHeight() - view.getTop();
        } else {
            View view = mScrollableView.getChildAt(mScrollableView.getChildCount() - 1);
            // Counts the items after the last attached child: with 30 items and the last child at
            // position 24, that is 5. A 40px child with its bottom at 620 in a 600px view then
            // gives 200 + 20 = 220.
            int pos = mScrollableView.getAdapter().getItemCount() - mScrollableView.getChildLayoutPosition(view) - 1;
            return pos * view.getHeight() + view.getBottom() - mScrollableView.getHeight();
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Needs setScrollableView to have been called with a non-null view first, because the view
        // is used directly here.
        mScrollableView.setAdapter(adapter);
    }

    @Override
    public View getView() {
        return mScrollableView;
    }

    @Override
    public boolean isScrollableChildUnscrolled() {
        // Being unable to scroll up means the view is at its top; with no view set the result is
        // false.
        if (mScrollableView != null) {
            return !mScrollableView.canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        if (mScrollableView != null) {
            mScrollableView.setOnTouchListener(listener);
        }
    }
}
