/*
 * Holds the scanner type and a flag for showing scan information, and passes them between screens
 * as JSON action parameters through the cache Gson instance. fromActionParameters URI-decodes its
 * input before parsing, while toActionParameters returns plain JSON under the keys scannerType and
 * show_scan_information.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner;

import android.net.Uri;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;

/**
 * Object representing {@link com.evvinex.caredroid.careapp.ui.modules.Action} parameters for the scanner module.
 */
public final class ScannerParameters {

	/** {@link com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType} used by the CaptureActivity scanner. */
	@SerializedName("scannerType")
	public ScannerType mScannerType;
    @SerializedName("show_scan_information")
    public boolean mShowScanInformation;


    public static ScannerParameters create(ScannerType scannerType) {
        return new ScannerParameters(scannerType);
    }

    public static ScannerParameters create(ScannerType scannerType, boolean showScanInformation) {
        return new ScannerParameters(scannerType, showScanInformation);
    }


    /**
     * Sets showScanInformation to false.
     */
    public ScannerParameters(ScannerType scannerType) {
        this(scannerType, false);
	}

    public ScannerParameters(ScannerType scannerType, boolean showScanInformation) {
        mScannerType = scannerType;
        mShowScanInformation = showScanInformation;
    }

    public static ScannerParameters fromActionParameters(final String json) {
        // Decoding first lets this accept JSON that was percent-encoded for use in a URI.
        return GsonFactory.getCacheFactory().fromJson(Uri.decode(json), ScannerParameters.class);
    }

    public String toActionParameters() {
        return GsonFactory.getCacheFactory().toJson(this);
    }
}
