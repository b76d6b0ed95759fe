/*
 * Empty-state card for offers: it tells EmptyStateCardFragment which layout to inflate and which
 * view inside it serves as the placeholder.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;

public class OfferCardEmptyState extends EmptyStateCardFragment {

    public static final String TAG = OfferCardEmptyState.class.getSimpleName();

    /**
     * Builds the card and passes the card Uri to setupInstance.
     */
    public static OfferCardEmptyState newInstance(final Uri uri) {
        return setupInstance(new OfferCardEmptyState(), uri);
    }

    @Override
    protected int getPlaceHolderResId() {
        return R.id.offer_card_empty_state_root;
    }

    @Override
    public int getCardLayout() {
        return R.layout.offer_card_empty_state;
    }
}
