package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.os.Parcelable;

/**
 * Value base of AutoValue_CardScannerParameters (the parcelable subclass): what to scan of one
 * card and the texts shown while scanning it.
 */
abstract class $AutoValue_CardScannerParameters implements Parcelable {

    private final String cardLabel;

    private final CardScannerParameters.ScannerSide scannerSide;

    private final String frontTitle;

    private final String backTitle;

    private final String noticeText;

    private final boolean allowMultiple;

    private final boolean promptSelector;

    private final int selectorType;

    $AutoValue_CardScannerParameters(String cardLabel, CardScannerParameters.ScannerSide scannerSide, String frontTitle,
            String backTitle, String noticeText, boolean allowMultiple, boolean promptSelector, int selectorType) {
        this.cardLabel = cardLabel;
        this.scannerSide = scannerSide;
        this.frontTitle = frontTitle;
        this.backTitle = backTitle;
        this.noticeText = noticeText;
        this.allowMultiple = allowMultiple;
        this.promptSelector = promptSelector;
        this.selectorType = selectorType;
    }

    public String getCardLabel() {
        return cardLabel;
    }

    public CardScannerParameters.ScannerSide getScannerSide() {
        return scannerSide;
    }

    public String getFrontTitle() {
        return frontTitle;
    }

    public String getBackTitle() {
        return backTitle;
    }

    public String getNoticeText() {
        return noticeText;
    }

    public boolean isAllowMultiple() {
        return allowMultiple;
    }

    public boolean isPromptSelector() {
        return promptSelector;
    }

    public int getSelectorType() {
        return selectorType;
    }
}
