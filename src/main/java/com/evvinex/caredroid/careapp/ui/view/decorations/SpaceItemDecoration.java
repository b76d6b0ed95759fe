/*
 * Reserves space around RecyclerView items and paints that space with a solid colour. For each
 * adapter position, the Listener supplies a Rect of left, top, right and bottom gaps and a colour.
 * getItemOffsets turns the Rect into item offsets, and onDraw fills the same gaps with one reused
 * ColorDrawable, beneath the item content. A null Rect means that item gets no offset and nothing
 * is drawn for it.
 */
package com.evvinex.caredroid.careapp.ui.view.decorations;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    public Listener mListener;
    public ColorDrawable mColorDrawable;

    public SpaceItemDecoration(Listener listener) {
        mListener = listener;
        mColorDrawable = new ColorDrawable();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Children without an adapter position, or with a null Rect, fall back to the base
        // offsets, which are zero.
        Rect margin = null;
        int position = parent.getChildAdapterPosition(view);
        if (position >= 0) {
            margin = mListener.getSpaceRect(position);
        }
        if (margin != null) {
            outRect.set(margin);
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // Despite its name, this holds the adapter position; a negative value means the child
            // has no position, and the child is skipped.
            int margin = parent.getChildAdapterPosition(child);
            if (margin < 0) {
                continue;
            }
            int color = mListener.getSpaceColor(margin);
            Rect rect = mListener.getSpaceRect(margin);
            if (rect == null) {
                continue;
            }

            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The cast truncates toward zero, so a translation of 2.6 shifts the strips by 2.
            int floatOffset = (int) child.getTranslationY();

            int topPosition = child.getTop() - params.topMargin + floatOffset;
            int bottomPosition = child.getBottom() + params.bottomMargin + floatOffset;

            mColorDrawable.setColor(color);
            mColorDrawable.setBounds(rect);
            mColorDrawable.setAlpha((int) (child.getAlpha() * 255));

            // The top strip is rect.top tall, above the child's top margin, running from left
            // minus rect.left to right. For a rect of (8,4,8,4) with a top of 100 and a bottom of
            // 200, it covers y 96 to 100.
            mColorDrawable.setBounds(left - rect.left, topPosition - rect.top, right, topPosition);
            mColorDrawable.draw(c);

            // The bottom strip covers y 200 to 204 in the same example.
            mColorDrawable.setBounds(left  - rect.left, bottomPosition, right, bottomPosition + rect.bottom);
            mColorDrawable.draw(c);

            // left side
            mColorDrawable.setBounds(left - rect.left, topPosition - rect.top, left, bottomPosition + rect.bottom);
            mColorDrawable.draw(c);

            // right side
            mColorDrawable.setBounds(right, topPosition - rect.top, right + rect.right, bottomPosition + rect.bottom);
            // The side strips span the full height including both gaps, for example x from right
            // to right+8 over y 96 to 204, which fills the corners the top and bottom strips
            // leave.
            mColorDrawable.draw(c);
        }
    }

    public interface Listener {
        int getSpaceColor(int position);

        Rect getSpaceRect(int position);
    }
}
