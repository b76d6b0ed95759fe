/*
 * Card with five promotional tiles, where a click on any tile becomes an offer flow handed to the
 * host. onCreateView registers the card as click listener on every tile. onClick maps the tile id
 * to an offer name, an offer key and an optional variant. onInsuranceTileClicked builds the flow
 * Uri with FlowResolver, records an analytics event and passes a CI action Uri to mCallback. Once
 * the segment person loads, the card attaches or detaches itself based on a flag read from that
 * person.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.dashboard.DashboardFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver;
import com.evvinex.caredroid.careapp.ui.view.TileView;

/**
 * Card used to promote insurance offers.
 */
public class InsurancePromoteCard extends CardFragment implements View.OnClickListener {

    public static final String TAG = InsurancePromoteCard.class.getCanonicalName();

    /**
     * UTM source values; which one is sent depends on whether the card's parent class is
     * DashboardFragment.
     */
    public static final String UTM_SOURCE_INSURANCE_MODULE = "insurance_module";
    public static final String UTM_SOURCE_SERVICES_MODULE = "services_module";
    public static final String UTM_MEDIUM = "app_module";

    /**
     * Offer names passed to FlowResolver; three tiles share OFFER_NAME_INSURANCE and differ only
     * in offer key and variant.
     */
    public static final String OFFER_NAME_INSURANCE = "insurance_1";
    public static final String OFFER_NAME_INSURANCE_BOR = "insurance_bor";
    public static final String OFFER_NAME_PHARMACY_DISCOUNT = "pharmacy_discount";

    @BindView(R.id.insurance_promote_tile_zero_copays)
    public TileView mTileZeroCopays;
    @BindView(R.id.insurance_promote_tile_vision_insurance)
    public TileView mTileVisionInsurance;
    @BindView(R.id.insurance_promote_tile_dental_insurance)
    public TileView mTileDentalInsurance;
    @BindView(R.id.insurance_promote_tile_pharmacy_saving)
    public TileView mTilePharmacySaving;
    @BindView(R.id.insurance_promote_tile_life_insurance)
    public TileView mTileLifeInsurance;

    public static InsurancePromoteCard newInstance(final Uri parameters) {
        return CardFragment.setupInstance(new InsurancePromoteCard(), parameters);
    }

    @Override
    public int getCardLayout() {
        return R.layout.card_insurance_promote;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    // region Code flow

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // One listener serves all tiles and onClick tells them apart by view id, so a new tile
        // also needs a case there.
        mTileZeroCopays.setOnClickListener(this);
        mTileVisionInsurance.setOnClickListener(this);
        mTileDentalInsurance.setOnClickListener(this);
        mTilePharmacySaving.setOnClickListener(this);
        mTileLifeInsurance.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(final View view) {
        // An id with no matching case does nothing. Vision, dental and life pass a variant equal
        // to their offer key, while zero copays and pharmacy pass null and take the plain path.
        switch (view.getId()) {
            case R.id.insurance_promote_tile_zero_copays:
                // Zero copays
                onInsuranceTileClicked(OFFER_NAME_INSURANCE_BOR, "no_copay", null);
                break;

            case R.id.insurance_promote_tile_vision_insurance:
                // Vision
                onInsuranceTileClicked(OFFER_NAME_INSURANCE, "vision", "vision");
                break;

            case R.id.insurance_promote_tile_dental_insurance:
                // Dental
                onInsuranceTileClicked(OFFER_NAME_INSURANCE, "dental", "dental");
                break;

            case R.id.insurance_promote_tile_pharmacy_saving:
                // Pharmacy savings
                onInsuranceTileClicked(OFFER_NAME_PHARMACY_DISCOUNT, "rx_discount_card", null);
                break;

            case R.id.insurance_promote_tile_life_insurance:
                // Life insurance
                onInsuranceTileClicked(OFFER_NAME_INSURANCE, "life", "life");
                break;
        }
    }

    /**
     * TextUtils.isEmpty picks the FlowResolver method and treats both null and an empty string as
     * no variant. For example, dental passes (insurance_1, dental, dental) and takes the variant
     * path. Pharmacy passes (pharmacy_discount, rx_discount_card, null) and takes the plain one.
     */
    private void onInsuranceTileClicked(final String offerName, final String insuranceOffer, final String variant) {
        Uri uri;
        if (TextUtils.isEmpty(variant)) {
            // The source is services_module only when the parent class is exactly
            // DashboardFragment, since this is an identity comparison that subclasses never match;
            // otherwise it is insurance_module.
            uri = FlowResolver.generateMakeOfferCiUri(offerName,
                                                      getParentClazz() == DashboardFragment.class ? UTM_SOURCE_SERVICES_MODULE : UTM_SOURCE_INSURANCE_MODULE,
                                                      UTM_MEDIUM,
                                                      insuranceOffer);
        } else {
            uri = FlowResolver.generateMakeOfferCiUriWithVariant(offerName,
                                                                 getParentClazz() == DashboardFragment.class ? UTM_SOURCE_SERVICES_MODULE : UTM_SOURCE_INSURANCE_MODULE,
                                                                 UTM_MEDIUM,
                                                                 insuranceOffer,
                                                                 variant);
        }

        // Tracking
        Analytics.builder()
                 .itemViewed("Insurance")
                 .insuranceOffer(insuranceOffer)
                 .trackEvent();

        // Flow
        Uri performUri = ModuleUri.performActionCiUri(uri.toString())
                                  .forPerson(getUri())
                                  .build();
        // The flow Uri is passed as a string inside a CI action Uri bound to this card's person
        // Uri. The analytics event has already been sent whether or not the host acts on the Uri.
        mCallback.onModuleActionAsked(performUri);
    }
    // endregion

    // region Sub-View management

    @Override
    public void onSegmentPeopleLoaded(final Person person) {
        // Base handling runs first. The card then detaches itself when the loaded person's flag
        // check returns true and attaches itself otherwise, so the choice is made again on every
        // load.
        super.onSegmentPeopleLoaded(person);
        if (person.isHumanaUser()) {
            detachSelf(true);
        } else {
            attachSelf(true);
        }
    }
    // endregion
}
