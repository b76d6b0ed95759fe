package com.evvinex.caredroid.careapp.ui.modules.scanner.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;

import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerConstants;

import java.util.List;

/**
 * Camera parameter choices shared by the scan camera hosts: which camera, preview and picture
 * sizes, focus mode and preview frame rate.
 */
public final class ScanCameraHostUtils {

    /** Preview sizes whose aspect ratio differs from the screen's by more than this are skipped. */
    public static final double MAX_ASPECT_DISTORTION = 0.15;

    /** Preview frame rates are kept within this range (in frames per second x 1000). */
    public static final int MIN_FPS = 10 * 1000;
    public static final int MAX_FPS = 30 * 1000;

    private ScanCameraHostUtils() {
    }

    /**
     * The first back-facing camera; the first camera when there is no back-facing one.
     */
    public static int getCameraId() {
        final int count = Camera.getNumberOfCameras();
        final Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Five eighths of the screen dimension, kept within [hardMin, hardMax].
     */
    public static int findDimensionInRange(final int resolution, final int hardMin, final int hardMax) {
        final int dim = 5 * resolution / 8;
        if (dim < hardMin) {
            return hardMin;
        }
        if (dim > hardMax) {
            return hardMax;
        }
        return dim;
    }

    public static void computeBestPreviewSizeValue(final Camera.Parameters parameters, final Rect screenRect, final Rect previewRect) {
        computeBestPreviewSizeValue(parameters, screenRect, previewRect, false);
    }

    /**
     * Writes into previewRect the supported preview size whose aspect ratio is closest to the
     * screen's (camera sizes are landscape, so the screen is compared in landscape too). Among
     * sizes of a fitting ratio, preferLargest takes the biggest one, otherwise the one whose pixel
     * count is closest to the screen's. With no supported sizes, the current preview size stays.
     */
    public static void computeBestPreviewSizeValue(final Camera.Parameters parameters, final Rect screenRect,
                                                   final Rect previewRect, final boolean preferLargest) {
        if (parameters == null) {
            return;
        }
        final Camera.Size current = parameters.getPreviewSize();
        final List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            if (current != null) {
                previewRect.set(0, 0, current.width, current.height);
            }
            return;
        }
        final int screenLong = Math.max(screenRect.width(), screenRect.height());
        final int screenShort = Math.min(screenRect.width(), screenRect.height());
        final double screenRatio = screenShort == 0 ? 0 : (double) screenLong / screenShort;
        final long screenPixels = (long) screenLong * screenShort;

        Camera.Size best = null;
        double bestDistortion = Double.MAX_VALUE;
        long bestScore = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            final int longSide = Math.max(size.width, size.height);
            final int shortSide = Math.min(size.width, size.height);
            if (shortSide == 0) {
                continue;
            }
            final double distortion = Math.abs((double) longSide / shortSide - screenRatio);
            final long pixels = (long) size.width * size.height;
            final long score = preferLargest ? -pixels : Math.abs(pixels - screenPixels);
            final boolean fits = distortion <= MAX_ASPECT_DISTORTION;
            final boolean bestFits = bestDistortion <= MAX_ASPECT_DISTORTION;
            if (best == null
                    || (fits && !bestFits)
                    || (fits == bestFits && fits && score < bestScore)
                    || (!fits && !bestFits && distortion < bestDistortion)) {
                best = size;
                bestDistortion = distortion;
                bestScore = score;
            }
        }
        previewRect.set(0, 0, best.width, best.height);
    }

    /**
     * Writes into pictureRect the supported picture size whose pixel count is closest to
     * width x height (the larger one on a tie).
     */
    public static void computeBestPictureSizeVsSize(final Camera.Parameters parameters, final int width, final int height,
                                                    final Rect pictureRect) {
        if (parameters == null) {
            return;
        }
        final List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        if (sizes == null || sizes.isEmpty()) {
            final Camera.Size current = parameters.getPictureSize();
            if (current != null) {
                pictureRect.set(0, 0, current.width, current.height);
            }
            return;
        }
        final long target = (long) width * height;
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            final long pixels = (long) size.width * size.height;
            final long diff = Math.abs(pixels - target);
            if (best == null || diff < bestDiff || (diff == bestDiff && pixels > (long) best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        pictureRect.set(0, 0, best.width, best.height);
    }

    /**
     * Continuous focus when asked (the preferred continuous mode first), else auto focus when
     * asked; outside safe mode, macro or extended depth of field when neither is supported.
     */
    public static void setFocus(final Camera.Parameters parameters, final boolean autoFocus,
                                final boolean continuousFocus, final boolean safeMode) {
        final List<String> modes = parameters.getSupportedFocusModes();
        String mode = null;
        if (continuousFocus) {
            mode = findSettableValue(modes, ScannerConstants.PREFERRED_CONTINUOUS_FOCUS_MODE,
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
                    Camera.Parameters.FOCUS_MODE_AUTO);
        } else if (autoFocus) {
            mode = findSettableValue(modes, Camera.Parameters.FOCUS_MODE_AUTO);
        }
        if (mode == null && !safeMode) {
            mode = findSettableValue(modes, Camera.Parameters.FOCUS_MODE_MACRO, Camera.Parameters.FOCUS_MODE_EDOF);
        }
        if (mode != null && !mode.equals(parameters.getFocusMode())) {
            ScanLog.d("Focus mode: " + mode);
            parameters.setFocusMode(mode);
        }
    }

    /**
     * The supported frame rate range with the highest maximum within [MIN_FPS, MAX_FPS].
     */
    public static void setBestPreviewFPS(final Camera.Parameters parameters) {
        final List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges == null || ranges.isEmpty()) {
            return;
        }
        int[] best = null;
        for (int[] range : ranges) {
            final int min = range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
            final int max = range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
            if (min >= MIN_FPS && max <= MAX_FPS
                    && (best == null || max > best[Camera.Parameters.PREVIEW_FPS_MAX_INDEX])) {
                best = range;
            }
        }
        if (best != null) {
            parameters.setPreviewFpsRange(best[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    best[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
    }

    /**
     * Device and camera parameters, one per line, for bug reports.
     */
    public static String collectStats(final Camera.Parameters parameters) {
        final StringBuilder result = new StringBuilder(1000);
        result.append("BOARD=").append(Build.BOARD).append('\n');
        result.append("BRAND=").append(Build.BRAND).append('\n');
        result.append("DEVICE=").append(Build.DEVICE).append('\n');
        result.append("MANUFACTURER=").append(Build.MANUFACTURER).append('\n');
        result.append("MODEL=").append(Build.MODEL).append('\n');
        result.append("PRODUCT=").append(Build.PRODUCT).append('\n');
        result.append("SDK_INT=").append(Build.VERSION.SDK_INT).append('\n');
        if (parameters == null) {
            result.append("parameters=null\n");
        } else {
            for (String parameter : parameters.flatten().split(";")) {
                result.append(parameter).append('\n');
            }
        }
        return result.toString();
    }

    private static String findSettableValue(final List<String> supported, final String... desired) {
        if (supported != null) {
            for (String value : desired) {
                if (supported.contains(value)) {
                    return value;
                }
            }
        }
        return null;
    }
}
