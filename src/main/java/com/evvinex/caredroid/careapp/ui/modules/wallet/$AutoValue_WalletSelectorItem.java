package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.os.Parcelable;

/**
 * Value base of AutoValue_WalletSelectorItem (the parcelable subclass): a card label and its icon.
 */
abstract class $AutoValue_WalletSelectorItem implements Parcelable {

    private final String cardLabel;

    private final int iconRes;

    $AutoValue_WalletSelectorItem(String cardLabel, int iconRes) {
        this.cardLabel = cardLabel;
        this.iconRes = iconRes;
    }

    public String getCardLabel() {
        return cardLabel;
    }

    public int getIconRes() {
        return iconRes;
    }
}
