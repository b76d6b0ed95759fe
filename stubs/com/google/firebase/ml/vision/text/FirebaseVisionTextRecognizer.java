// Stand-in for Firebase ML Kit vision (on-device recognizers, not served by any registry).
package com.google.firebase.ml.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collections;

/** Recognizes no text: every image completes with an empty text. */
public class FirebaseVisionTextRecognizer implements Closeable {
    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        return Tasks.forResult(new FirebaseVisionText("", Collections.<FirebaseVisionText.TextBlock>emptyList()));
    }

    @Override
    public void close() throws IOException {
    }
}
