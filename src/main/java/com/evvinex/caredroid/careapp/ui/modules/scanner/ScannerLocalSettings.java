/*
 * Stores per-profile scanner preferences in the module's local settings: a first-experience flag,
 * and OCR metadata for the front and back of each insurance card, serialized as JSON through the
 * cache Gson instance. Each value lives under a key built by filling the placeholders of a key
 * constant with the profile id, card id and side name.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner;

import android.content.Context;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.model.OcrMetadata;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanInfo;

public class ScannerLocalSettings extends ModuleLocalSettings {

    public static final String TAG = "ScannerLocalSettings";

    public static final String KEY_FIRST_EXPERIENCE_FOR_ID = Authorities.createKeyConst(ScannerLocalSettings.class.getSimpleName(), "firstExperience_%d");
    /**
     * The placeholders take profile id, card id and side name in that order; for example, profile
     * 7, card c1 and side FRONT fill them as 7, c1 and FRONT.
     */
    public static final String KEY_OCR_CARD_METADATA = Authorities.createKeyConst(TAG, "insuranceCardMetadata_%d_%s_%s");

    public ScannerLocalSettings(Context context, String modulePreferences) {
        super(context, modulePreferences);
    }

    /**
     * Removes both sides, so no metadata for the card remains whichever side was saved.
     */
    public void deleteOcrCardMetadata(long profileId, String cardId) {
        remove(buildOcrCardMetadataKey(profileId, cardId, CardScanInfo.Side.FRONT));
        remove(buildOcrCardMetadataKey(profileId, cardId, CardScanInfo.Side.BACK));
    }

    public OcrMetadata getOcrCardMetadata(long profileId, String cardId, CardScanInfo.Side side) {
        String json = getString(buildOcrCardMetadataKey(profileId, cardId, side));
        return GsonFactory.getCacheFactory().fromJson(json, OcrMetadata.class);
    }

    public boolean isFirstExperience(long profileId) {
        // Defaults to true, so a profile counts as new until setFirstExperience stores false.
        return getBoolean(buildFirstExperienceKey(profileId), true);
    }

    public void setFirstExperience(long profileId, boolean isFirstExperience) {
        putBoolean(buildFirstExperienceKey(profileId), isFirstExperience);
    }

    public void setOcrCardMetadata(long profileId, String cardId, CardScanInfo.Side side, OcrMetadata data) {
        String json = GsonFactory.getCacheFactory().toJson(data);
        putString(buildOcrCardMetadataKey(profileId, cardId, side), json);
    }

    private String buildFirstExperienceKey(long profileId) {
        return String.format(KEY_FIRST_EXPERIENCE_FOR_ID, profileId);
    }

    private String buildOcrCardMetadataKey(long profileId, String cardId, CardScanInfo.Side  side) {
        return String.format(KEY_OCR_CARD_METADATA, profileId, cardId, side.name());
    }
}
