/*
 * Loads the carescan native library once, when the class is initialized, and exposes its static
 * native entry points for picture capture, insurance card scanning and quality analysis. Each
 * native call takes the raw image bytes, an int passed first, and a rectangle given as left, top,
 * right and bottom. Quality results come back as ImageQuality objects. Their grades are judged
 * against thresholds read from CareAppPrefs at call time, so the prefs singleton must exist before
 * any focus or darkness check runs.
 */
package com.evvinex.caredroid;

import android.graphics.Rect;

import com.evvinex.caredroid.careapp.CareAppPrefs;

import java.util.List;

/**
 * Class used to interface with the native code (NDK) Image recognition
 *
 */
public class CareScanJniWrapper extends CareJniWrapper {
    
    // ================================================================================================================
    // STATIC
    // ================================================================================================================

    static {
        // This runs in the static initializer, so a missing library fails on first use of the
        // class, before any native method can be reached.
        System.loadLibrary("carescan");
    }
    
    /**
     * Sharpness and luminance grades of an analyzed image
     */
    public static final class ImageQuality {
        
        public int mResult;
        
        public int mSharpnessGrade;
        
        public int mLuminanceGrade;
        
        /**
         * The test is inclusive. With the default threshold of 17, a grade of 17 counts as out of
         * focus and 18 does not.
         */
        public static boolean isOutOfFocus(int grade) {
            return grade <= getSharpnessGradeThreshold();
        }

        public static boolean isTooDark(int grade) {
            return grade <= getLuminanceGradeThreshold();
        }

        /**
         * This overload skips the preference lookup, so callers can test a grade against any
         * threshold, including before CareAppPrefs exists.
         */
        public static boolean isOutOfFocus(int grade, int threshold) {
            return grade <= threshold;
        }
        
        public static boolean isTooDark(int grade, int threshold) {
            return grade <= threshold;
        }

        /**
         * Reads the live preference on every call, so a changed threshold applies at the next
         * check. peekInstance returns null until CareAppPrefs.getInstance has run, so that must be
         * called first.
         */
        public static int getSharpnessGradeThreshold() {
            return CareAppPrefs.peekInstance().getInt(CareAppPrefs.SCAN_SHARPNESS_GRADE_THRESHOLD);
        }

        public static int getLuminanceGradeThreshold() {
            return CareAppPrefs.peekInstance().getInt(CareAppPrefs.SCAN_LUMNINANCE_GRADE_THRESHOLD);
        }
        
        public final boolean isOutOfFocus() {
            return isOutOfFocus(mSharpnessGrade, getSharpnessGradeThreshold());
        }
        
        /**
         * Uses the luminance threshold, 4 by default: a grade of 4 or below is too dark, and 5
         * passes.
         */
        public final boolean isTooDark() {
            return isTooDark(mLuminanceGrade, getLuminanceGradeThreshold());
        }
        
        public final int getSharpnessGrade() {
            return mSharpnessGrade;
        }
        
        public final int getLuminanceGrade() {
            return mLuminanceGrade;
        }
        
    }
    
    // ================================================================================================================
    // NATIVE
    // ================================================================================================================
    
    public static native ImageQuality nativeTakePicture(int magicNumber, byte[] imageData, int formatId, int width, int height, int left, int top,
            int right, int bottom, boolean saveImage, String outputFileName);
    
    /**
     * Unlike the other two calls, this returns a list of Rect instead of an ImageQuality, and
     * saveImage comes before the size arguments.
     */
    public static native List<Rect> nativeInsuranceCardScan(int magicNumber, byte[] imageData, int formatId, boolean saveImage, int width, int height,
            int left, int top, int right, int bottom);
    
    /**
     * Returns the same ImageQuality type as nativeTakePicture, so its grades can be tested with
     * isOutOfFocus and isTooDark.
     */
    public static native ImageQuality nativeQualityAnalyzis(int magicNumber, byte[] imageData, int width, int left, int top,
            int right, int bottom, int targetWidth, int targetHeight);
    
}
