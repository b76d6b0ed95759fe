/*
 * Parcelable value holding a card label and an icon resource id; writeToParcel writes the label
 * then the icon, and CREATOR reads them back in that same order, so both sides must change
 * together.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_WalletSelectorItem extends $AutoValue_WalletSelectorItem {
    public static final Parcelable.Creator<AutoValue_WalletSelectorItem> CREATOR = new Parcelable.Creator<AutoValue_WalletSelectorItem>() {
        @Override
        public AutoValue_WalletSelectorItem createFromParcel(Parcel in) {
            return new AutoValue_WalletSelectorItem(in.readString(), in.readInt());
        }

        @Override
        public AutoValue_WalletSelectorItem[] newArray(int size) {
            return new AutoValue_WalletSelectorItem[size];
        }
    };

    AutoValue_WalletSelectorItem(String cardLabel, int iconRes) {
        super(cardLabel, iconRes);
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getCardLabel());
        dest.writeInt(this.getIconRes());
    }

    @Override public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }
}
