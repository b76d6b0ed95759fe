/*
 * Sorts a list of cards into three groups (insurance, driver's license and other) using
 * CardsResolver label matching. It records which groups received at least one card and orders each
 * group by its creation-date string, newest first. mark fills this state, and the query methods
 * then read the flags. The object is Parcelable so the flags and lists can pass between Android
 * components; writeToParcel and the Parcel constructor share one field order.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.Card;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class CardsCompletion implements Parcelable {

    /**
     * Each flag is set only by mark or the Parcel constructor and is never cleared, so repeated
     * mark calls can only turn flags on.
     */
    public boolean mInsuranceCardScanCompleted;
    public boolean mDriverLicenseCardScanCompleted;
    public boolean mOtherCardScanCompleted;
    public boolean mOneCardScanCompleted;

    /**
     * Holds the insurance-type cards, those labelled Health, Medicare, Dental or Vision.
     */
    public List<Card> mCards = new ArrayList<>();
    public List<Card> mDriversLicenseCards = new ArrayList<>();
    public List<Card> mOtherCards = new ArrayList<>();

    public CardsCompletion() {
    }

    public boolean isAllScanCompleted() {
        return isInsuranceCardScanCompleted() && isDriverLicenseCardScanCompleted() && isOtherCardScanCompleted();
    }

    public boolean isDriverLicenseCardScanCompleted() {
        return mDriverLicenseCardScanCompleted;
    }

    public boolean isInsuranceCardScanCompleted() {
        return mInsuranceCardScanCompleted;
    }

    /**
     * Requires the same three flags as isAllScanCompleted.
     */
    public boolean isMandatoryScanCompleted() {
        return isInsuranceCardScanCompleted() && isDriverLicenseCardScanCompleted() && isOtherCardScanCompleted();
    }

    public boolean isOtherCardScanCompleted() {
        return mOtherCardScanCompleted;
    }

    /**
     * Each card lands in at most one list, checked in the order insurance, driver's license,
     * other. Cards with a Photo ID or unknown label are dropped and set no flag. Cards are
     * appended, so calling mark twice keeps the earlier cards too.
     */
    public void mark(Context context, List<Card> cards) {
        CardsResolver cardsResolver = new CardsResolver(context);
        for (Card card : cards) {
            if (cardsResolver.isInsuranceCard(card.mLabel)) {
                mInsuranceCardScanCompleted = true;
                mCards.add(card);
                continue;
            }
            if (cardsResolver.isDriverLicenseCard(card.mLabel)) {
                mDriverLicenseCardScanCompleted = true;
                mDriversLicenseCards.add(card);
                continue;
            }
            if (cardsResolver.isOtherCard(card.mLabel)) {
                mOtherCardScanCompleted = true;
                mOtherCards.add(card);
            }
        }
        // Newest cards first, ordered by creation date
        Comparator comparator = Collections.reverseOrder(new Comparator<Card>() {
            @Override
            public int compare(Card card, Card other) {
                // A null creation date is treated as the empty string, which compares lowest and
                // so sorts last after the reversal, e.g. "b", null, "a" becomes "b", "a", null.
                String left = null != card.mCreatedAt ? card.mCreatedAt : "";
                String right = null != other.mCreatedAt ? other.mCreatedAt : "";
                // Plain character-by-character string comparison; the dates are not parsed.
                return left.compareTo(right);
            }
        });
        Collections.sort(mCards, comparator);
        Collections.sort(mDriversLicenseCards, comparator);
        Collections.sort(mOtherCards, comparator);

        // True when at least one of the three groups got a card in this or an earlier call.
        mOneCardScanCompleted = mInsuranceCardScanCompleted || mDriverLicenseCardScanCompleted || mOtherCardScanCompleted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int ignored) {
        // The write order here must match the read order in the Parcel constructor exactly; each
        // boolean goes as one byte, 1 or 0.
        dest.writeByte(mInsuranceCardScanCompleted ? (byte) 1 : 0);
        dest.writeByte(mDriverLicenseCardScanCompleted ? (byte) 1 : 0);
        dest.writeByte(mOtherCardScanCompleted ? (byte) 1 : 0);
        dest.writeByte(mOneCardScanCompleted ? (byte) 1 : 0);
        dest.writeTypedList(mCards);
        dest.writeTypedList(mDriversLicenseCards);
        dest.writeTypedList(mOtherCards);
    }

    public CardsCompletion(Parcel in) {
        mInsuranceCardScanCompleted = in.readByte() != 0;
        mDriverLicenseCardScanCompleted = in.readByte() != 0;
        mOtherCardScanCompleted = in.readByte() != 0;
        mOneCardScanCompleted = in.readByte() != 0;
        // The lists are read in the same order they were written.
        in.readTypedList(mCards, Card.CREATOR);
        in.readTypedList(mDriversLicenseCards, Card.CREATOR);
        in.readTypedList(mOtherCards, Card.CREATOR);
    }

    public static final Parcelable.Creator<CardsCompletion> CREATOR = new Parcelable.Creator<CardsCompletion>() {
        @Override
        public CardsCompletion createFromParcel(Parcel in) {
            return new CardsCompletion(in);
        }

        @Override
        public CardsCompletion[] newArray(int size) {
            return new CardsCompletion[size];
        }
    };
}
