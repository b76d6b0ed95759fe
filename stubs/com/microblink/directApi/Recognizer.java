// Stand-in for the Microblink BlinkID SDK (device-side recognizer, not served by any registry).
// Plain stand-in: it becomes READY on initialize, but recognizes nothing: every image is answered
// with an empty result set.
package com.microblink.directApi;

import android.content.Context;

import com.microblink.image.Image;
import com.microblink.metadata.MetadataListener;
import com.microblink.metadata.MetadataSettings;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.recognizers.settings.RecognitionSettings;
import com.microblink.view.recognition.ScanResultListener;

public class Recognizer {
    public enum State { OFFLINE, READY }

    private static Recognizer sInstance;

    private State mState = State.OFFLINE;

    public static synchronized Recognizer getSingletonInstance() {
        if (sInstance == null) {
            sInstance = new Recognizer();
        }
        return sInstance;
    }

    public void setLicenseKey(Context context, String licenseKey) {
    }

    public void setMetadataListener(MetadataListener listener, MetadataSettings settings) {
    }

    public void initialize(Context context, RecognitionSettings settings, DirectApiErrorListener errorListener) {
        mState = State.READY;
    }

    public State getCurrentState() {
        return mState;
    }

    public void recognizeImage(Image image, ScanResultListener listener) {
        listener.onScanningDone(new RecognitionResults(new BaseRecognitionResult[0]));
    }

    public void terminate() {
        mState = State.OFFLINE;
    }
}
