/*
 * Draws a horizontal divider drawable for each visible RecyclerView child, placed either just
 * below the child's bottom margin or at its top margin. For each child, the Listener decides by
 * adapter position whether to draw. It may also supply a padding Rect that insets the divider;
 * otherwise the shared mPadding is used. Instances come only through the Builder, which creates
 * the decoration with the app's divider drawable and forwards direction, listener and padding to
 * the setters. The default listener refuses every position, so no divider appears until a listener
 * that returns true is set.
 */
package com.evvinex.caredroid.careapp.ui.view.decorations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.caredroid.careapp.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A single drawable is reused for every child, and its bounds and alpha are reset before each
     * draw.
     */
    public final Drawable mDivider;

    /**
     * An empty Rect with all insets zero, so by default the divider spans the parent's width
     * inside the parent's padding.
     */
    public static final Rect DEFAULT_PADDING = new Rect();

    /**
     * A marker annotation for direction ints that lists no allowed values, so any int compiles;
     * every value other than BOTTOM places the divider at the top.
     */
    public @interface Direction {
    }

    public Listener mListener = Listener.FALLBACK;
    public static final int BOTTOM = 0;
    public static final int TOP = 1;

    public Rect mPadding = DEFAULT_PADDING;
    @Direction
    public int mDirection = BOTTOM;

    /**
     * Private, so the Builder is the only way to create an instance.
     */
    private DividerItemDecoration(Context context) {
        mDivider = context.getResources().getDrawable(R.drawable.divider);
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    /**
     * Runs after the children are drawn, so dividers appear on top of item content.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The horizontal extent is the parent's content area; per-child padding narrows it
        // further.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            boolean drawDivider = true;
            Rect padding = mPadding;
            if (mListener != null) {
                int position = parent.getChildAdapterPosition(child);
                // A child without an adapter position gets a negative value and no divider.
                drawDivider = (position >= 0) && mListener.shouldDrawDivider(position);
                Rect dividerPadding = mListener.getDividerPadding(position);
                if (dividerPadding != null) {
                    padding = dividerPadding;
                }
            }

            if (drawDivider) {
                ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
                // Adding 0.5 before the int cast rounds the translation, so 2.6 becomes 3 and the
                // divider follows a child that is moving vertically.
                int floatOffset = (int) (child.getTranslationY() + 0.5f);
                int top = floatOffset;
                if (mDirection == BOTTOM) {
                    // Example for BOTTOM: a child bottom of 100, a bottomMargin of 4, no
                    // translation and a 2px drawable give bounds from 104 to 106 before padding.
                    top += child.getBottom() + params.bottomMargin;
                } else {
                    top += child.getTop() - params.topMargin;
                }

                final int bottom = top + mDivider.getIntrinsicHeight();
                // Matches the child's fade, so an alpha of 0.5 maps to 127.
                mDivider.setAlpha((int) (child.getAlpha() * 255));
                mDivider.setBounds(left + padding.left, top + padding.top, right - padding.right,
                    bottom - padding.bottom);
                mDivider.draw(c);
            }
        }
    }

    public void setDirection(@Direction int direction) {
        mDirection = direction;
    }

    public void setListener(Listener listener) {
        // A null listener resets the field to FALLBACK instead of storing null.
        mListener = listener == null ? Listener.FALLBACK : listener;
    }

    public void setPadding(Rect padding) {
        // A null padding resets the field to the shared empty Rect.
        mPadding = padding == null ? DEFAULT_PADDING : padding;
    }

    public interface Listener {
        boolean shouldDrawDivider(int position);

        Rect getDividerPadding(int position);


        Listener FALLBACK = new Listener() {

            @Override
            public boolean shouldDrawDivider(int position) {
                return false;
            }

            @Override
            public Rect getDividerPadding(int position) {
                return null;
            }
        };
    }

    /**
     * Holds the one decoration it created, and build returns that same instance, so builder calls
     * made after build still change it.
     */
    public static class Builder {

        public DividerItemDecoration mDividerItemDecoration;

        public Builder(Context context) {
            mDividerItemDecoration = new DividerItemDecoration(context);
        }

        public DividerItemDecoration build() {
            return mDividerItemDecoration;
        }

        public Builder direction(@Direction int direction) {
            mDividerItemDecoration.setDirection(direction);
            return this;

        }

        public Builder listener(Listener listener) {
            mDividerItemDecoration.setListener(listener);
            return this;
        }

        public Builder padding(Rect padding) {
            mDividerItemDecoration.setPadding(padding);
            return this;
        }
    }
}
