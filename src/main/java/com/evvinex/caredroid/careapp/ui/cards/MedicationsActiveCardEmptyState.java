/*
 * Empty-state card for the active medications list; it only supplies its layout to
 * EmptyStateCardFragment and is created through newInstance.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;

public class MedicationsActiveCardEmptyState extends EmptyStateCardFragment {

    //-------------------------------------------------------------------------------
    //region Constants
    //-------------------------------------------------------------------------------
    public static final String TAG = MedicationsActiveCardEmptyState.class.getCanonicalName();
    //endregion

    //-------------------------------------------------------------------------------
    //region Intance
    //-------------------------------------------------------------------------------
    public static MedicationsActiveCardEmptyState newInstance(final Uri aUri) {
        // A fresh instance and the given module Uri are both handed to the base class's
        // setupInstance, whose result is returned.
        return setupInstance(new MedicationsActiveCardEmptyState(), aUri);
    }
    //endregion

    // -------------------------------------------------------------------------------
    //region BaseCardFragment
    // -------------------------------------------------------------------------------

    //-------------------------------------------------------------------------------
    @Override
    public int getCardLayout() {
        // Layout resource for the active-medications empty state; it is the card's only override
        // beyond the factory.
        return R.layout.medication_card_empty_state_active;
    }
    //endregion
}
