/*
 * Empty-state card for inactive medications: it gives EmptyStateCardFragment the layout to inflate
 * and the id of the placeholder view inside it; newInstance passes the card Uri to setupInstance.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;

public class MedicationsInactiveCardEmptyState extends EmptyStateCardFragment {

    public static final String TAG = MedicationsCardScanPromote.class.getCanonicalName();


    public static MedicationsInactiveCardEmptyState newInstance(final Uri uri) {
        return setupInstance(new MedicationsInactiveCardEmptyState(), uri);
    }

    @Override
    protected int getPlaceHolderResId() {
        // Placeholder id that the base class looks up inside medication_card_empty_state_inactive.
        return R.id.module_medication_inactive_list_place_holder;
    }

    @Override
    public int getCardLayout() {
        return R.layout.medication_card_empty_state_inactive;
    }
}
