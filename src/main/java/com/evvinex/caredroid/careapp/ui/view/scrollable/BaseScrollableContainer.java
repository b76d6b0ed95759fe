/*
 * Defines one interface for scrolling, posting to and querying several kinds of scrollable view;
 * the concrete view is held in mScrollableView, and the second type parameter fixes the adapter
 * type. Callers set the view with setScrollableView and then use the abstract calls, which the
 * subclasses in this package forward to that view. FALLBACK is a raw-typed instance whose methods
 * do nothing and return 0, false or null. Units differ between subclasses: getScrollY gives the
 * first visible item index for list and grid views but a pixel scroll for nested scroll and
 * recycler views.
 */
package com.evvinex.caredroid.careapp.ui.view.scrollable;

import android.view.View;

@SuppressWarnings("unused")
public abstract class BaseScrollableContainer<SCROLLABLE_VIEW, ADAPTER> {

    public static final BaseScrollableContainer FALLBACK = new BaseScrollableContainer() {

        @Override
        public void fling(int velocityY) {
            //NOP
        }

        @Override
        public void smoothScrollBy(int dx, int dy) {
            //NOP
        }

        @Override
        public boolean removeCallbacks(Runnable action) {
            return false;
        }

        @Override
        public void post(Runnable runnable) {
            //NOP
        }

        @Override
        public void scrollTo(int x, int y) {
            //NOP
        }

        @Override
        public void setSelection(int position) {
            //NOP
        }

        @Override
        public int getChildCount() {
            return 0;
        }

        @Override
        public int getScrollY() {
            return 0;
        }

        @Override
        public int getHeight() {
            return 0;
        }

        @Override
        public int getScrollPosition(boolean fromTop) {
            return 0;
        }

        @Override
        public void setAdapter(Object adapter) {
            //NOP
        }

        @Override
        public View getView() {
            return null;
        }

        @Override
        public boolean isScrollableChildUnscrolled() {
            return false;
        }

        @Override
        public void setOnTouchListener(View.OnTouchListener listener) {
            //NOP
        }
    };

    /**
     * Null until setScrollableView is called; the subclasses check for null before most calls.
     */
    public SCROLLABLE_VIEW mScrollableView;

    public void setScrollableView(SCROLLABLE_VIEW scrollableView) {
        mScrollableView = scrollableView;
    }

    public abstract void fling(int velocityY);

    public abstract void smoothScrollBy(int dx, int dy);

    public abstract boolean removeCallbacks(Runnable action);

    public abstract void post(Runnable runnable);

    public abstract void scrollTo(int x, int y);

    public abstract void setSelection(int position);

    public abstract int getChildCount();

    public abstract int getScrollY();

    public abstract int getHeight();

    /**
     * In the subclasses that compute it, this is an estimated pixel distance from the top when
     * fromTop is true and to the bottom otherwise; the other subclasses return 0.
     */
    public abstract int getScrollPosition(boolean fromTop);

    public abstract void setAdapter(ADAPTER adapter);

    public abstract View getView();

    /**
     * True when the view rests at its top; each subclass uses its own test.
     */
    public abstract boolean isScrollableChildUnscrolled();

    public abstract void setOnTouchListener(View.OnTouchListener listener);
}
