/*
 * Sets up a ScrollView that turns on nested scrolling and computes a height value from the screen
 * when it is constructed. Every constructor calls init after the superclass constructor. The view
 * also holds a NonScrollableEventListener, which is assigned through its setter.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ScrollView;

import com.evvinex.caredroid.ktx.MathKt;

public class DelegateNonScrollEventScrollView extends ScrollView {
    public float mClampHeight;
    public NonScrollableEventListener mNonScrollableEventListener;

    public DelegateNonScrollEventScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DelegateNonScrollEventScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The four-argument superclass constructor exists only from Lollipop on, hence the target
     * level.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DelegateNonScrollEventScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public DelegateNonScrollEventScrollView(Context context) {
        super(context);
        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        // This is an API 21 View method, which is why init suppresses the NewApi lint warning.
        setNestedScrollingEnabled(true);

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The height is taken from the display metrics once, at construction.
        mClampHeight = MathKt.clamp1(metrics.heightPixels, 1000, 1000);
    }

    public void setNonScrollableEventListener(NonScrollableEventListener l) {
        mNonScrollableEventListener = l;
    }
}
