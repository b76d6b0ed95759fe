/*
 * Extends a bottom sheet behavior with a pluggable scrollable container, whose view decides
 * whether the sheet's content can still scroll upward. from() finds the behavior on a
 * CoordinatorLayout child. setScrollableContainer swaps the container and never leaves it null.
 */
package com.evvinex.caredroid.careapp.ui.view.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.evvinex.caredroid.android.support.design.widget.BottomSheetBehavior;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;

public class ContainerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public BaseScrollableContainer mScrollableContainer = BaseScrollableContainer.FALLBACK;

    public ContainerBottomSheetBehavior() {
    }

    public ContainerBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Throws IllegalArgumentException when the view is not inside a CoordinatorLayout or its
     * behavior is of another type. The final generic cast is unchecked.
     */
    public static <V extends View> ContainerBottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof ContainerBottomSheetBehavior)) {
            throw new IllegalArgumentException(
                    "The view is not associated with BottomSheetBehavior");
        }
        return (ContainerBottomSheetBehavior<V>) behavior;
    }

    @Override
    public boolean letContentScrollUp() {
        // True only when the container has a view and that view can still scroll toward its top,
        // meaning it is scrolled down from its start. With no view it returns false.
        return mScrollableContainer.getView() != null && mScrollableContainer.getView().canScrollVertically(-1);
    }

    public void setScrollableContainer(BaseScrollableContainer scrollableContainer) {
        // Null is replaced by FALLBACK, so letContentScrollUp can call getView without a null
        // check on the container.
        this.mScrollableContainer = scrollableContainer != null ? scrollableContainer : BaseScrollableContainer.FALLBACK;
    }
}
