/*
 * Loads font files from the assets "fonts/" folder on first request and keeps each one in memory
 * inside one shared instance, keyed by the hash code of its file name. createInstance must be
 * called once before getInstance. Later createInstance calls return the existing instance and
 * ignore their context. getTypeFace is synchronized, so concurrent first requests load a font only
 * once.
 */
package com.evvinex.caredroid.careapp.ui.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.SparseArray;

public class TypefaceCache {

    public static final String TISA_MOBI_PRO_ITALIC = "TisaMobiPro-Italic.ttf";
    public static final String TISA_MOBI_PRO = "TisaMobiPro.ttf";
    public static final String SOURCE_SANS_PRO = "SourceSansPro-Regular.otf";

    private static TypefaceCache sInstance = null;

    private final SparseArray<Typeface> mTypefaceCache;
    private final AssetManager mAssetManager;

    public TypefaceCache(Context context, String... typefaceToDisplay) {
        mAssetManager = context.getAssets();
        mTypefaceCache = new SparseArray<Typeface>(50);
    }

    public static synchronized TypefaceCache createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TypefaceCache(context.getApplicationContext());
        }
        return sInstance;
    }

    public static synchronized TypefaceCache getInstance() {
        if (sInstance == null) {
            // Reached when getInstance runs before any createInstance call.
            throw new IllegalStateException("Font controller instance invalid");
        }
        return sInstance;
    }

    public synchronized Typeface getTypeFace(String fontName) {
        final int id = fontName.hashCode();
        if (mTypefaceCache.get(id) == null) {
            // The path is relative to the assets root, e.g. "fonts/TisaMobiPro.ttf" for
            // TISA_MOBI_PRO.
            mTypefaceCache.put(id, Typeface.createFromAsset(mAssetManager, "fonts/" + fontName));
        }
        return mTypefaceCache.get(id);
    }
}
