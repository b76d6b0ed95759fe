package com.evvinex.caredroid.careapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * A simple {@link android.widget.LinearLayout} that handle HitRect click events, as well as standard
 * one provided by Android.
 */
public class HitRectLinearLayout extends LinearLayout {

    /**
     * Basic interface used to catch selection events on {@link HitRectLinearLayout}.
     */
    public interface Callback {

        /**
         * Call the callback when an hit rect area is selected.
         *
         * @param hitRect the selected hit rect area.
         * @return true if the event has been consumed, false otherwise.
         */
        public boolean onHitRectAreaClicked(RectF hitRect);

    }

    /**
     * Default {@link Callback} implementation used internally.
     */
    public static class Fallback implements Callback {

        public static final Callback INSTANCE = new Fallback();

        @Override
        public boolean onHitRectAreaClicked(RectF hitRect) {
            return false;
        }
    }

    /**
     * This is a hash set of mutable RectF keys, so a rectangle mutated after being added may no
     * longer be found. Adding an equal rectangle again has no effect.
     */
    public final Set<RectF> mHitRectAreas = new HashSet<RectF>();

    public Callback mCallback = Fallback.INSTANCE;

    /**
     * @see #HitRectLinearLayout(android.content.Context, android.util.AttributeSet, int, int)
     */
    public HitRectLinearLayout(Context context) {
        super(context);
    }

    /**
     * @see #HitRectLinearLayout(android.content.Context, android.util.AttributeSet, int, int)
     */
    public HitRectLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @see #HitRectLinearLayout(android.content.Context, android.util.AttributeSet, int, int)
     */
    public HitRectLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @see #HitRectLinearLayout(android.content.Context, android.util.AttributeSet, int, int)
     */
    @TargetApi (21)
    public HitRectLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Add an hit on the layout at given coordinates.
     *
     * @param hitRect the hit rect area.
     */
    public void addHitRectArea(RectF hitRect) {
        mHitRectAreas.add(hitRect);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        // Only the finger-up action is tested, without a pointer-index mask. Down and move events
        // always pass through to the children.
        if (MotionEvent.ACTION_UP == ev.getAction()) {
            for (RectF hitRect : mHitRectAreas) {
                // Edges are inclusive. When rectangles overlap, all of them are notified, and the
                // last one's return value decides.
                if (ev.getX() >= hitRect.left && ev.getX() <= hitRect.right) {
                    if (ev.getY() >= hitRect.top && ev.getY() <= hitRect.bottom) {
                        // Dispatch the event
                        intercept = mCallback.onHitRectAreaClicked(hitRect);
                    }
                }
            }
        }
        return intercept;
    }

    /**
     * Changes the hit rect area interaction callback.
     *
     * @param callback the new callback to use.
     */
    public void setCallback(Callback callback) {
        // Null falls back to a callback that never consumes, so touches are never intercepted.
        mCallback = (null != callback) ? callback : Fallback.INSTANCE;
    }
}
