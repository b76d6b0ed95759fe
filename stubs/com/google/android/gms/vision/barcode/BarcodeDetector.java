// Stand-in for Google Play services vision (on-device barcode detection, not served by any registry).
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

/** Detects no barcodes: every frame gives an empty array. */
public class BarcodeDetector {
    private BarcodeDetector() {
    }

    public SparseArray<Barcode> detect(Frame frame) {
        return new SparseArray<>();
    }

    public void release() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
