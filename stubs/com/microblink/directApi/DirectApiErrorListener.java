// Stand-in for the Microblink BlinkID SDK (device-side recognizer, not served by any registry).
package com.microblink.directApi;

public interface DirectApiErrorListener {
    void onRecognizerError(Throwable throwable);
}
