/*
 * Empty-state card for notes: newInstance pairs a fresh instance with the module Uri, and
 * getCardLayout supplies the note empty-state layout.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;

public class NotesCardEmptyState extends EmptyStateCardFragment {

    public static final String TAG = NotesCardEmptyState.class.getCanonicalName();

    public static NotesCardEmptyState newInstance(final Uri aUri) {
        return setupInstance(new NotesCardEmptyState(), aUri);
    }

    @Override
    public int getCardLayout() {
        return R.layout.note_card_empty_state;
    }
}
