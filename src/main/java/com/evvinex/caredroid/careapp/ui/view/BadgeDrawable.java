package com.evvinex.caredroid.careapp.ui.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A badge: a red pill holding a number ({@link #TYPE_NUMBER}) or a short text
 * ({@link #TYPE_TEXT}), in white.
 */
public class BadgeDrawable extends Drawable {

    public static final int TYPE_NUMBER = 1;
    public static final int TYPE_TEXT = 2;
    public static final int MAX_NUMBER = 99;

    public final int mType;
    public final String mText;
    public final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float mTextSize;

    public BadgeDrawable(Builder builder) {
        mType = builder.mType;
        mText = mType == TYPE_NUMBER
                ? (builder.mNumber > MAX_NUMBER ? MAX_NUMBER + "+" : String.valueOf(builder.mNumber))
                : (builder.mText1 == null ? "" : builder.mText1);
        mTextSize = builder.mTextSize;
        mBackgroundPaint.setColor(builder.mBadgeColor);
        mTextPaint.setColor(builder.mTextColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setFakeBoldText(true);
    }

    public String getText() {
        return mText;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (mTextSize * 1.6f);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) Math.max(getIntrinsicHeight(), mTextPaint.measureText(mText) + mTextSize);
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect b = getBounds();
        final RectF rect = new RectF(b);
        final float radius = rect.height() / 2f;
        canvas.drawRoundRect(rect, radius, radius, mBackgroundPaint);
        final float y = rect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mText, rect.centerX(), y, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mBackgroundPaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mBackgroundPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        int mType = TYPE_NUMBER;
        int mNumber;
        String mText1;
        int mBadgeColor = 0xFFE53935;
        int mTextColor = Color.WHITE;
        float mTextSize = 24f;

        public Builder() {
        }

        public Builder type(int type) {
            mType = type;
            return this;
        }

        public Builder number(int number) {
            mNumber = number;
            return this;
        }

        public Builder text1(String text) {
            mText1 = text;
            return this;
        }

        public BadgeDrawable build() {
            return new BadgeDrawable(this);
        }
    }
}
