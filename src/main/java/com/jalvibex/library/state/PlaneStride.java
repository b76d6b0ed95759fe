/*
 * Holds the row and pixel stride of one image plane. They are either read from an
 * android.media.Image.Plane or given directly.
 */
package com.jalvibex.library.state;

import android.media.Image;

public class PlaneStride {
    public final int rowStride;
    public final int pixelStride;

    /**
     * Only the two stride values are read from the plane. The plane object itself is not retained.
     */
    public PlaneStride(Image.Plane plane) {
        rowStride = plane.getRowStride();
        pixelStride = plane.getPixelStride();
    }

    public int getRowStride() {
        return rowStride;
    }

    public int getPixelStride() {
        return pixelStride;
    }

    public PlaneStride(int rowStride, int pixelStride) {
        this.rowStride = rowStride;
        this.pixelStride = pixelStride;
    }
}
