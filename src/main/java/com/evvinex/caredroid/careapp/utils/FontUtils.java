package com.evvinex.caredroid.careapp.utils;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class FontUtils {

    private FontUtils() {
    }

    /** The default family in the given {@link Typeface} style (NORMAL, BOLD, ITALIC, BOLD_ITALIC). */
    public static Typeface getTypeface(int style) {
        return Typeface.defaultFromStyle(style);
    }

    /** Sets the typeface on the view, or on every text view inside it. */
    public static void applyTypeface(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypeface(group.getChildAt(i), typeface);
            }
        }
    }
}
