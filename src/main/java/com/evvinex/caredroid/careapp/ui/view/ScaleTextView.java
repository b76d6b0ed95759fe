/*
 * Text view that fits its font size to its width: on each layout change or text change it
 * binary-searches between a minimum and maximum pixel size for the largest size whose widest line
 * fits. It then sets as many lines as the height allows. Sizes come from styleable attributes,
 * falling back to 31 and 43 px.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.evvinex.caredroid.careapp.R;

public class ScaleTextView extends AppCompatTextView {

    public static final String TAG = ScaleTextView.class.getSimpleName();

    public static final int DEFAULT_MIN_PX_SIZE = 31;

    public static final int DEFAULT_MAX_PX_SIZE = 43;

    public int mMinPxSize;

    public int mMaxPxSize;

    /**
     * Copy of the view's paint used only for measuring, so trial sizes never alter the paint that
     * draws the text.
     */
    public Paint mTestPaint;

    public ScaleTextView(Context context) {
        super(context);
        init(null);
    }

    public ScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mTestPaint = new Paint();
        mTestPaint.set(this.getPaint());
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CZScaleTextView);
        if (a != null) {
            mMinPxSize = a.getDimensionPixelSize(1, DEFAULT_MIN_PX_SIZE);
            mMaxPxSize = a.getDimensionPixelSize(0, DEFAULT_MAX_PX_SIZE);
            a.recycle();
        }
    }

    private void rescaleText() {
        // Setup text elements
        String text = getText().toString();
        int textWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int textHeight = getMeasuredHeight() - getPaddingBottom() - getPaddingTop();

        // Do not proceed if we have no width
        if (textWidth <= 0 || TextUtils.isEmpty(text)) {
            return;
        }

        // Calculate best matching size
        float hi = mMaxPxSize;
        float lo = mMinPxSize;
        String[] lines = text.split("\n");
        final float threshold = 0.5f; // How close we have to be
        // With the defaults the gap halves from 12 to 0.375 in five steps. A size whose widest
        // line reaches or exceeds the width counts as too big, so lo always fits unless even the
        // minimum does not, in which case lo stays at the minimum.
        while ((hi - lo) > threshold) {
            // Try the midpoint of the current range.
            float size = (hi + lo) / 2;
            if (textWidth <= measureTextWidth(lines, size)) {
                hi = size; // Too big
            } else {
                lo = size; // Too small
            }
        }

        // Set textSize to lo as it is the minimum valid value
        setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
        // Adjust the maximum number of lines to avoid extra ellipsizing
        int nbLines = textHeight / getLineHeight();
        setLines(nbLines > 0 ? nbLines : 1);
    }

    public float measureTextWidth(String text[], float maxSize) {
        float width, max = 0;
        mTestPaint.setTextSize(maxSize);
        for (String aText : text) {
            width = mTestPaint.measureText(aText);
            if (width > max) {
                max = width;
            }
        }
        return max;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            rescaleText();
        }
    }

    @Override
    public void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        rescaleText();
        invalidate();
    }
}
