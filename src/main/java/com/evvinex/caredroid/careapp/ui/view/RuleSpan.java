/*
 * Draws a black horizontal bar through the middle of each line it covers, 2 dp thick (1 dp above
 * and below the centre), from left to right. The paint's color is saved and restored because the
 * same paint is then used to draw the text.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

import com.evvinex.caredroid.ktx.ContextKt;

public class RuleSpan implements LineBackgroundSpan {

    public final float mHeight;

    public RuleSpan(Context context) {
        mHeight = ContextKt.dp2PxF(context, 1);
    }

    @Override
    public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom, CharSequence text, int start, int end, int lnum) {
        int color = p.getColor();
        float middle = (bottom + top) / 2f;
        p.setColor(Color.BLACK);
        c.drawRect(left, middle - mHeight, right, middle + mHeight, p);
        p.setColor(color);
    }
}
