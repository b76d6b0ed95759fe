/*
 * Shows a debug card with flow test data. The constructor inflates a layout into the delegate's
 * own view and looks up its child views once. Each DebugDataLoaded state then fills those cached
 * views. The Braintree and Stripe panels are each shown only when that payment method is present.
 * Partner, fulfillment and pilot details are always written as plain text.
 */
package com.evvinex.caredroid.careapp.ui.cards.debug.flow

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.utils.cardImageDrawable
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.inflate

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.model.payment.PaymentMethod
import com.talmetec.amalia.core.ViewState

internal class FlowTestingViewDelegate(lifecycleOwner: LifecycleOwner, view: View) : BaseCaredroidViewDelegate(lifecycleOwner, view) {

	val braintreeRoot: ConstraintLayout
	val braintreeImage: ImageView
	val braintreeData: TextView

	val stripeRoot: ConstraintLayout
	val stripeImage: ImageView
	val stripeData: TextView

	val partnerDetails: TextView
	val fulfillmentPharmacy: TextView

	val pilotExperienceDetails: TextView

	init {
		// Inflation must come before the findViewById calls below, or those IDs would not be
		// found; the cast throws if the view is not a ViewGroup.
		view.context.inflate(R.layout.include_flow_testing_data, view as ViewGroup, true)
		braintreeRoot = findViewById(R.id.include_flow_testing_payment_method_braintree_container)
		braintreeImage = findViewById(R.id.include_flow_testing_payment_method_braintree_image)
		braintreeData = findViewById(R.id.include_flow_testing_payment_method_braintree_details)
		stripeRoot = findViewById(R.id.include_flow_testing_payment_method_stripe_container)
		stripeImage = findViewById(R.id.include_flow_testing_payment_method_stripe_image)
		stripeData = findViewById(R.id.include_flow_testing_payment_method_stripe_details)
		partnerDetails = findViewById(R.id.include_flow_testing_payment_method_partner_details)
		fulfillmentPharmacy = findViewById(R.id.include_flow_testing_payment_method_fulfillment_details)
		pilotExperienceDetails = findViewById(R.id.include_flow_testing_pilot_experience_details)
	}

	/**
	 * For example, provider "p", card type "VISA", last four 1234, expiry 12/25 and primary true
	 * give "p - VISA", then "•••• 1234 12/25", then "Primary: true" on three lines.
	 */
	private fun formatText(method: PaymentMethod): String {
		return "${method.providerServerName} - ${method.cardType}\n\u2022\u2022\u2022\u2022 ${method.lastFourDigits} ${method.expirationMonth}/${method.expirationYear}\nPrimary: ${method.primary}"
	}

	override fun renderViewState(state: ViewState) {
		// Only DebugDataLoaded is handled; any other ViewState leaves the views unchanged.
		when (state) {
			is FlowTestingViewState.DebugDataLoaded -> {
				val data = state.testData
				// When the method is null, the panel is hidden but its image and text keep
				// whatever an earlier state set.
				braintreeRoot.applyVisibility(data.braintreePaymentMethod != null)
				data.braintreePaymentMethod?.let { paymentMethod ->
					braintreeImage.setImageDrawable(paymentMethod.cardImageDrawable(context))
					braintreeData.text = formatText(paymentMethod)
				}

				stripeRoot.applyVisibility(data.stripePaymentMethod != null)
				data.stripePaymentMethod?.let { paymentMethod ->
					stripeImage.setImageDrawable(paymentMethod.cardImageDrawable(context))
					stripeData.text = formatText(paymentMethod)
				}

				partnerDetails.text = "Promoted: ${data.promotedPharmacy.fulfillmentPharmacy}"
				// A null fulfillment pharmacy renders as "Fulfillment: null" through string
				// templating.
				fulfillmentPharmacy.text = "Fulfillment: ${data.fulfillmentPharmacy?.type}"

				pilotExperienceDetails.text = "Pilot enabled: ${data.samsPilotEnabled}"
			}
		}
	}
}
