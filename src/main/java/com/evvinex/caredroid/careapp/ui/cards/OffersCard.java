package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;

/**
 * Offers card shown in the header of the medications list.
 */
public class OffersCard extends CardFragment {

    public static final String TAG = OffersCard.class.getCanonicalName();

    public static OffersCard newInstance(final Uri uri) {
        return setupInstance(new OffersCard(), uri);
    }

    @Override
    public int getCardLayout() {
        return R.layout.offer_card_empty_state;
    }
}
