package com.evvinex.caredroid.careapp.ui.common;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

/**
 * Two states, pressed and normal, each built from a background and an icon; only the one matching
 * the view's state is drawn.
 */
public class ColoredStateDrawable extends StateListDrawable {

    public ColoredStateDrawable(final Resources resources, final int drawable, final int icon, final int pressedDrawable, final int pressedIcon,
            final int color) {
        this(resources.getDrawable(drawable), resources.getDrawable(icon), resources.getDrawable(pressedDrawable), resources.getDrawable(pressedIcon),
                color, false);
    }

    public ColoredStateDrawable(final Resources resources, final int drawable, final int icon, final int pressedDrawable, final int pressedIcon,
            final int color, final boolean invertDrawable) {
        this(resources.getDrawable(drawable), resources.getDrawable(icon), resources.getDrawable(pressedDrawable), resources.getDrawable(pressedIcon),
                color, invertDrawable);
    }

    public ColoredStateDrawable(final Drawable drawable, final Drawable icon, final Drawable pressedDrawable, final Drawable pressedIcon,
            final int color, final boolean invertDrawable) {
        // Each pair is wrapped in its own LayerDrawable so the icon always draws above its own
        // background. The pressed pair comes first, since the first matching state is drawn.
        addState(new int[] { android.R.attr.state_pressed }, new LayerDrawable(buildDrawable(pressedDrawable, pressedIcon, color, invertDrawable)));
        addState(StateSet.WILD_CARD, new LayerDrawable(buildDrawable(drawable, icon, color, invertDrawable)));
    }

    private static Drawable[] buildDrawable(final Drawable drawable, final Drawable icon, final int color, final boolean invertDrawable) {
        // mutate() keeps the color filter from reaching other drawables loaded from the same
        // resource.
        final Drawable actionDrawable = drawable.mutate();
        final Drawable actionIcon = icon.mutate();

        // Without inversion the background is painted in the color; with inversion it is
        // multiplied by white, which leaves its pixels unchanged.
        actionDrawable.setColorFilter(!invertDrawable ? color : Color.WHITE, !invertDrawable ? Mode.SRC_ATOP : Mode.MULTIPLY);
        // The icon gets the opposite treatment: colored when inverted, otherwise painted white.
        actionIcon.setColorFilter(invertDrawable ? color : Color.WHITE, Mode.SRC_ATOP);

        return new Drawable[] { actionDrawable, actionIcon };
    }

}
