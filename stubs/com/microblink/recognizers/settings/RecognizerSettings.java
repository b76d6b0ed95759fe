// Stand-in for the Microblink BlinkID SDK (device-side recognizer, not served by any registry).
package com.microblink.recognizers.settings;

public abstract class RecognizerSettings {
    public boolean requiresLandscapeMode() {
        return false;
    }
}
