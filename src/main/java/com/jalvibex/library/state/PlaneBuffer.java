/*
 * Pairs a byte buffer for one image plane with that plane's row and pixel strides. The strides
 * come either from a PlaneStride or directly from ints.
 */
package com.jalvibex.library.state;

import java.nio.ByteBuffer;

public class PlaneBuffer {
    public final ByteBuffer buffer;
    public final int rowStride;
    public final int pixelStride;

    public PlaneBuffer(ByteBuffer buffer, PlaneStride stride) {
        this.buffer = buffer;
        // The strides are copied out at construction, so the buffer keeps these values even if the
        // PlaneStride is discarded.
        this.rowStride = stride.getRowStride();
        this.pixelStride = stride.getPixelStride();
    }

    public PlaneBuffer(ByteBuffer buffer, int rowStride, int pixelStride) {
        this.buffer = buffer;
        this.rowStride = rowStride;
        this.pixelStride = pixelStride;
    }
}
