/*
 * Adapts a GridView to BaseScrollableContainer by forwarding each call to the grid when one is
 * set, and returning 0 or false, or doing nothing, when it is null. Scroll position is not
 * computed.
 */
package com.evvinex.caredroid.careapp.ui.view.scrollable;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

public class GridViewScrollableContainer extends BaseScrollableContainer<GridView, ListAdapter> {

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
     * Returns the index of the first visible item, not a pixel offset; 0 means the first item is
     * at least partly shown.
     */
    @Override
    public int getScrollY() {
        return mScrollableView != null ? mScrollableView.getFirstVisiblePosition() : 0;
    }

    @Override
    public int getHeight() {
        return mScrollableView != null ? mScrollableView.getHeight() : 0;
    }

    /**
     * Returns 0 for grids in both directions.
     */
    @Override
    public int getScrollPosition(boolean fromTop) {
        // TODO : implement me
        return 0;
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

    /**
     * A grid that cannot scroll up any further counts as unscrolled; with no view set the answer
     * is false.
     */
    @Override
    public boolean isScrollableChildUnscrolled() {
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
