package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

/**
 * Holder for one card frame saved by CardSaveFilterStep: the frame, the error if saving failed,
 * and the stored scan info if it succeeded.
 */
public class CardScanResult {

    public byte[] mCurrentFrame;
    public Exception mError;

    public CardScanInfo mScanInfo;
}
