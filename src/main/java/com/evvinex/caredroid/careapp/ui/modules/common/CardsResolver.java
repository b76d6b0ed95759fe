/*
 * Maps the fixed label strings stored on cards to numeric card types and to localized display
 * titles read from string resources. It answers which category a label or card belongs to. The
 * constructor fills both LinkedHashMaps in the same insertion order, which fixes the order
 * returned by getTitles and the index used by getTypeFromTitle. Card predicates delegate to the
 * label versions, which look the label up in the labels map and compare the result with a type
 * constant; the insurance and wallet checks combine several types.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Card;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CardsResolver {

    /**
     * Returned by getType for a label not in the map, and by getTypeFromTitle when no title
     * matches; no constant uses type 1.
     */
    public static final Integer CARD_TYPE_UNKNOWN = -1;

    public static final Integer CARD_TYPE_HEALTH = 0;
    public static final Integer CARD_TYPE_MEDICARE = 2;
    public static final Integer CARD_TYPE_DRIVER_LICENSE = 3;
    public static final Integer CARD_TYPE_OTHER = 4;
    public static final Integer CARD_TYPE_DENTAL = 5;
    public static final Integer CARD_TYPE_VISION = 6;
    public static final Integer CARD_TYPE_PHOTO_ID = 7;

    /**
     * Keys are exact, case-sensitive label strings; each type appears once, so label-to-type
     * lookups work in both directions.
     */
    public final Map<String, Integer> mLabelsMap = new LinkedHashMap<>();
    /**
     * Keyed by type, in the same insertion order as mLabelsMap, so getTitles lists Health,
     * Medicare, Dental, Vision, Driver's License, Photo ID, Other.
     */
    public final Map<Integer, String> mTitlesMap = new LinkedHashMap<>();

    public CardsResolver(Context context) {
        Resources resource = context.getResources();
        mLabelsMap.put("Health", CARD_TYPE_HEALTH);
        mLabelsMap.put("Medicare", CARD_TYPE_MEDICARE);
        mLabelsMap.put("Dental", CARD_TYPE_DENTAL);
        mLabelsMap.put("Vision", CARD_TYPE_VISION);
        mLabelsMap.put("Driver's License", CARD_TYPE_DRIVER_LICENSE);
        mLabelsMap.put("Photo ID", CARD_TYPE_PHOTO_ID);
        mLabelsMap.put("Other", CARD_TYPE_OTHER);

        mTitlesMap.put(CARD_TYPE_HEALTH, resource.getString(R.string.card_title_health));
        mTitlesMap.put(CARD_TYPE_MEDICARE, resource.getString(R.string.card_title_medicare));
        mTitlesMap.put(CARD_TYPE_DENTAL, resource.getString(R.string.card_title_dental));
        mTitlesMap.put(CARD_TYPE_VISION, resource.getString(R.string.card_title_vision));
        mTitlesMap.put(CARD_TYPE_DRIVER_LICENSE, resource.getString(R.string.card_title_driver_license));
        mTitlesMap.put(CARD_TYPE_PHOTO_ID, resource.getString(R.string.card_title_photo_id));
        mTitlesMap.put(CARD_TYPE_OTHER, resource.getString(R.string.card_title_other));
    }

    private boolean isTypeDental(String label) {
        // An unknown or null label gives null from the map, and equals(null) is false, so the
        // check returns false instead of throwing.
        return CARD_TYPE_DENTAL.equals(mLabelsMap.get(label));
    }

    private boolean isTypeDriverLicense(String label) {
        return CARD_TYPE_DRIVER_LICENSE.equals(mLabelsMap.get(label));
    }

    private boolean isTypeHealth(String label) {
        return CARD_TYPE_HEALTH.equals(mLabelsMap.get(label));
    }

    private boolean isTypeInsurance(String label) {
        // Insurance covers four types: Health, Medicare, Dental and Vision.
        return isTypeHealth(label) || isTypeMedicare(label) || isTypeDental(label) || isTypeVision(label);
    }

    private boolean isTypeMedicare(String label) {
        return CARD_TYPE_MEDICARE.equals(mLabelsMap.get(label));
    }

    private boolean isTypeOtherCard(String label) {
        return CARD_TYPE_OTHER.equals(mLabelsMap.get(label));
    }

    private boolean isTypePhotoId(String label) {
        return CARD_TYPE_PHOTO_ID.equals(mLabelsMap.get(label));
    }

    private boolean isTypeVision(String label) {
        return CARD_TYPE_VISION.equals(mLabelsMap.get(label));
    }

    public String getDriverLicenseLabel() {
        return getLabel(CARD_TYPE_DRIVER_LICENSE);
    }

    public String getDriverLicenseTitle() {
        return getTitle(getLabel(CARD_TYPE_DRIVER_LICENSE));
    }

    public String getHealthLabel() {
        return getLabel(CARD_TYPE_HEALTH);
    }

    public String getHealthTitle() {
        return getTitle(getLabel(CARD_TYPE_HEALTH));
    }

    /**
     * Linear scan of the labels map that unboxes each value to int for the comparison. It returns
     * null when no label has the given type, e.g. CARD_TYPE_UNKNOWN or 1.
     */
    public String getLabel(int type) {
        String key = null;
        Set<Map.Entry<String, Integer>> entrySet = mLabelsMap.entrySet();
        for (Map.Entry<String, Integer> entry : entrySet) {
            if (entry.getValue() == type) {
                key = entry.getKey();
            }
        }
        return key;
    }

    /**
     * Example: index 4 picks the fifth title, the driver's license title, whose type is 3, giving
     * the label "Driver's License".
     */
    public String getLabelFromTitleIndex(int index) {
        return getLabel(getTypeFromTitle(index));
    }

    public String getMedicareLabel() {
        return getLabel(CARD_TYPE_MEDICARE);
    }

    public String getMedicareTitle() {
        return getTitle(getLabel(CARD_TYPE_MEDICARE));
    }

    public String getOtherLabel() {
        return getLabel(CARD_TYPE_OTHER);
    }

    public String getOtherTitle() {
        return getTitle(getLabel(CARD_TYPE_OTHER));
    }

    public String getPhotoIdLabel() {
        return getLabel(CARD_TYPE_PHOTO_ID);
    }

    /**
     * Goes from label to type to title; an unknown label gives type -1, which has no title, so the
     * result is null.
     */
    public String getTitle(String label) {
        return mTitlesMap.get(getType(label));
    }

    /**
     * Copies titles in map insertion order, so position i here is the index expected by
     * getTypeFromTitle and getLabelFromTitleIndex.
     */
    public String[] getTitles() {
        String[] titles = new String[mTitlesMap.size()];
        Set<Map.Entry<Integer, String>> entrySet = mTitlesMap.entrySet();
        int index = 0;
        for (Map.Entry<Integer, String> entry : entrySet) {
            titles[index] = entry.getValue();
            index++;
        }
        return titles;
    }

    public int getType(String label) {
        // containsKey is checked first so a missing label yields CARD_TYPE_UNKNOWN instead of
        // unboxing a null.
        return mLabelsMap.containsKey(label) ? mLabelsMap.get(label) : CARD_TYPE_UNKNOWN;
    }

    /**
     * The index must lie in 0 to 6, or the array access throws. The title at that index is then
     * matched back to its type; if two titles had equal text, the later entry would win.
     */
    public int getTypeFromTitle(int index) {
        int type = CARD_TYPE_UNKNOWN;
        String title = getTitles()[index];
        Set<Map.Entry<Integer, String>> entrySet = mTitlesMap.entrySet();
        for (Map.Entry<Integer, String> entry : entrySet) {
            if (TextUtils.equals(title, entry.getValue())) {
                type = entry.getKey();
            }
        }
        return type;
    }

    public boolean isDriverLicenseCard(Card card) {
        // The Card overloads read only mLabel, so the card itself must not be null.
        return isDriverLicenseCard(card.mLabel);
    }

    public boolean isHealthCard(Card card) {
        return isHealthCard(card.mLabel);
    }

    public boolean isInsuranceCard(Card card) {
        return isInsuranceCard(card.mLabel);
    }

    public boolean isMedicareCard(Card card) {
        return isMedicareCard(card.mLabel);
    }

    public boolean isOtherCard(Card card) {
        return isOtherCard(card.mLabel);
    }

    public boolean isPhotoIdCard(Card card) {
        return isPhotoIdCard(card.mLabel);
    }

    public boolean isWalletCard(Card card) {
        return isWalletCard(card.mLabel);
    }

    public boolean isDriverLicenseCard(String label) {
        return isTypeDriverLicense(label);
    }

    public boolean isHealthCard(String label) {
        return isTypeHealth(label);
    }

    public boolean isInsuranceCard(String label) {
        return isTypeInsurance(label);
    }

    public boolean isMedicareCard(String label) {
        return isTypeMedicare(label);
    }

    public boolean isOtherCard(String label) {
        return isTypeOtherCard(label);
    }

    public boolean isPhotoIdCard(String label) {
        return isTypePhotoId(label);
    }

    public boolean isWalletCard(String label) {
        // Wallet cards are driver's licenses and photo IDs.
        return isDriverLicenseCard(label) || isPhotoIdCard(label);
    }
}
