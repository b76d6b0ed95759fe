/*
 * Adapts a ListView to BaseScrollableContainer, forwarding calls to the list when one is set. It
 * also estimates how far the list is scrolled, in pixels, by treating every row as having the
 * height of a visible child, and it decides whether the list rests at its top.
 */
package com.evvinex.caredroid.careapp.ui.view.scrollable;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewScrollableContainer extends BaseScrollableContainer<ListView, ListAdapter> {

    /**
     * AbsListView.fling exists from API 21, which the TargetApi annotation declares to lint.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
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
        if (mScrollableView != null) {
            mScrollableView.setSelection(position);
        }
    }

    @Override
    public int getChildCount() {
        return mScrollableView != null ? mScrollableView.getChildCount() : 0;
    }

    /**
     * Returns the index of the first visible row, not a pixel offset.
     */
    @Override
    public int getScrollY() {
        return mScrollableView != null ? mScrollableView.getFirstVisiblePosition() : 0;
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

        // With no rows laid out or no adapter, there is nothing to measure, so the result is 0.
        if (mScrollableView.getChildCount() == 0 || mScrollableView.getAdapter() == null) {
            return 0;
        }

        if (fromTop) {
            View view = mScrollableView.getChildAt(0);
            int pos = mScrollableView.getFirstVisiblePosition();
            // Multiplies the rows above the first visible one by its height, then adds how far
            // that row is pushed above the top. Example: a first visible row of 3, a row height of
            // 50 and a top of -20 give 150 + 20 = 170.
            return pos * view.getHeight() - view.getTop();
        } else {
            View view = mScrollableView.getChildAt(mScrollableView.getChildCount() - 1);
            // Counts the rows below the last visible one: with 20 items and row 15 last visible,
            // that is 4. A 50px last child whose bottom is at 480 in a 450px list then gives 200 +
            // 30 = 230.
            int pos = mScrollableView.getAdapter().getCount() - mScrollableView.getLastVisiblePosition() - 1;
            return pos * view.getHeight() + view.getBottom() - mScrollableView.getHeight();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mScrollableView != null) {
            mScrollableView.setAdapter(adapter);
        }
    }

    @Override
    public View getView() {
        return mScrollableView;
    }

    @Override
    public boolean isScrollableChildUnscrolled() {
        // An empty list counts as unscrolled; otherwise row 0 must be shown with its top at the
        // list's top padding. With no view set the result is false.
        return mScrollableView != null && (mScrollableView.getChildCount() == 0 ||
            (mScrollableView.getFirstVisiblePosition() == 0
                && mScrollableView.getChildAt(0).getTop() == mScrollableView.getPaddingTop()));
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        if (mScrollableView != null) {
            mScrollableView.setOnTouchListener(listener);
        }
    }
}
