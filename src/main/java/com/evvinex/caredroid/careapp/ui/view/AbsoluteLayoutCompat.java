/*
 * Lays out children at fixed pixel offsets stored in their LayoutParams, measured from the padded
 * top-left corner. onMeasure measures the children, then sizes the container to the farthest child
 * edge plus padding. onLayout then places each child at its offset with the size recorded during
 * measuring, so it relies on measuring having run first. Children marked GONE are skipped in both
 * passes.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Replacement for {@link android.widget.AbsoluteLayout}: children are placed at the x/y offsets
 * given in their {@link LayoutParams}.
 */
public class AbsoluteLayoutCompat extends ViewGroup {

    public static class LayoutParams extends android.view.ViewGroup.LayoutParams {
        public int x;
        public int y;

        public LayoutParams(int width, int height, int x, int y) {
            super(width, height);
            this.x = x;
            this.y = y;
        }

        /**
         * Only width and height are read from XML, so x and y stay 0 for inflated children.
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(android.view.ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public AbsoluteLayoutCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AbsoluteLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsoluteLayoutCompat(Context context) {
        super(context);
    }

    /**
     * Accepting only this class's params is what makes the casts in onMeasure and onLayout valid.
     * Other params are converted by generateLayoutParams, with x and y set to 0.
     */
    @Override
    public boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }


    @Override
    public android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
    }

    @Override
    public android.view.ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    public android.view.ViewGroup.LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * False shows pressed state at once, since there is no scrolling to rule out first.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // E.g. x=10 with 8px left padding puts the child's left edge at 18.
                int childLeft = lp.x + getPaddingLeft();
                int childTop = lp.y + getPaddingTop();
                int childRight = childLeft + child.getMeasuredWidth();
                int childBottom = childTop + child.getMeasuredHeight();
                child.layout(childLeft, childTop, childRight, childBottom);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        final int count = getChildCount();
        // The parent's specs are passed unchanged, so a child's offset does not shrink the space
        // it may claim.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int childRight = lp.x + child.getMeasuredWidth();
                int childBottom = lp.y + child.getMeasuredHeight();
                maxWidth = Math.max(maxWidth, childRight);
                maxHeight = Math.max(maxHeight, childBottom);
            }
        }
        // E.g. one child at x=10, width 50, with 8px padding on each side gives 60 + 16 = 76,
        // before the minimum size and the parent's spec apply.
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
        setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, 0),
                resolveSizeAndState(maxHeight, heightMeasureSpec, 0));
    }
}
