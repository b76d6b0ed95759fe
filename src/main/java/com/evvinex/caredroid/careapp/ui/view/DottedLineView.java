/*
 * Draws a grey horizontal dashed line one dp thick. Each constructor creates the paint and path
 * before init() sets up the paint, and onMeasure fixes the height to the stroke width and rebuilds
 * the path across the measured width for onDraw to stroke. The colour is a static shared by all
 * instances.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.evvinex.caredroid.careapp.R;

public class DottedLineView extends View
{
    /**
     * Zero means "not yet loaded", so only the first instance reads the colour from resources.
     */
    public static int DASH_COLOR = 0;
    public final Paint mPaint;
    public final Path mPath;
    /**
     * Stroke thickness in pixels, one dp, which is also the view's height.
     */
    public float mSize;

    public DottedLineView(Context context)
    {
        super(context);
        mPaint = new Paint();
        mPath = new Path();
        init();
    }

    public DottedLineView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mPaint = new Paint();
        mPath = new Path();
        init();
    }

    public DottedLineView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mPaint = new Paint();
        mPath = new Path();
        init();
    }

    @TargetApi(21)
    public DottedLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        mPaint = new Paint();
        mPath = new Path();
        init();
    }

    private void init()
    {
        // Cache color for re-use
        if (DASH_COLOR == 0)
        {
            DASH_COLOR = getResources().getColor(R.color.grey_500);
        }
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        mSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, dm);
        final float dash = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, dm);
        // The dash phase is half the gap: at density 2 the dash is 12 px, the gap 8 px and the
        // phase 4 px, so the first visible dash is 8 px long.
        final float gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, dm);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(DASH_COLOR);
        // Create the desired line (height: 1, dash: 6 and a space of 4 between each)
        mPaint.setPathEffect(new DashPathEffect(new float[]{dash, gap}, gap / 2));
        mPaint.setStrokeWidth(mSize);
    }

    @Override
    public void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);
        // Draw line
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // The parent's height spec is replaced by an EXACTLY spec of (int) mSize, so at density 2
        // the view is always 2 px tall. Width follows the parent's spec, or the minimum width when
        // unspecified.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getDefaultSize(1, MeasureSpec.makeMeasureSpec((int) mSize, MeasureSpec.EXACTLY)));
        // Measure can run many times, and without the reset each pass would append another
        // segment.
        mPath.reset();
        mPath.moveTo(0, mSize / 2);
        // Line at half the stroke height across the full width of the view
        mPath.lineTo(getMeasuredWidth(), mSize / 2);
    }
}
