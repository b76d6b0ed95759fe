/*
 * Empty-state card for uploads, adding only a factory and a layout choice to
 * EmptyStateCardFragment.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;

public class UploadsCardEmptyState extends EmptyStateCardFragment {

    /* Constants */
    public static final String TAG = UploadsCardEmptyState.class.getCanonicalName();


    /** **********************************************************************************************
     *
     * CONSTRUCTOR
     *
     *********************************************************************************************** */

    public static UploadsCardEmptyState newInstance(final Uri uri) {
        // The new fragment and the uri go through CardFragment.setupInstance, and its result is
        // returned as this type, so the uri reaches the fragment by this path.
        return CardFragment.setupInstance(new UploadsCardEmptyState(), uri);
    }


    /** **********************************************************************************************
     *
     * CARD BEHAVIOR
     *
     *********************************************************************************************** */

    @Override
    public int getCardLayout() {
        // The layout resource for the uploads empty state; this is the only behaviour this class
        // changes.
        return R.layout.upload_card_empty_state;
    }

}
