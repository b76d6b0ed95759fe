package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A strip of one tab per step of a wizard, the steps done and the current one filled. Tapping a
 * tab asks to go to that step.
 */
public class StepPagerStrip extends View {

    public static final int COLOR_DONE = 0xFF1E88E5;
    public static final int COLOR_NEXT = 0x331E88E5;
    public static final int COLOR_CURRENT = 0xFF0D47A1;

    public interface OnPageSelectedListener {
        void onPageStripSelected(int position);
    }

    public int mPageCount;
    public int mCurrentPage;
    public OnPageSelectedListener mOnPageSelectedListener;
    public final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float mGap;

    public StepPagerStrip(Context context) {
        this(context, null);
    }

    public StepPagerStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = 4 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        mOnPageSelectedListener = listener;
    }

    public void setPageCount(int count) {
        mPageCount = count;
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
        invalidate();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public float tabWidth() {
        return mPageCount == 0 ? 0 : (getWidth() - getPaddingLeft() - getPaddingRight() - mGap * (mPageCount - 1)) / mPageCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float width = tabWidth();
        for (int i = 0; i < mPageCount; i++) {
            final float left = getPaddingLeft() + i * (width + mGap);
            mPaint.setColor(i < mCurrentPage ? COLOR_DONE : i == mCurrentPage ? COLOR_CURRENT : COLOR_NEXT);
            canvas.drawRect(left, getPaddingTop(), left + width, getHeight() - getPaddingBottom(), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mPageCount == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mOnPageSelectedListener != null) {
            final int position = (int) ((event.getX() - getPaddingLeft()) / (tabWidth() + mGap));
            mOnPageSelectedListener.onPageStripSelected(Math.max(0, Math.min(mPageCount - 1, position)));
        }
        return true;
    }
}
