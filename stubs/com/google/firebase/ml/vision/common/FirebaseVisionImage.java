// Stand-in for Firebase ML Kit vision (on-device recognizers, not served by any registry).
package com.google.firebase.ml.vision.common;

/** An image handed to a detector: its bytes and what they hold. */
public class FirebaseVisionImage {
    public final byte[] mBytes;
    public final FirebaseVisionImageMetadata mMetadata;

    private FirebaseVisionImage(byte[] bytes, FirebaseVisionImageMetadata metadata) {
        mBytes = bytes;
        mMetadata = metadata;
    }

    public static FirebaseVisionImage fromByteArray(byte[] bytes, FirebaseVisionImageMetadata metadata) {
        return new FirebaseVisionImage(bytes, metadata);
    }
}
