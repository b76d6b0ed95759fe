// Stand-in for Firebase ML Kit vision (on-device recognizers, not served by any registry).
// A detected barcode.
package com.google.firebase.ml.vision.barcode;

import android.graphics.Point;

public class FirebaseVisionBarcode {
    public static final int FORMAT_PDF417 = 2048;
    public static final int TYPE_DRIVER_LICENSE = 12;

    private final String mRawValue;
    private final int mFormat;
    private final int mValueType;
    private final Point[] mCornerPoints;

    public FirebaseVisionBarcode(String rawValue, int format, int valueType, Point[] cornerPoints) {
        mRawValue = rawValue;
        mFormat = format;
        mValueType = valueType;
        mCornerPoints = cornerPoints;
    }

    public String getRawValue() {
        return mRawValue;
    }

    public int getFormat() {
        return mFormat;
    }

    public int getValueType() {
        return mValueType;
    }

    public Point[] getCornerPoints() {
        return mCornerPoints;
    }
}
