/*
 * Picks a bitmap sampling factor, which stays 1 when the image already fits the requested size.
 */
package com.evvinex.caredroid.careapp.utils;

public class BitmapUtils {

    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
            float totalPixels = width * height;
            float totalReqPixelsCap = reqWidth * reqHeight * 2;
            // Example: 4000x3000 scaled to 400x300 starts at round(3000/300)=10, and
            // 12000000/100=120000 pixels is under the 240000 cap, so 10 stays.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                ++inSampleSize;
            }
        }

        return inSampleSize;
    }
}
