/*
 * Base for self-service pharmacy flow pages. It hides the toolbar in the page UI config, shows an
 * optional partner logo once the view is created, and remembers the first invalid field marked
 * during validation. Subclasses supply the logo resource and its ImageView, and the defaults show
 * nothing.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.BaseOrderFlowPageFragment;

public abstract class BaseSelfServiceFlowPageFragment extends BaseOrderFlowPageFragment {

    // Fields
    public View mInvalidField;

    // region Lifecycle
    @Override
    public FlowPageUiConfig getFlowPageUiConfig() {
        // Starts from the parent's config and changes only toolbar visibility.
        return super.getFlowPageUiConfig().toBuilder().hideToolbar(true).build();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so the branding lookup sees whatever the parent
        // has set up.
        applyPartnerBranding();
    }
    // endregion

    // region Public APIs
    public void markFirstInvalidField(final View field) {
        // Later calls are ignored until clearInvalidField resets the field, so the first field
        // marked in a pass wins. Clear it before each new validation pass.
        if (mInvalidField == null) {
            mInvalidField = field;
        }
    }

    public View getInvalidField() {
        return mInvalidField;
    }

    public void clearInvalidField() {
        mInvalidField = null;
    }
    // endregion

    // region Partner Branding
    public int getPharmacyPartnerLogo() {
        // 0 means no logo, and applyPartnerBranding then hides the view.
        return 0;
    }

    public ImageView getPharmacyPartnerBrandingView() {
        return null;
    }

    /**
     * True when the flow's order goes to the CVS partner, whose branding the pages then show.
     */
    public boolean isCvsTestActive() {
        // A flow with no order yet counts as inactive.
        final Order order = mOrderFlowCallback.getOrder();
        return order != null && order.isCvsPartner();
    }

    private void applyPartnerBranding() {
        final ImageView partnerLogo = getPharmacyPartnerBrandingView();
        // Pages that return no branding view skip branding entirely.
        if (partnerLogo == null) {
            return;
        }
        final int partnerLogoResource = getPharmacyPartnerLogo();
        if (partnerLogoResource != 0) {
            partnerLogo.setImageResource(partnerLogoResource);
            partnerLogo.setVisibility(View.VISIBLE);
        } else {
            partnerLogo.setVisibility(View.GONE);
        }
    }
    // endregion
}
