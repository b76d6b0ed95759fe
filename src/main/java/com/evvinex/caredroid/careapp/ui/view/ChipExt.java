package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.chip.Chip;

/**
 * The app's chip (the material one does the work).
 */
public class ChipExt extends Chip {

    public ChipExt(Context context) {
        super(context);
    }

    public ChipExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChipExt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
