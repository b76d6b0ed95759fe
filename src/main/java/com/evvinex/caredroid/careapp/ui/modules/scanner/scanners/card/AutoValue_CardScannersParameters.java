/*
 * Parcels a list of card scanner parameter sets, writing it with Parcel.writeList and reading it
 * back with readArrayList. The CardScannersParameters class loader is used to recreate the
 * Parcelable elements.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

final class AutoValue_CardScannersParameters extends $AutoValue_CardScannersParameters {


    public final static Parcelable.Creator<AutoValue_CardScannersParameters> CREATOR = new Parcelable.Creator<AutoValue_CardScannersParameters>() {
        @Override
        public AutoValue_CardScannersParameters createFromParcel(Parcel source) {

            // readArrayList returns a raw ArrayList whose element types are not checked against
            // CardScannerParameters here, so the writer must put only those in the list.
            return new AutoValue_CardScannersParameters(
                    source.readArrayList(CardScannersParameters.class.getClassLoader()));
        }

        @Override
        public AutoValue_CardScannersParameters[] newArray(int size) {
            return new AutoValue_CardScannersParameters[size];
        }
    };

    AutoValue_CardScannersParameters(
            List<CardScannerParameters> cardScannerParametersList) {
        super(cardScannerParametersList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

dest.writeList(getCardScannerParametersList());
    }
}
