/*
 * Empty-state card for the share-with list. It uses the helpers empty-state layout and, as a
 * ModuleCallback, passes any module action Uri straight on to its own mCallback.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;

public class ShareWithCardEmptyState extends EmptyStateCardFragment implements ModuleCallback {

    public static final String TAG = ShareWithCardEmptyState.class.getCanonicalName();

    public static ShareWithCardEmptyState newInstance(final Uri aUri) {
        return setupInstance(new ShareWithCardEmptyState(), aUri);
    }

    @Override
    public void onModuleActionAsked(android.net.Uri aUri) {
        // No filtering or rewriting happens; the Uri reaches the host unchanged.
        mCallback.onModuleActionAsked(aUri);
    }

    @Override
    public int getCardLayout() {
        return R.layout.fragment_module_helpers_empty_state;
    }
}
