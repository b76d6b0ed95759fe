/*
 * Stand-in for the native carevision library (a device-side part, libcarevision.so, not to be had
 * here): a Robolectric shadow of CareVision's native calls that the scanners make, doing their work
 * in Java on the camera's NV21 preview frames. Registered in src/test/resources/robolectric.properties.
 */
package com.evvinex.carevision;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CareVision.class, isInAndroidSdk = false)
public class ShadowCareVision {

    /** Grades the frame's region: luminance 0-10 from its mean luma, sharpness from its mean luma step between neighbours. */
    @Implementation
    public static CareVision.ImageQuality nativeFocusAnalyzisWithByteArray(int format, byte[] frame, int size, int width, int height,
            int left, int top, int cropWidth, int cropHeight) {
        final CareVision.ImageQuality quality = new CareVision.ImageQuality();
        long sum = 0;
        long steps = 0;
        int count = 0;
        for (int y = Math.max(top, 0); y < Math.min(top + cropHeight, height); y++) {
            for (int x = Math.max(left, 0); x < Math.min(left + cropWidth, width); x++) {
                final int luma = frame[y * width + x] & 0xff;
                sum += luma;
                if (x + 1 < width && y + 1 < height) {
                    steps += Math.abs(luma - (frame[y * width + x + 1] & 0xff)) + Math.abs(luma - (frame[(y + 1) * width + x] & 0xff));
                }
                count++;
            }
        }
        quality.mResult = count == 0 ? CareVision.RESULT_CS_FAILED : CareVision.RESULT_CS_SUCCESS;
        quality.mLuminanceGrade = count == 0 ? 0 : (int) (sum * 10 / (255L * count));
        quality.mSharpnessGrade = count == 0 ? 0 : (int) (steps / (2L * count));
        return quality;
    }

    /** Saves the frame's region as a JPEG file at {@code path} and grades it. */
    @Implementation
    public static CareVision.ImageQuality nativeTakePicture(int format, byte[] frame, int size, int width, int height,
            int left, int top, int cropWidth, int cropHeight, boolean save, String path) {
        final CareVision.ImageQuality quality = nativeFocusAnalyzisWithByteArray(format, frame, size, width, height, left, top, cropWidth, cropHeight);
        if (quality.mResult == CareVision.RESULT_CS_SUCCESS) {
            quality.mResult = nativeCompressToJpeg(format, frame, size, width, height, left, top, cropWidth, cropHeight, false, path);
        }
        return quality;
    }

    /** Writes the frame's region, clipped to the frame, as a JPEG file at {@code path}. */
    @Implementation
    public static int nativeCompressToJpeg(int format, byte[] frame, int size, int width, int height,
            int left, int top, int cropWidth, int cropHeight, boolean flag, String path) {
        final int x0 = Math.max(left, 0);
        final int y0 = Math.max(top, 0);
        final int w = Math.min(left + cropWidth, width) - x0;
        final int h = Math.min(top + cropHeight, height) - y0;
        if (frame == null || w <= 0 || h <= 0 || frame.length < width * height * 3 / 2) {
            return CareVision.RESULT_CS_FAILED;
        }
        final BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                final int luma = frame[(y0 + y) * width + x0 + x] & 0xff;
                final int chroma = width * height + ((y0 + y) / 2) * width + ((x0 + x) & ~1);
                final int v = (frame[chroma] & 0xff) - 128;
                final int u = (frame[chroma + 1] & 0xff) - 128;
                final int r = clamp(luma + 1.402 * v);
                final int g = clamp(luma - 0.344 * u - 0.714 * v);
                final int b = clamp(luma + 1.772 * u);
                image.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        try {
            return ImageIO.write(image, "jpg", new File(path)) ? CareVision.RESULT_CS_SUCCESS : CareVision.RESULT_CS_FAILED;
        } catch (IOException e) {
            return CareVision.RESULT_CS_FAILED;
        }
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }
}
