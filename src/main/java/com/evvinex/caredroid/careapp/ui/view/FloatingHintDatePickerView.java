package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A date picker field whose hint floats above the chosen date.
 */
public class FloatingHintDatePickerView extends DatePickerView {

    public FloatingHintDatePickerView(Context context) {
        super(context);
    }

    public FloatingHintDatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingHintDatePickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFloatingEnabled() {
        return true;
    }
}
