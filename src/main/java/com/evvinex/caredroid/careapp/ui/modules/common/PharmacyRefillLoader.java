package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.OptionsController;
import com.evvinex.caredroid.careapp.model.Options;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.utils.RunnableExt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Loads what the pharmacy refill banner needs: the server options (which banners are on) and
 * whether the person already is a pharmacy patient. It also names the offer the banner makes, with
 * the banner's source (trackers or adherence) as its UTM medium.
 */
public class PharmacyRefillLoader implements RunnableExt {

    public static final int TYPE_TRACKING = 0;
    public static final int TYPE_ADHERENCE = 1;

    @IntDef({TYPE_TRACKING, TYPE_ADHERENCE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    public static final String OFFER_NAME = "pharmacy_partner";
    public static final String OFFER_SOURCE = "app_module";
    public static final String OFFER_CAMPAIGN = "pharmacy_banner";

    @Type
    private final int mType;
    private final long mPersonLocalId;

    private volatile Options mOptions;
    private volatile boolean mPatient;

    public PharmacyRefillLoader(@Type int type, long personLocalId) {
        mType = type;
        mPersonLocalId = personLocalId;
    }

    @Override
    public void run() throws Exception {
        mOptions = OptionsController.getInstance().fetchOptions();
        final Person person = OrmLiteUtils.queryPersonById(mPersonLocalId);
        mPatient = person != null && person.isPatient();
    }

    /**
     * Null until loaded, and when offline.
     */
    @Nullable
    public Options getOptions() {
        return mOptions;
    }

    public boolean isPatient() {
        return mPatient;
    }

    public String getOfferName() {
        return OFFER_NAME;
    }

    public String getOfferSource() {
        return OFFER_SOURCE;
    }

    public String getOfferMedium() {
        return mType == TYPE_ADHERENCE ? "adherence" : "tracking";
    }

    public String getOfferCampaign() {
        return OFFER_CAMPAIGN;
    }

    public String getRefillButtonString(Context context) {
        return context.getString(R.string.pharmacy_card_refill_button);
    }
}
