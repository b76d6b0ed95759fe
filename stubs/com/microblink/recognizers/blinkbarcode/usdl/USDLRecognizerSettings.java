// Stand-in for the Microblink BlinkID SDK (device-side recognizer, not served by any registry).
package com.microblink.recognizers.blinkbarcode.usdl;

import com.microblink.recognizers.settings.RecognizerSettings;

/** Settings of the US driver licence barcode recognizer; the stand-in recognizer ignores them. */
public class USDLRecognizerSettings extends RecognizerSettings {
    public void setScan1DBarcodes(boolean scan) {
    }
}
