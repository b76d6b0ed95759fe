package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import android.widget.AutoCompleteTextView;

/**
 * A text field that, once it holds text, keeps showing its hint in small type above the text, so
 * the user still sees what the field is for.
 */
public class FloatingHintEditText extends AutoCompleteTextView {

    /** The floating hint is drawn at this fraction of the text size. */
    public static final float FLOATING_HINT_SCALE = 0.75f;

    public final Paint mFloatingHintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloatingHintEditText(Context context) {
        super(context);
    }

    public FloatingHintEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingHintEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Whether the hint floats above the text once the field holds text.
     */
    public boolean isFloatingEnabled() {
        return true;
    }

    /**
     * Whether the hint is drawn above the text right now.
     */
    public boolean isHintFloating() {
        return isFloatingEnabled() && !TextUtils.isEmpty(getText()) && !TextUtils.isEmpty(getHint());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isHintFloating()) {
            mFloatingHintPaint.setTextSize(getTextSize() * FLOATING_HINT_SCALE);
            mFloatingHintPaint.setColor(getCurrentHintTextColor());
            mFloatingHintPaint.setTypeface(getTypeface());
            final float baseline = getScrollY() + Math.max(-mFloatingHintPaint.ascent(), getPaddingTop());
            canvas.drawText(getHint().toString(), getScrollX() + getCompoundPaddingLeft(), baseline, mFloatingHintPaint);
        }
    }
}
