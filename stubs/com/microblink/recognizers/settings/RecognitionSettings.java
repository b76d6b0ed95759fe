// Stand-in for the Microblink BlinkID SDK (device-side recognizer, not served by any registry).
// Which recognizers to run; the stand-in recognizer runs none.
package com.microblink.recognizers.settings;

public class RecognitionSettings {
    public void setRecognizerSettingsArray(RecognizerSettings[] settings) {
    }
}
