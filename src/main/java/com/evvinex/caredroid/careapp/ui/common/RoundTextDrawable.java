package com.evvinex.caredroid.careapp.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A filled circle of the given colour with a short text (e.g. a percentage) centred in white.
 */
public class RoundTextDrawable extends Drawable {

    /** Text height as a share of the circle's diameter. */
    public static final float TEXT_SCALE = 0.3f;

    public final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public String mText = "";

    public RoundTextDrawable(Context context, int color) {
        mCirclePaint.setColor(color);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        invalidateSelf();
    }

    public String getText() {
        return mText;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        final float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, mCirclePaint);
        mTextPaint.setTextSize(2 * radius * TEXT_SCALE);
        final float y = bounds.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mText, bounds.exactCenterX(), y, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mCirclePaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mCirclePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
