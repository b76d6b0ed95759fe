/*
 * Wraps an Android Toast and picks its duration from a style: ALERT shows long and INFO shows
 * short. The static helpers build a toast from a string resource or from text and show it at once,
 * optionally with a gravity.
 */
package com.evvinex.caredroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

/**
 * A manager to display custom toasts of CareDroid
 * 
 */
public final class CareDroidToast {

    // -------------------------------------------------
    // Enums
    // -------------------------------------------------

    public enum Style {
        /** The alert style for a toast */
        ALERT,
        /** The default style for a toast */
        INFO
    }

    // -------------------------------------------------
    // Fields
    // -------------------------------------------------

    public Toast mToast;

    // -------------------------------------------------
    // Properties
    // -------------------------------------------------

    /**
     * Shows the given toast
     */
    public void show() {
        if (mToast != null) {
            mToast.show();
        }
    }

    // -------------------------------------------------
    // Factory
    // -------------------------------------------------

    public static CareDroidToast makeText(Context context, int textId, Style style) {
        String text = context.getString(textId);
        return new CareDroidToast(context, text, style, 0);
    }

    /**
     * Returns silently on a null context. In makeText and the CharSequence overloads, a null
     * context fails instead.
     */
    public static void showText(Context context, int textId, Style style) {
        if (context == null) {
            return;
        }
        String text = context.getString(textId);
        CareDroidToast careDroidToast = new CareDroidToast(context, text, style, 0);
        careDroidToast.show();
    }

    public static void showText(Context context, CharSequence text, Style style) {
        new CareDroidToast(context, text, style, 0).show();
    }

    public static void showText(Context context, CharSequence text, Style style, int gravity) {
        new CareDroidToast(context, text, style, gravity).show();
    }

    /**
     * Suppresses the lint check for a toast made without show(), because showing is left to
     * show().
     */
    @SuppressLint("ShowToast")
    public CareDroidToast(Context context, CharSequence text, Style style, int gravity) {
        if ((context == null) || (text == null) || (style == null)) {
            throw new IllegalArgumentException("Null parameters are not accepted");
        }

        // Only ALERT maps to LENGTH_LONG; INFO gets LENGTH_SHORT.
        mToast = Toast.makeText(context, text, style == Style.ALERT ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        // Gravity 0 keeps the system's default placement; any other value is applied with zero x
        // and y offsets.
        if (gravity != 0) {
            mToast.setGravity(gravity, 0, 0);
        }
    }
}
