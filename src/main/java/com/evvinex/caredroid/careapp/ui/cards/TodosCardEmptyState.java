/*
 * Empty-state card for to-dos: newInstance passes a fresh instance and the module Uri to
 * setupInstance, and getCardLayout returns the to-do empty-state layout.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;

public class TodosCardEmptyState extends EmptyStateCardFragment {

    //-------------------------------------------------------------------------------
    //region Constants
    //-------------------------------------------------------------------------------
    public static final String TAG = TodosCardEmptyState.class.getCanonicalName();
    //endregion


    //-------------------------------------------------------------------------------
    //region Instance
    //-------------------------------------------------------------------------------
    public static TodosCardEmptyState newInstance(final Uri aUri) {
        return setupInstance(new TodosCardEmptyState(), aUri);
    }
    //endregion

    //-------------------------------------------------------------------------------
    //region BaseCardFragment
    //-------------------------------------------------------------------------------
    @Override
    public int getCardLayout() {
        // The only override, so all other behaviour comes from EmptyStateCardFragment.
        return R.layout.todo_card_empty_state;
    }
    //endregion
}
