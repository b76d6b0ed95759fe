/*
 * Parcels a card scanner's settings: a card label, the side to scan, front and back titles, a
 * notice text, two flags and a selector type. It stores them in the parent value class and writes
 * and reads them in one fixed order. The parcel carries no field names, so writeToParcel and
 * createFromParcel must keep the same order and the same encodings.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_CardScannerParameters extends $AutoValue_CardScannerParameters {


    public final static Parcelable.Creator<AutoValue_CardScannerParameters> CREATOR = new Parcelable.Creator<AutoValue_CardScannerParameters>() {
        @Override
        public AutoValue_CardScannerParameters createFromParcel(Parcel source) {

            // Java evaluates these arguments left to right, so each read consumes the parcel in
            // the order writeToParcel wrote it. A flag of 0 means a string follows; a flag of 1
            // means null, with no string written after it. The side is read back by constant name,
            // and Enum.valueOf throws if that name matches no ScannerSide constant.
            return new AutoValue_CardScannerParameters(
                    source.readInt() == 0 ? (java.lang.String)source.readString() : null, Enum.valueOf(CardScannerParameters.ScannerSide.class, source.readString()),
                    source.readInt() == 0 ? (java.lang.String)source.readString() : null,
                    source.readInt() == 0 ? (java.lang.String)source.readString() : null,
                    source.readInt() == 0 ? (java.lang.String)source.readString() : null,
                    source.readInt() == 1,
                    source.readInt() == 1,
                    source.readInt());
        }

        @Override
        public AutoValue_CardScannerParameters[] newArray(int size) {
            return new AutoValue_CardScannerParameters[size];
        }
    };

    AutoValue_CardScannerParameters(
            String cardLabel,
            CardScannerParameters.ScannerSide scannerSide,
            String frontTitle,
            String backTitle,
            String noticeText,
            boolean allowMultiple,
            boolean promptSelector,
            int selectorType) {
        super(cardLabel, scannerSide, frontTitle, backTitle, noticeText, allowMultiple, promptSelector, selectorType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {



// Each nullable string is preceded by a presence flag: 1 for null with nothing after it, or 0
// followed by the string.
if (getCardLabel() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(getCardLabel());
        }

        // The side has no null flag and is stored by constant name, so it must be non-null here,
        // and renaming a constant breaks reading parcels written with the old name.
        dest.writeString(getScannerSide().name());

if (getFrontTitle() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(getFrontTitle());
        }

if (getBackTitle() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(getBackTitle());
        }

if (getNoticeText() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(getNoticeText());
        }

// Booleans are written as 1 or 0 and read back as true only when the value equals 1.
dest.writeInt(isAllowMultiple() ? (int)1 : (int)0);
dest.writeInt(isPromptSelector() ? (int)1 : (int)0);
dest.writeInt(getSelectorType());
    }
}
