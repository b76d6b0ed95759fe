package com.evvinex.caredroid.android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The app's bottom sheet behavior: the material behavior does the work; subclasses say through
 * {@link #letContentScrollUp()} whether the sheet's content can still scroll up, and while it can,
 * a downward drag on the expanded sheet scrolls the content instead of dragging the sheet.
 */
public class BottomSheetBehavior<V extends View> extends com.google.android.material.bottomsheet.BottomSheetBehavior<V> {

    public static final int STATE_DRAGGING = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_DRAGGING;
    public static final int STATE_SETTLING = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_SETTLING;
    public static final int STATE_EXPANDED = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED;
    public static final int STATE_COLLAPSED = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED;
    public static final int STATE_HIDDEN = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN;

    @IntDef({STATE_EXPANDED, STATE_COLLAPSED, STATE_DRAGGING, STATE_SETTLING, STATE_HIDDEN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }

    /**
     * Told of the sheet's state changes and slides.
     */
    public abstract static class BottomSheetCallback extends com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback {
    }

    public BottomSheetBehavior() {
    }

    public BottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Whether the content of the sheet can still scroll towards its top.
     */
    public boolean letContentScrollUp() {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        if (getState() == STATE_EXPANDED && letContentScrollUp()) {
            return false;
        }
        return super.onInterceptTouchEvent(parent, child, event);
    }
}
