/*
 * Provides the express-refill variant of the "sorry" page. It keeps the parent's layout and
 * behaviour and changes only the flow chrome. The toolbar, back button and pager bar are hidden,
 * only an enabled Done button remains, and swiping is locked both ways. Done therefore runs the
 * parent's onNextPageAsked(), which exits the flow.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill;

import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.PharmacySorryCharlieFragment;

/**
 * This page displays a modal view with a sorry charlie message
 */
public class ExpressRefillSorryCharlieFragment extends PharmacySorryCharlieFragment {
    /**
     * @param uri The widget uri
     * @return The newly created page instance.
     */
    public static ExpressRefillSorryCharlieFragment newInstance(Uri uri) {
        return setupInstance(new ExpressRefillSorryCharlieFragment(), uri);
    }

    @Override
    public FlowPageUiConfig getFlowPageUiConfig() {
        // Builds on the parent config, so anything not set here, such as the page contents, is
        // inherited unchanged.
        return super.getFlowPageUiConfig().toBuilder()
                .hideToolbar(true)
                .prevButtonVisible(false)
                .prevButtonEnabled(false)
                .nextButtonVisible(true)
                .nextButtonEnabled(true)
                .nextButtonResId(R.string.pods_wizard_done)
                .lockRight(true)
                .lockLeft(true)
                .pagerBarVisible(false)
                .build();
    }

}
