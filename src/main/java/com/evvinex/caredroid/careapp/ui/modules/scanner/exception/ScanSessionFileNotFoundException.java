package com.evvinex.caredroid.careapp.ui.modules.scanner.exception;

import java.io.FileNotFoundException;

/**
 * A {@link FileNotFoundException} that also carries the id of the scan session concerned.
 */
public class ScanSessionFileNotFoundException extends FileNotFoundException {

    /**
     * Fixed serial id keeps serialized instances compatible while the field layout is unchanged.
     */
    public static final long serialVersionUID = 1278544025963714513L;

    public final String mScanSessionId;

    public ScanSessionFileNotFoundException(String detailMessage, String scanSessionId) {
        super(detailMessage);
        mScanSessionId = scanSessionId;
    }

    public String getScanSessionId() {
        return mScanSessionId;
    }

}
