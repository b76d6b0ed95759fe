/*
 * Loads per-device camera overrides from an XML resource named after the build's manufacturer and
 * model, and exposes them through getters. The constructor looks up that resource and, if it
 * exists, parses it; each element's trimmed text is assigned to the field whose name matches the
 * tag. Fields keep their defaults (false, Integer.MAX_VALUE) when there is no profile or no
 * matching tag. getInstance lazily builds one shared instance under sLock.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.camera;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Build;

import com.evvinex.caredroid.CareDroidBugReport;

import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class CZDeviceProfile {

    public static final String TAG = CZDeviceProfile.class.getName();

    public static CZDeviceProfile sInstance = null;
    public final static Object sLock = new Object();

    public boolean forcedPreviewSize = false;
    /**
     * Integer.MAX_VALUE stays in place unless the profile supplies a width; the same holds for the
     * other size fields.
     */
    public int forcedPreviewWidth = Integer.MAX_VALUE;
    public int forcedPreviewHeight = Integer.MAX_VALUE;

    public boolean forcedPictureSize = false;
    public int forcedPictureWidth = Integer.MAX_VALUE;
    public int forcedPictureHeight = Integer.MAX_VALUE;

    public boolean mFlipLandscapeOrientation = false;

    public static CZDeviceProfile getInstance(Context context) {
        synchronized (sLock) {
            // The check and the creation both run under sLock, so concurrent first calls build
            // only one instance.
            if (sInstance == null)
                sInstance = new CZDeviceProfile(context);
        }
        return sInstance;
    }

    public CZDeviceProfile(Context context) {
        int id = findDeviceProfile(context);
        // getIdentifier returns 0 when no resource matches, so a device without a profile keeps
        // every default.
        if (id != 0) {
            XmlResourceParser parser = context.getResources().getXml(id);
            load(parser);
        }
    }

    public static String clean(String input) {
        // Every non-word character (anything but a letter, digit or underscore) becomes an
        // underscore, then the result is lowercased. For example, "Galaxy S-5" becomes
        // "galaxy_s_5", which is a valid resource name.
        return input.replaceAll("[\\W]", "_").toLowerCase(Locale.US);
    }

    private int findDeviceProfile(Context context) {
        // For example, manufacturer "LGE" and model "Nexus 5" give camera_profile_lge_nexus_5.
        String filename = "camera_profile_" + clean(Build.MANUFACTURER) + "_" + clean(Build.MODEL);
        return context.getResources().getIdentifier(filename, "xml", context.getPackageName());
    }

    private void load(XmlPullParser parser) {
        StringBuilder contents = null;
        try {
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch (parser.getEventType()) {
                    case XmlPullParser.START_TAG:
                        // Each start tag resets the buffer, so text is credited to the most
                        // recently opened element. End tags of enclosing elements get leftover
                        // text, but their names match nothing in set and are ignored.
                        contents = new StringBuilder();
                        break;
                    case XmlPullParser.END_TAG:
                        // contents is null until the first start tag, so text or end events before
                        // it are skipped.
                        if (contents != null) {
                            set(parser.getName(), contents.toString().trim());
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (contents != null)
                            contents.append(parser.getText());
                        break;
                }
                // The event type is read before advancing, so the initial START_DOCUMENT state
                // falls through the switch harmlessly.
                parser.next();
            }
        } catch (Exception e) {
            CareDroidBugReport.report(String.format("Exception parsing device profile for %s %s", Build.MANUFACTURER, Build.MODEL), e);
        }
    }

    /**
     * Unknown names are ignored. Boolean.parseBoolean yields true only for "true" in any case,
     * otherwise false, while Integer.parseInt throws on non-numeric text.
     */
    private void set(String name, String value) {
        if ("forcedPreviewSize".equals(name)) {
            forcedPreviewSize = Boolean.parseBoolean(value);
        } else if ("forcedPreviewWidth".equals(name)) {
            forcedPreviewWidth = Integer.parseInt(value);
        } else if ("forcedPreviewHeight".equals(name)) {
            forcedPreviewHeight = Integer.parseInt(value);
        } else if ("forcedPictureSize".equals(name)) {
            forcedPictureSize = Boolean.parseBoolean(value);
        } else if ("forcedPictureWidth".equals(name)) {
            forcedPictureWidth = Integer.parseInt(value);
        } else if ("forcedPictureHeight".equals(name)) {
            forcedPictureHeight = Integer.parseInt(value);
        } else if ("flipLandscapeOrientation".equals(name)) {
            mFlipLandscapeOrientation = Boolean.parseBoolean(value);
        }
    }

    public boolean isForcedPreviewSize() { return forcedPreviewSize; }
    public int getForcedPreviewWidth() { return forcedPreviewWidth; }
    public int getForcedPreviewHeight() { return forcedPreviewHeight; }

    public boolean isForcedPictureSize() { return forcedPictureSize; }
    public int getForcedPictureWidth() { return forcedPictureWidth; }
    public int getForcedPictureHeight() { return forcedPictureHeight; }

    public boolean requiresFlippedLandscapeOrientation() { return mFlipLandscapeOrientation; }
}
