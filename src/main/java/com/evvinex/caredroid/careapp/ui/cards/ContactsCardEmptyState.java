/*
 * Empty-state card for the contacts area: all behaviour comes from EmptyStateCardFragment, and
 * this class only supplies the layout and the factory.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;

public class ContactsCardEmptyState extends EmptyStateCardFragment {
    public static final String TAG = ContactsCardEmptyState.class.getCanonicalName();

    public static ContactsCardEmptyState newInstance(Uri avatarModuleUri) {
        // The module URI is handed to setupInstance, which returns the same fragment type it
        // receives.
        return CardFragment.setupInstance(new ContactsCardEmptyState(), avatarModuleUri);
    }

    @Override
    public int getCardLayout() {
        return R.layout.contact_card_empty_state;
    }
}
