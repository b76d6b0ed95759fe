package com.evvinex.caredroid.careapp.ui.view.overlapping;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The header under an {@link OverlappingPaneLayout}: as the pane slides over it, the header card is
 * clipped to the part still shown.
 */
public class OverlappingHeaderView extends FrameLayout {

    /**
     * The screen area of the header's hover target (e.g. its round image), shared by all headers.
     */
    public static final Rect HOVER_ZONE = new Rect();

    public float mVisibleFraction = 1f;

    public OverlappingHeaderView(Context context) {
        super(context);
    }

    public OverlappingHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows only the top part of the header, the given fraction (0 to 1) of its height.
     */
    public void clipCard(float visibleFraction) {
        mVisibleFraction = Math.max(0f, Math.min(1f, visibleFraction));
        setClipBounds(new Rect(0, 0, getWidth(), Math.round(getHeight() * mVisibleFraction)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setClipBounds(new Rect(0, 0, w, Math.round(h * mVisibleFraction)));
    }
}
