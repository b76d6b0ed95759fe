package com.evvinex.caredroid.careapp.ui.common.picker.internal.media.base;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;

/**
 * A picked media file (image or video), with the helpers that read its extension and size from the
 * file.
 */
@SuppressWarnings("serial")
public abstract class ResourceMedia implements Resource, Cloneable {

    /** The width of the media in pixels, as text; null when unknown. */
    public abstract String getWidth();

    /** The height of the media in pixels, as text; null when unknown. */
    public abstract String getHeight();

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * The extension of the file, lower case and without the dot; empty when it has none.
     */
    public static String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        final int slash = path.lastIndexOf('/');
        final int dot = path.lastIndexOf('.');
        return dot > slash ? path.substring(dot + 1).toLowerCase(java.util.Locale.US) : "";
    }

    public static String getWidth(String path) {
        final BitmapFactory.Options options = readBounds(path);
        return options == null ? null : String.valueOf(options.outWidth);
    }

    public static String getHeight(String path) {
        final BitmapFactory.Options options = readBounds(path);
        return options == null ? null : String.valueOf(options.outHeight);
    }

    /** Reads only the size of the image file; null when it is not a readable image. */
    public static BitmapFactory.Options readBounds(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0 ? options : null;
    }
}
