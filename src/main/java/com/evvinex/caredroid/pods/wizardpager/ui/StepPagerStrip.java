package com.evvinex.caredroid.pods.wizardpager.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of tabs, one per wizard step: steps before the current one, the current one and those
 * after it are drawn in three tones. A tap on a tab, while the strip is enabled, reports that
 * step to the OnPageSelectedListener.
 */
public class StepPagerStrip extends View {

    public interface OnPageSelectedListener {
        void onPageStripSelected(int position);
    }

    private static final int COLOR_PREVIOUS = Color.rgb(0x5C, 0x8F, 0xD6);
    private static final int COLOR_CURRENT = Color.rgb(0x1A, 0x5F, 0xB4);
    private static final int COLOR_NEXT = Color.rgb(0xC8, 0xCE, 0xD6);

    private int mPageCount;
    private int mCurrentPage;
    private OnPageSelectedListener mOnPageSelectedListener;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTabHeight;
    private final float mTabSpacing;

    public StepPagerStrip(Context context) {
        this(context, null);
    }

    public StepPagerStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float density = context.getResources().getDisplayMetrics().density;
        mTabHeight = 4 * density;
        mTabSpacing = 2 * density;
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

    private float tabWidth() {
        return mPageCount == 0 ? 0 : (getWidth() - getPaddingLeft() - getPaddingRight() - (mPageCount - 1) * mTabSpacing) / mPageCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int height = getPaddingTop() + getPaddingBottom() + Math.round(mTabHeight) * 3;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float width = tabWidth();
        final float bottom = getHeight() - getPaddingBottom();
        float left = getPaddingLeft();
        for (int i = 0; i < mPageCount; i++) {
            mPaint.setColor(i < mCurrentPage ? COLOR_PREVIOUS : i == mCurrentPage ? COLOR_CURRENT : COLOR_NEXT);
            final float top = i == mCurrentPage ? bottom - 2 * mTabHeight : bottom - mTabHeight;
            canvas.drawRect(left, top, left + width, bottom, mPaint);
            left += width + mTabSpacing;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mPageCount == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mOnPageSelectedListener != null) {
            final float width = tabWidth() + mTabSpacing;
            final int position = (int) ((event.getX() - getPaddingLeft()) / width);
            mOnPageSelectedListener.onPageStripSelected(Math.max(0, Math.min(position, mPageCount - 1)));
        }
        return true;
    }
}
