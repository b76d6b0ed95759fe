/*
 * Shows the pharmacy flow's "sorry" page with Done as its only way forward. After the base view is
 * created, a phrase in the subtitle is bolded and made clickable in the theme's primary color.
 * Tapping it leaves the order flow with a modal action URI aimed at "insurance" for this page's
 * person. Pressing Done leaves the flow without a URI. Analytics calls add the order's medication
 * count and delivery state.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.BaseOrderFlowPageFragment;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

/**
 * This page display a modal with a sorry charlie message
 *
 */
public class PharmacySorryCharlieFragment extends BaseOrderFlowPageFragment {
	public static final String              TAG       = PharmacySorryCharlieFragment.class.getCanonicalName();

    /** Sub title view. */
    @BindView(R.id.module_pharmacy_flow_sorry_charlie_sub_title)
    SpannableTextView mSubTitle;

	/**
	 * @param uri The widget uri
	 * @return The newly created page instance.
	 */
	public static PharmacySorryCharlieFragment newInstance(Uri uri) {
		return setupInstance(new PharmacySorryCharlieFragment(), uri);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mSubTitle is read only after this base call has built the view.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The same string is both bolded and clickified, so only that phrase inside the subtitle
        // reacts to taps.
        final String clickableText = getString(R.string.module_pharmacy_flow_sorry_charlie_sub_title_clickable_part);
        mSubTitle.boldify(CareDroidTheme.getInstance().getPrimaryColor(), clickableText);

        mSubTitle.clickify(CareDroidTheme.getInstance().getPrimaryColor(), true, new SpannableTextView.ClickifyListener() {

            @Override
            public void onClick(View v, int startIndex, String phrase) {
                // The modal URI targets the person from getUri() and the "insurance" action, and
                // exitFlow receives it as the destination.
                Uri modalUri = ModuleUri.performActionView()
                        .modal()
                        .forPerson(getUri())
                        .on("insurance")
                        .build();
                mOrderFlowCallback.exitFlow(modalUri);
            }
        }, clickableText);

        return view;
    }

    @Override
    public FlowPageUiConfig getFlowPageUiConfig() {
        // Unlike the express subclass, the toolbar and pager are left as the parent sets them;
        // only back navigation is removed and Done is used as the next label.
        return super.getFlowPageUiConfig().toBuilder()
                .nextButtonResId(R.string.pods_wizard_done)
                .prevButtonVisible(false)
                .lockLeft(true)
                .build();
    }

    @Override
    public void onNextPageAsked() {
        // Done ends the flow outright rather than moving to another page.
        mOrderFlowCallback.exitFlow();
    }

    /** {@inheritDoc} */
    @Override
    public void onTrackOfferInteractionAsked(final String type, final String label, final Analytics.Properties properties) {
        // The parent runs first, and then the order details are added to the same properties
        // object.
        super.onTrackOfferInteractionAsked(type, label, properties);
        final Order order = mOrderFlowCallback.getOrder();

        // A missing order or medication list counts as 0; an order with three medications reports
        // 3.
        properties.patientMedCount(order == null || order.mMedicationList == null? 0 : order.mMedicationList.size());
        // An empty or missing delivery state is sent as null, so an order whose state is ""
        // reports null, not an empty value.
        properties.patientState(order == null || TextUtils.isEmpty(order.mDeliveryState)? null : order.mDeliveryState);
    }

	@Override
	public String getAnalyticsPageName() {
		return "Sorry Charlie";
	}

    /** {@inheritDoc} */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_pharmacy_flow_sorry_charlie;
    }
}
