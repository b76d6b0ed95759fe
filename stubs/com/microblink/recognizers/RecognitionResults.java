// Stand-in for the Microblink BlinkID SDK (device-side recognizer, not served by any registry).
package com.microblink.recognizers;

public class RecognitionResults {
    private final BaseRecognitionResult[] mResults;

    public RecognitionResults(BaseRecognitionResult[] results) {
        mResults = results;
    }

    public BaseRecognitionResult[] getRecognitionResults() {
        return mResults;
    }
}
