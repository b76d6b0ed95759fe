/*
 * Loads the caretools native library when the class is initialized and exposes one static native
 * method, which takes a Bitmap and a blur radius and returns an int.
 */
package com.evvinex.caredroid;

import android.graphics.Bitmap;

/**
 * Class used to interface with the native code (NDK)
 * 
 */
public class CareToolsJniWrapper extends CareJniWrapper {

    // ================================================================================================================
    // STATIC
    // ================================================================================================================

    static {
        // The static initializer runs before nativeBlurBitmap can be called, so the library is
        // bound before first use.
        System.loadLibrary("caretools");
    }

    // ================================================================================================================
    // NATIVE
    // ================================================================================================================

    public static native int nativeBlurBitmap(Bitmap bitmap, int radius);
    
}
