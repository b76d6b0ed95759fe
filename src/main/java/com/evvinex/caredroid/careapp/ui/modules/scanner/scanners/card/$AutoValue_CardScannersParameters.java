package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.os.Parcelable;

import java.util.List;

/**
 * Value base of AutoValue_CardScannersParameters (the parcelable subclass): the per-card scanner
 * parameters.
 */
abstract class $AutoValue_CardScannersParameters implements Parcelable {

    private final List<CardScannerParameters> cardScannerParametersList;

    $AutoValue_CardScannersParameters(List<CardScannerParameters> cardScannerParametersList) {
        this.cardScannerParametersList = cardScannerParametersList;
    }

    public List<CardScannerParameters> getCardScannerParametersList() {
        return cardScannerParametersList;
    }
}
