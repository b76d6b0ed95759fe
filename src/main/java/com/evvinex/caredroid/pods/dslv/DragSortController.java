package com.evvinex.caredroid.pods.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;

/**
 * Starts drags on a DragSortListView from a touch on an item's drag handle (or anywhere on the
 * item when no handle id is set) and draws the dragged item as a floating picture of itself.
 * Drag init modes: ON_DOWN starts at once, ON_DRAG once the finger moves, ON_LONG_PRESS after a
 * long press. With removal enabled, releasing an item dragged more than half the list's width
 * sideways removes it.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    public static final int ON_DOWN = 0;
    public static final int ON_DRAG = 1;
    public static final int ON_LONG_PRESS = 2;

    private final DragSortListView mListView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;

    private int mDragHandleId;
    private int mDragInitMode = ON_DOWN;
    private boolean mSortEnabled = true;
    private boolean mRemoveEnabled;

    private int mHitPosition = AbsListView.INVALID_POSITION;
    private int mDownX;
    private int mDownY;
    private int mLastX;
    private int mLastY;
    private Runnable mPendingLongPress;

    public DragSortController(DragSortListView listView) {
        mListView = listView;
        mTouchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public void setDragHandleId(int id) {
        mDragHandleId = id;
    }

    public void setDragInitMode(int mode) {
        mDragInitMode = mode;
    }

    public void setSortEnabled(boolean enabled) {
        mSortEnabled = enabled;
    }

    public void setRemoveEnabled(boolean enabled) {
        mRemoveEnabled = enabled;
    }

    /** The list position whose drag handle is under the point, or INVALID_POSITION. */
    private int dragHandleHitPosition(int x, int y) {
        final int position = mListView.pointToPosition(x, y);
        if (position == AbsListView.INVALID_POSITION) {
            return position;
        }
        final View item = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
        if (item == null) {
            return AbsListView.INVALID_POSITION;
        }
        if (mDragHandleId == 0) {
            return position;
        }
        final View handle = item.findViewById(mDragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return AbsListView.INVALID_POSITION;
        }
        final Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        // Offsets the handle's rect into list coordinates through its parents.
        View view = handle;
        while (view != mListView && view != null) {
            rect.offset(view.getLeft() - view.getScrollX(), view.getTop() - view.getScrollY());
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return rect.contains(x, y) ? position : AbsListView.INVALID_POSITION;
    }

    private void cancelLongPress() {
        if (mPendingLongPress != null) {
            mHandler.removeCallbacks(mPendingLongPress);
            mPendingLongPress = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (!mListView.isDragEnabled() || !(mSortEnabled || mRemoveEnabled)) {
            return false;
        }
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mHitPosition = dragHandleHitPosition(x, y);
                if (mHitPosition == AbsListView.INVALID_POSITION) {
                    return false;
                }
                if (mDragInitMode == ON_DOWN) {
                    return mListView.startDrag(mHitPosition, x, y);
                }
                if (mDragInitMode == ON_LONG_PRESS) {
                    final int position = mHitPosition;
                    mPendingLongPress = () -> {
                        mPendingLongPress = null;
                        mListView.startDrag(position, mLastX, mLastY);
                    };
                    mHandler.postDelayed(mPendingLongPress, ViewConfiguration.getLongPressTimeout());
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                mLastX = x;
                mLastY = y;
                if (mListView.isDragging()) {
                    mListView.dragTo(x, y);
                    return true;
                }
                if (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop) {
                    cancelLongPress();
                    if (mDragInitMode == ON_DRAG && mHitPosition != AbsListView.INVALID_POSITION) {
                        return mListView.startDrag(mHitPosition, mDownX, mDownY);
                    }
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelLongPress();
                mHitPosition = AbsListView.INVALID_POSITION;
                if (mListView.isDragging()) {
                    final boolean remove = mRemoveEnabled && ev.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(x - mDownX) > mListView.getWidth() / 2;
                    mListView.stopDrag(remove);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public View onCreateFloatView(int position) {
        final View item = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
        if (item == null || item.getWidth() <= 0 || item.getHeight() <= 0) {
            return null;
        }
        final Bitmap bitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(bitmap));
        final ImageView floatView = new ImageView(mListView.getContext());
        floatView.setImageBitmap(bitmap);
        floatView.setAlpha(0.8f);
        floatView.measure(View.MeasureSpec.makeMeasureSpec(item.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(item.getHeight(), View.MeasureSpec.EXACTLY));
        floatView.layout(0, 0, item.getWidth(), item.getHeight());
        return floatView;
    }

    @Override
    public void onDragFloatView(View floatView, Point location, Point touch) {
        // Sorting only: the float stays in the list's column; with removal it follows the finger
        // sideways too.
        location.x = mRemoveEnabled ? touch.x - mDownX : 0;
        if (!mSortEnabled) {
            // Without sorting the item keeps its row and can only be flung sideways.
            location.y -= touch.y - mDownY;
        }
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        if (floatView instanceof ImageView) {
            ((ImageView) floatView).setImageDrawable(null);
        }
    }
}
