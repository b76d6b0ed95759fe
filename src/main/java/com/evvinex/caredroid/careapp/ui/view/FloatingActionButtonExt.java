package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The app's floating action button (the material one does the work).
 */
public class FloatingActionButtonExt extends FloatingActionButton {

    public FloatingActionButtonExt(Context context) {
        super(context);
    }

    public FloatingActionButtonExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButtonExt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
