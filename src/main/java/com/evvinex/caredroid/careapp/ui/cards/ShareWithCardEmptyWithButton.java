/*
 * Reuses ShareWithEditFragment with a layout that adds buttons, and is created through newInstance
 * with the module Uri.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.share.ShareWithEditFragment;

public class ShareWithCardEmptyWithButton extends ShareWithEditFragment {

    /**
     * Uses the simple class name, unlike the canonical names of the other cards.
     */
    public static final String TAG = ShareWithCardEmptyWithButton.class.getSimpleName();

    public static ShareWithCardEmptyWithButton newInstance(final Uri aUri) {
        ShareWithCardEmptyWithButton fragment = new ShareWithCardEmptyWithButton();

        Bundle arguments = new Bundle();
        // Unlike the card classes, the Uri goes into the arguments bundle directly under
        // BaseFragment.KEY_FRAGMENT_URI_ARG, and the instance is retained across configuration
        // changes.
        arguments.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, aUri);

        fragment.setArguments(arguments);
        fragment.setRetainInstance(true);

        return fragment;
    }

    //-------------------------------------------------------------------------------
    // region ShareWithEditFragment
    //-------------------------------------------------------------------------------
    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_helpers_add_buttons;
    }
    //endregion
}
