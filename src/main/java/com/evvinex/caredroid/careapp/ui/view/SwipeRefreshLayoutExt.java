/*
 * SwipeRefreshLayout variant with grey progress colours that can be told which children to check
 * for upward scroll, and can be locked so it intercepts no touches. canChildScrollUp uses the
 * listed children when any are set and the parent's own check otherwise; setLocked gates
 * onInterceptTouchEvent.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.evvinex.caredroid.android.support.v4.SwipeRefreshLayout;
import com.evvinex.caredroid.careapp.R;

public class SwipeRefreshLayoutExt extends SwipeRefreshLayout {

    //==============================================================================================
    // Variables
    //==============================================================================================

    public View[] mSwipeableChildren;
    /**
     * While true, onInterceptTouchEvent returns false, so touches pass to the children.
     */
    public boolean mLocked = false;

    //==============================================================================================
    // Constructor
    //==============================================================================================

    public SwipeRefreshLayoutExt(Context context) {
        // Delegates so the colour setup also runs for this constructor.
        this(context, null);
    }

    public SwipeRefreshLayoutExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skip the color setup in the layout editor
        if (isInEditMode()) {
            return;
        }
        //Customizing swipe refresh layout colors
        setColorSchemeColors(
                ContextCompat.getColor(context, R.color.cz_grey_100),
                ContextCompat.getColor(context, R.color.cz_grey_200),
                ContextCompat.getColor(context, R.color.cz_grey_100),
                ContextCompat.getColor(context, R.color.cz_grey_200));
    }

    //==============================================================================================
    // Public methods
    //==============================================================================================

    @Override
    public boolean canChildScrollUp() {
        if (mSwipeableChildren != null && mSwipeableChildren.length > 0) {
            for (View view : mSwipeableChildren) {
                // False as soon as one shown child cannot scroll up (direction -1); true only when
                // every shown child can. Null and hidden entries are skipped, so all-hidden gives
                // true. Example: one list scrolled down and one at its top gives false.
                if (view != null && view.isShown() && !ViewCompat.canScrollVertically(view, -1)) {
                    return false;
                }
            }
            return true;
        }
        return super.canChildScrollUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !mLocked && super.onInterceptTouchEvent(event);
    }

    //==============================================================================================
    // Public methods
    //==============================================================================================

    public boolean isLocked() {
        return mLocked;
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    public void setSwipeableChildren(int... resId) {
        // Ids are resolved once, now, so children must already be inflated; an unknown id stores
        // null, which canChildScrollUp skips.
        mSwipeableChildren = new View[resId.length];
        for (int i = 0; i < resId.length; i++) {
            mSwipeableChildren[i] = findViewById(resId[i]);
        }
    }

    public void setSwipeableChildren(View... views) {
        // References go into a new array, so later changes to the caller's array have no effect;
        // no arguments restore the parent's check.
        mSwipeableChildren = new View[views.length];
        for (int i = 0; i < views.length; i++) {
            mSwipeableChildren[i] = views[i];
        }
    }
}
