package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.HashSet;
import java.util.Set;

/**
 * A vertical linear layout whose draggable children the user reorders: a long press on a child's
 * drag handle picks it up, moving it over the middle of a draggable neighbour swaps the two, and
 * the listener hears of each swap. While dragging, the enclosing scroll or list view does not
 * scroll.
 */
public class DragLinearLayout extends LinearLayout {

    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    public final Set<View> mDraggableChildren = new HashSet<>();
    public OnViewSwapListener mOnViewSwapListener;
    public ScrollView mContainerScrollView;
    public AbsListView mContainerListView;
    public View mDraggedView;
    public float mLastY;

    public DragLinearLayout(Context context) {
        this(context, null);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnViewSwapListener(OnViewSwapListener listener) {
        mOnViewSwapListener = listener;
    }

    public void setContainerScrollView(ScrollView scrollView) {
        mContainerScrollView = scrollView;
    }

    public void setContainerListView(AbsListView listView) {
        mContainerListView = listView;
    }

    /**
     * Adds the child at the index (-1 appends), draggable by a long press on the handle.
     */
    public void addDragView(final View child, View dragHandle, int index) {
        addView(child, index);
        mDraggableChildren.add(child);
        dragHandle.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startDrag(child);
                return true;
            }
        });
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        mDraggableChildren.remove(view);
        if (view == mDraggedView) {
            mDraggedView = null;
        }
    }

    public boolean isDragging() {
        return mDraggedView != null;
    }

    public void startDrag(View child) {
        mDraggedView = child;
        child.setAlpha(0.7f);
        if (mContainerScrollView != null) {
            mContainerScrollView.requestDisallowInterceptTouchEvent(true);
        }
        if (mContainerListView != null) {
            mContainerListView.requestDisallowInterceptTouchEvent(true);
        }
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastY = ev.getY();
        }
        return isDragging() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragBy(ev.getY() - mLastY);
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the dragged child by dy and swaps it with the draggable neighbour whose middle it
     * passes.
     */
    public void dragBy(float dy) {
        final View dragged = mDraggedView;
        dragged.setTranslationY(dragged.getTranslationY() + dy);
        final float middle = dragged.getTop() + dragged.getTranslationY() + dragged.getHeight() / 2f;
        final int position = indexOfChild(dragged);
        final View above = position > 0 ? getChildAt(position - 1) : null;
        final View below = position < getChildCount() - 1 ? getChildAt(position + 1) : null;
        if (below != null && mDraggableChildren.contains(below) && middle > below.getTop() + below.getHeight() / 2f) {
            swap(dragged, position, below, position + 1);
        } else if (above != null && mDraggableChildren.contains(above) && middle < above.getTop() + above.getHeight() / 2f) {
            swap(dragged, position, above, position - 1);
        }
    }

    public void swap(View dragged, int draggedPosition, View other, int otherPosition) {
        final float screenTop = dragged.getTop() + dragged.getTranslationY();
        detachViewFromParent(dragged);
        attachViewToParent(dragged, otherPosition, dragged.getLayoutParams());
        final int newTop = otherPosition > draggedPosition ? dragged.getTop() + other.getHeight() : other.getTop();
        dragged.setTranslationY(screenTop - newTop);
        requestLayout();
        if (mOnViewSwapListener != null) {
            mOnViewSwapListener.onSwap(dragged, draggedPosition, other, otherPosition);
        }
    }

    public void stopDrag() {
        if (mDraggedView != null) {
            mDraggedView.setAlpha(1f);
            mDraggedView.animate().translationY(0).start();
        }
        mDraggedView = null;
        requestDisallowInterceptTouchEvent(false);
    }
}
