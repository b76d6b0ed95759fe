// Stand-in for Firebase ML Kit vision (on-device recognizers, not served by any registry).
package com.google.firebase.ml.vision.barcode;

public class FirebaseVisionBarcodeDetectorOptions {
    private FirebaseVisionBarcodeDetectorOptions() {
    }

    public static class Builder {
        public Builder setBarcodeFormats(int format, int... moreFormats) {
            return this;
        }

        public FirebaseVisionBarcodeDetectorOptions build() {
            return new FirebaseVisionBarcodeDetectorOptions();
        }
    }
}
