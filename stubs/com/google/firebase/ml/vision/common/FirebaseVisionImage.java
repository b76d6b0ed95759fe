// Stand-in for Firebase ML Kit vision (on-device recognizers, not served by any registry).
package com.google.firebase.ml.vision.common;

/** An image handed to a detector; the stand-in detectors do not read it. */
public class FirebaseVisionImage {
    private FirebaseVisionImage() {
    }

    public static FirebaseVisionImage fromByteArray(byte[] bytes, FirebaseVisionImageMetadata metadata) {
        return new FirebaseVisionImage();
    }
}
