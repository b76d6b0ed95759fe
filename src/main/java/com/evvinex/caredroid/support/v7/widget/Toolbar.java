package com.evvinex.caredroid.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's toolbar. The appcompat toolbar does the work; module screens and
 * {@code ModuleToolbar} name this class and its menu listener.
 */
public class Toolbar extends androidx.appcompat.widget.Toolbar {

    /**
     * Told when an item of the toolbar's menu is clicked.
     */
    public interface OnMenuItemClickListener extends androidx.appcompat.widget.Toolbar.OnMenuItemClickListener {
    }

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
