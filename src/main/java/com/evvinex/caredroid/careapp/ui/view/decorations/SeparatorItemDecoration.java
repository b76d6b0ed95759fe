package com.evvinex.caredroid.careapp.ui.view.decorations;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a one-pixel line between the items of a list (none after the last).
 */
public class SeparatorItemDecoration extends RecyclerView.ItemDecoration {

    public static final int SEPARATOR_COLOR = 0x1F000000;

    public final Paint mPaint = new Paint();

    public SeparatorItemDecoration() {
        mPaint.setColor(SEPARATOR_COLOR);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        outRect.set(0, 0, 0, position < state.getItemCount() - 1 ? 1 : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) < state.getItemCount() - 1) {
                final float y = child.getBottom() + child.getTranslationY();
                c.drawRect(parent.getPaddingLeft(), y, parent.getWidth() - parent.getPaddingRight(), y + 1, mPaint);
            }
        }
    }
}
