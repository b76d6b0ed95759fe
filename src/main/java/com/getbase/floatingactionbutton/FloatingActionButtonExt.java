package com.getbase.floatingactionbutton;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A menu button whose label (the view FloatingActionsMenu makes from its title) takes a text
 * colour and typeface. It sits in the library's package to reach the label view.
 */
public class FloatingActionButtonExt extends FloatingActionButton {

    public FloatingActionButtonExt(Context context) {
        super(context);
    }

    public FloatingActionButtonExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButtonExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextColor(int color) {
        TextView label = getLabelView();
        if (label != null) {
            label.setTextColor(color);
        }
    }

    public void setTextTypeFace(Typeface typeface) {
        TextView label = getLabelView();
        if (label != null) {
            label.setTypeface(typeface);
        }
    }
}
