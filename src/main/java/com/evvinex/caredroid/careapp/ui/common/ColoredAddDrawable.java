/*
 * Builds a two-state plus button: the background takes the given color, and the icon is white.
 */
package com.evvinex.caredroid.careapp.ui.common;

import android.content.res.Resources;

import com.evvinex.caredroid.careapp.medications.R;

public class ColoredAddDrawable extends ColoredStateDrawable {

    public ColoredAddDrawable(final Resources resources, final int color) {
        // The same icon serves both states; only the background changes on press.
        super(resources, R.drawable.ic_compose_plus_background, R.drawable.ic_compose_plus, R.drawable.ic_compose_plus_background_pressed,
                R.drawable.ic_compose_plus, color);
    }

}
