/*
 * Builds a two-state pencil button whose icon, not its background, carries the given color.
 */
package com.evvinex.caredroid.careapp.ui.common;

import android.content.res.Resources;

import com.evvinex.caredroid.careapp.medications.R;

public class ColoredEditDrawable extends ColoredStateDrawable {

    public ColoredEditDrawable(final Resources resources, final int color) {
        // Passing true multiplies the background by white, which leaves it unchanged, and tints
        // the icon instead.
        super(resources, R.drawable.ic_compose_pencil_background, R.drawable.ic_compose_pencil,  R.drawable.ic_compose_pencil_background_pressed,
                R.drawable.ic_compose_pencil_pressed, color, true);
    }
}
