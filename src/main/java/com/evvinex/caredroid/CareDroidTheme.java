/*
 * Keeps one process-wide set of resolved colour palettes, one per dynamic theme style, and exposes
 * the active one. createInstance must run once before getInstance, from, setDialog or the colour
 * getters, and a second call throws. Each Theme reads its colours from theme attributes and colour
 * resources when it is built. getTheme prefers the overriding theme over the current one.
 */
package com.evvinex.caredroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.ktx.FontKt;

import java.util.HashMap;

public class CareDroidTheme {

    public static final class Theme {

        /**
         * Resolves attr within the given style to a resource id, then loads that colour. If the
         * attribute names no resource, getResourceId returns its default of 0. The TypedArray is
         * recycled before returning.
         */
        public static int getColor(Context context, int style, int attr) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(style, new int[] {
                attr
            });
            int color = context.getResources().getColor(ta.getResourceId(0, 0));
            ta.recycle();
            return color;
        }

        public final Context mContext;

        public int mThemeId;

        public int mPrimaryColor;

        public int mPrimaryDarkColor;

        public int mColorAccent;

        public int mColorReport;

        public int mColorLabel;

        public int mStatusBarColor;

        public int mInactiveTextColor;

        public int mBackgroundFillColor;

        public Theme(Context context, int themeId) {
            mContext = context;
            mThemeId = themeId;
            getColor(mContext, themeId, R.attr.colorSuggested);
            mPrimaryColor = getColor(mContext, themeId, R.attr.colorPrimary);
            mPrimaryDarkColor = getColor(mContext, themeId, R.attr.colorPrimaryDark);
            mColorAccent = getColor(mContext, themeId, R.attr.colorAccent);
            mColorReport = getColor(mContext, themeId, R.attr.colorReport);
            mColorLabel = getColor(mContext, themeId, R.attr.colorLabel);

            // These colours come from colour resources directly rather than from the style, so
            // every Theme built with the same context gets the same values.
            mStatusBarColor = mContext.getResources().getColor(R.color.statusbar_background);
            mContext.getResources().getColor(R.color.toolbar_background);
            mInactiveTextColor = mContext.getResources().getColor(R.color.cz_text_inactive);
            mBackgroundFillColor = mContext.getResources().getColor(R.color.cz_background_fill);
            mContext.getResources().getColor(R.color.cz_text);
        }
    }

    public static final Object sLock = new Object();

    public static CareDroidTheme sInstance;

    /**
     * A Theme is built up front for each of these styles; the first is also the default selected
     * at construction.
     */
    public final static int[] sEvviNexStyles = new int[] {
            R.style.Theme_CZ_Dynamic_Default,
            R.style.Theme_CZ_Dynamic_EvviNex1,
            R.style.Theme_CZ_Dynamic_EvviNex2,
            R.style.Theme_CZ_Dynamic_EvviNex3,
            R.style.Theme_CZ_Dynamic_EvviNex4,
            R.style.Theme_CZ_Dynamic_EvviNex5
    };

    /**
     * Keyed by style resource id and filled once in the constructor.
     */
    public final HashMap<Integer, Theme> mThemes = new HashMap<Integer, Theme>();

    public Context mApplicationContext;

    public Theme mCurrentTheme;

    /**
     * When set, getTheme returns this instead of mCurrentTheme.
     */
    public Theme mOveriddenTheme;

    /**
     * Guarded by sLock, so two concurrent callers cannot both create an instance; the later one
     * gets IllegalStateException.
     */
    public static void createInstance(Context context) {
        synchronized (sLock) {
            if (sInstance != null) {
                throw new IllegalStateException("CareDroidTheme instance already created.");
            }
            sInstance = new CareDroidTheme(context);
        }
    }

    /**
     * Acts only in a layout editor preview. The exception from a repeated creation is swallowed,
     * so several preview views can each call this.
     */
    public static void createInstanceForEditMode(View view) {
        if (view.isInEditMode()) {
            try {
                createInstance(view.getContext());
            } catch (Exception ignore) {
                // Do nothing
            }
        }
    }

    /**
     * Wraps the caller's context in the active theme's style and clones the inflater onto it, so
     * inflated views resolve attributes against that theme. Throws if no instance exists yet.
     */
    public static LayoutInflater from(Context context) {
        CareDroidTheme s = CareDroidTheme.getInstance();
        CareDroidTheme.Theme theme = s.getTheme();
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, theme.mThemeId);
        return LayoutInflater.from(context).cloneInContext(contextThemeWrapper);
    }

    /**
     * The app font in the given style (0 regular, 2 bold).
     */
    public static Typeface getFont(Context context, int style) {
        return FontKt.getFont(context, style);
    }

    public static CareDroidTheme getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                throw new IllegalStateException("CareDroidTheme is not created. Did you call createInstance?");
            }
            return sInstance;
        }
    }

    /**
     * Tints each of the positive, negative and neutral buttons with the accent colour. getButton
     * can return null, for example before the dialog is created, and such buttons are skipped.
     */
    public static void setDialog(AlertDialog dialog) {
        Button btn;
        int color = CareDroidTheme.getInstance().getColorAccent();
        if ((btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE)) != null) {
            btn.setTextColor(color);
        }
        if ((btn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)) != null) {
            btn.setTextColor(color);
        }
        if ((btn = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)) != null) {
            btn.setTextColor(color);
        }
    }

    /**
     * Uses the application context, so the singleton keeps no activity reference. It builds every
     * style's palette up front and selects the default.
     */
    public CareDroidTheme(Context context) {
        this.mApplicationContext = context.getApplicationContext();
        for (int sEvviNexStyle : sEvviNexStyles) {
            this.mThemes.put(sEvviNexStyle, new Theme(this.mApplicationContext, sEvviNexStyle));
        }
        mCurrentTheme = this.mThemes.get(R.style.Theme_CZ_Dynamic_Default);
    }

    public int getColorAccent() {
        return getTheme().mColorAccent;
    }

    public int getColorReport() {
        return getTheme().mColorReport;
    }

    public Theme getDefaultTheme() {
        return mThemes.get(R.style.Theme_CZ_Dynamic_Default);
    }

    public int getPrimaryColor() {
        return getTheme().mPrimaryColor;
    }

    public int getPrimaryDarkColor() {
        return getTheme().mPrimaryDarkColor;
    }

    public Theme getTheme() {
        return mOveriddenTheme == null ? mCurrentTheme : mOveriddenTheme;
    }

    /**
     * Restores the default as the current theme but leaves mOveriddenTheme as it is, so getTheme
     * may still return the override.
     */
    public void reset() {
        synchronized (sLock) {
            mCurrentTheme = getDefaultTheme();
        }
    }
}
