package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.exception;

import java.io.FileNotFoundException;

/**
 * The {@link ScanSessionFileNotFoundException} class add the session ID as additional info.
 * 
 */
public class ScanSessionFileNotFoundException extends FileNotFoundException {
    /** Serial version UID. **/
    private static final long serialVersionUID = 1278544025963714513L;

    /** The ID of the scan session. **/
    private final String mScanSessionId;

    /**
     * Constructs an instance.
     * 
     * @param detailedMessage
     * @param scanSessionId
     */
    public ScanSessionFileNotFoundException(final String detailedMessage, final String scanSessionId) {
        // The message goes to FileNotFoundException unchanged; the session ID is held separately
        // so handlers can tell which session failed.
        super(detailedMessage);
        mScanSessionId = scanSessionId;
    }

    /**
     * The ID of the session that could not be found.
     * 
     * @return the session ID
     */
    public String getScanSessionId() {
        // May be null, since the constructor stores whatever it is given.
        return mScanSessionId;
    }
}
