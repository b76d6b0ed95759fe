// Stand-in for Google Play services vision (on-device barcode detection, not served by any registry).
package com.google.android.gms.vision;

import java.nio.ByteBuffer;

/** A camera frame handed to a detector; the stand-in detector does not read it. */
public class Frame {
    private Frame() {
    }

    public static class Builder {
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            return this;
        }

        public Builder setId(int id) {
            return this;
        }

        public Builder setTimestampMillis(long timestampMillis) {
            return this;
        }

        public Frame build() {
            return new Frame();
        }
    }
}
