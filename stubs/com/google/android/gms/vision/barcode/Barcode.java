// Stand-in for Google Play services vision (on-device barcode detection, not served by any registry).
package com.google.android.gms.vision.barcode;

/** A detected barcode (the stand-in detector never produces one); only its constants are used. */
public class Barcode {
    public static final int PDF417 = 2048;
    /** The value type of a driver licence barcode. */
    public static final int DRIVER_LICENSE = 12;
}
