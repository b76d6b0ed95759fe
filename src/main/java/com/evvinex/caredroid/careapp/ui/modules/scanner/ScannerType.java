package com.evvinex.caredroid.careapp.ui.modules.scanner;

/**
 * Scanner type used for the scanner.
 */
public enum ScannerType {
    MEDICATION_SCAN,                //!< Scan a medication.
    CARD_SCAN,                      //!< Scan an insurance card.
    CREDIT_CARD_SCAN,               //!< Scan a credit card.
    /**
     * Ordinals are sent as the capture intent's scanner type, so reordering these values changes
     * what older intents mean.
     */
    MEDICATION_UNWARP_PROTO_SCAN;
}
