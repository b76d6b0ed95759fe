/*
 * Shows an ending page of the pharmacy discount flow that tells the user the offer does not apply
 * and links to an FAQ. When the view is created, it reads the person and contact from the flow
 * callback, picks a title for self-care or for someone else, and turns one part of the description
 * into a tappable span. Tapping that span records a "View FAQ" interaction and exits the flow with
 * a module URI that opens the FAQ link in a bottom sheet web view. The next button also exits the
 * flow, but with no URI, and left navigation is locked.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.owlcard

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import butterknife.BindString
import butterknife.BindView

import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.base.BaseFlowPageFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView

class PharmacyDiscountFlowSorryCharlieFragment : BasePharmacyDiscountFlowPageFragment() {

    @BindView(R.id.frag_mod_pharmacy_discount_sorry_charlie_title)
    lateinit var mTitle: TextView

    @BindView(R.id.frag_mod_pharmacy_discount_sorry_charlie_description)
    lateinit var mDescription: SpannableTextView

    @BindString(R.string.module_pharmacy_discount_sorry_charlie_description_clickable_part)
    lateinit var mClickablePart: String

    @BindString(R.string.module_owl_card_sorry_charlie_faq_link)
    lateinit var mFaqLink: String

    /**
     * Keeps every base setting and only locks leftward navigation.
     */
    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        return super.getFlowPageUiConfig().toBuilder()
                .lockLeft(true)
                .build()
    }

    /**
     * Next leaves the flow instead of moving forward, so this page ends the flow.
     */
    override fun onNextPageAsked() {
        pharmacyDiscountFlowCallback.exitAsked()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_pharmacy_discount_sorry_charlie
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val person = pharmacyDiscountFlowCallback.person
        // A null person counts as self-care, so the self-care title is shown when the callback has
        // no person.
        val isForSomeoneElse = person != null && !person.isSelfCareBeloved

        val title: CharSequence = if (isForSomeoneElse) {
            val contact = pharmacyDiscountFlowCallback.contact
            // If contact is null, the format argument is null rather than a first name.
            getString(R.string.module_pharmacy_discount_sorry_charlie_title_someone_else,
                    contact?.firstName)
        } else {
            getString(R.string.module_pharmacy_discount_sorry_charlie_title_self_care)
        }

        mTitle.text = title

        /* Clickify description part */
        val primaryColor = CareDroidTheme.getInstance().primaryColor
        // The listener below acts only on taps whose text matches this same mClickablePart string,
        // so the two must stay in step.
        mDescription.clickify(primaryColor, clickifyListener, mClickablePart)
    }

    /**
     * This is a property initializer, so the listener exists before onViewCreated hands it to
     * clickify.
     */
    private val clickifyListener = object : SpannableTextView.ClickifyListener {
        override fun onClick(view: View, position: Int, text: String) {
            // Taps on any other text are ignored.
            if (text == mClickablePart) {
                /* Track interaction */
                pharmacyDiscountFlowCallback.trackOfferInteraction(getAnalyticsPageName(), "View FAQ")

                /* Open the FAQ in a bottom sheet web view */
                val brandScheUri = ModuleUri.performActionView("open_bottom_sheet")
                        .withParcelableArgument(WebViewFragment.KEY_URL, Uri.parse(mFaqLink))
                        .forPerson(uri)
                        .on("web_view")
                        .build()
                // Unlike onNextPageAsked, this exit carries a destination URI, built for this
                // page's uri through forPerson.
                pharmacyDiscountFlowCallback.exitAsked(brandScheUri)
            }
        }
    }

    /**
     * The same name labels the page and the FAQ interaction tracked above.
     */
    override fun getAnalyticsPageName(): String {
        return "Sorry Charlie"
    }

    companion object {
        val TAG: String = PharmacyDiscountFlowSorryCharlieFragment::class.java.canonicalName

        @JvmStatic
        fun newInstance(uri: Uri): PharmacyDiscountFlowSorryCharlieFragment {
            return BaseFlowPageFragment.setupInstance(PharmacyDiscountFlowSorryCharlieFragment(),
                    uri)
        }
    }
}
