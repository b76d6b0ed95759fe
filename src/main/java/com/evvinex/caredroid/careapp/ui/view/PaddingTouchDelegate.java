package com.evvinex.caredroid.careapp.ui.view;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Widens the touch area of a child view inside its parent by the given padding.
 */
public final class PaddingTouchDelegate {

    private PaddingTouchDelegate() {
    }

    /**
     * Once the parent is laid out, touches on the child's bounds grown by padding (left, top,
     * right, bottom of the rect) reach the child.
     */
    public static void setupDelegate(final View parent, final View child, final Rect padding) {
        parent.post(new Runnable() {
            @Override
            public void run() {
                final Rect bounds = new Rect();
                child.getHitRect(bounds);
                bounds.left -= padding.left;
                bounds.top -= padding.top;
                bounds.right += padding.right;
                bounds.bottom += padding.bottom;
                parent.setTouchDelegate(new TouchDelegate(bounds, child));
            }
        });
    }
}
