package com.evvinex.caredroid.pods.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose items can be dragged to a new position (and, when the controller allows it,
 * flung out to be removed). A FloatViewManager (usually a DragSortController, also set as the
 * touch listener) starts and moves the drag; the adapter, when it is a DragSortListener, is told
 * of each move (drag), of the final position (drop) and of removals. Positions given to the
 * listener leave out the header views.
 */
public class DragSortListView extends ListView {

    /** Told of the moves of a dragged item, in adapter positions without headers. */
    public interface DragSortListener {
        void drag(int from, int to);

        void drop(int from, int to);

        void remove(int which);
    }

    /** Makes, moves and drops the view floating under the finger while an item is dragged. */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDragFloatView(View floatView, Point location, Point touch);

        void onDestroyFloatView(View floatView);
    }

    private FloatViewManager mFloatViewManager;
    private DragSortListener mDragSortListener;
    private boolean mDragEnabled = true;

    private View mFloatView;
    private View mHiddenChild;
    private int mSrcPos = INVALID_POSITION;
    private int mFloatPos = INVALID_POSITION;
    private int mFloatTop;
    private int mTouchOffsetY;
    private final Point mFloatLoc = new Point();
    private final Point mTouchLoc = new Point();

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFloatViewManager(FloatViewManager manager) {
        mFloatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setDragSortListener(DragSortListener listener) {
        mDragSortListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof DragSortListener) {
            mDragSortListener = (DragSortListener) adapter;
        }
    }

    public boolean isDragging() {
        return mFloatView != null;
    }

    private int firstItemPosition() {
        return getHeaderViewsCount();
    }

    private int lastItemPosition() {
        return getCount() - getFooterViewsCount() - 1;
    }

    /**
     * Starts dragging the item at the given list position, the finger being at touchY. Headers,
     * footers and a list with drag disabled refuse the drag.
     */
    public boolean startDrag(int position, int touchX, int touchY) {
        if (!mDragEnabled || mFloatViewManager == null || isDragging()
                || position < firstItemPosition() || position > lastItemPosition()) {
            return false;
        }
        final View child = getChildAt(position - getFirstVisiblePosition());
        if (child == null) {
            return false;
        }
        final View floatView = mFloatViewManager.onCreateFloatView(position);
        if (floatView == null) {
            return false;
        }
        mFloatView = floatView;
        mSrcPos = position;
        mFloatPos = position;
        mFloatTop = child.getTop();
        mTouchOffsetY = touchY - child.getTop();
        mHiddenChild = child;
        child.setVisibility(INVISIBLE);
        requestDisallowInterceptTouchEvent(true);
        moveFloat(touchX, touchY);
        return true;
    }

    /** Moves the dragged item under the finger and tells the listener when its slot changes. */
    public void dragTo(int touchX, int touchY) {
        if (!isDragging()) {
            return;
        }
        moveFloat(touchX, touchY);
        final int centerY = mFloatTop + mFloatView.getHeight() / 2;
        int position = pointToPosition(Math.max(0, Math.min(touchX, getWidth() - 1)), centerY);
        if (position == INVALID_POSITION) {
            position = centerY < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        position = Math.max(firstItemPosition(), Math.min(position, lastItemPosition()));
        if (position != mFloatPos) {
            final int headers = getHeaderViewsCount();
            if (mDragSortListener != null) {
                mDragSortListener.drag(mFloatPos - headers, position - headers);
            }
            mFloatPos = position;
        }
        // Dragging near an edge scrolls the list.
        final int edge = getHeight() / 8;
        if (touchY < edge) {
            smoothScrollBy(-edge / 2, 0);
        } else if (touchY > getHeight() - edge) {
            smoothScrollBy(edge / 2, 0);
        }
    }

    /** Keeps the row of the dragged item hidden, and only that row, as the list recycles views. */
    private void syncHiddenChild() {
        final View child = getChildAt(mSrcPos - getFirstVisiblePosition());
        if (child != mHiddenChild) {
            if (mHiddenChild != null) {
                mHiddenChild.setVisibility(VISIBLE);
            }
            mHiddenChild = child;
            if (child != null) {
                child.setVisibility(INVISIBLE);
            }
        }
    }

    private void moveFloat(int touchX, int touchY) {
        mFloatTop = touchY - mTouchOffsetY;
        mFloatLoc.set(0, mFloatTop);
        mTouchLoc.set(touchX, touchY);
        mFloatViewManager.onDragFloatView(mFloatView, mFloatLoc, mTouchLoc);
        mFloatTop = mFloatLoc.y;
        invalidate();
    }

    /**
     * Ends the drag: the item is dropped at its current slot, or removed when remove is true.
     */
    public boolean stopDrag(boolean remove) {
        if (!isDragging()) {
            return false;
        }
        final View floatView = mFloatView;
        mFloatView = null;
        if (mHiddenChild != null) {
            mHiddenChild.setVisibility(VISIBLE);
            mHiddenChild = null;
        }
        mFloatViewManager.onDestroyFloatView(floatView);
        final int headers = getHeaderViewsCount();
        final int from = mSrcPos - headers;
        final int to = mFloatPos - headers;
        mSrcPos = INVALID_POSITION;
        mFloatPos = INVALID_POSITION;
        if (mDragSortListener != null) {
            if (remove) {
                mDragSortListener.remove(from);
            } else {
                mDragSortListener.drop(from, to);
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mFloatView != null) {
            syncHiddenChild();
        }
        super.dispatchDraw(canvas);
        if (mFloatView != null) {
            if (mFloatView.getWidth() == 0 && mFloatView.getHeight() == 0) {
                mFloatView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mFloatView.layout(0, 0, mFloatView.getMeasuredWidth(), mFloatView.getMeasuredHeight());
            }
            canvas.save();
            canvas.translate(mFloatLoc.x, mFloatTop);
            mFloatView.draw(canvas);
            canvas.restore();
        }
    }
}
