/*
 * Closing confirmation page of the pharmacy partner flow. Nothing is drawn until
 * onSegmentPeopleLoaded delivers a person: it is stored, then renderView tints the call icon and
 * fills the title and subtitle through the open hooks titleText, subtitleText and phoneNumber,
 * which subclasses may override. The next button, labelled done, just leaves the flow. The call
 * button records an analytics action and leaves the flow with a Uri that starts the dialer.
 * renderView relies on person, so it must not run before a person has loaded.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import com.evvinex.caredroid.ktx.createVectorTintedDrawable
import com.evvinex.caredroid.ktx.toUri
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import butterknife.BindView
import butterknife.OnClick

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.ktx.personalizeString
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base.BaseSelfServiceFlowPageFragment
import com.evvinex.caredroid.careapp.ui.view.PillButton
import com.evvinex.caredroid.careapp.utils.IntentUtils

open class PharmacyPartnerDoneFragment : BaseSelfServiceFlowPageFragment() {

    // region Members
    lateinit var person: Person
    // endregion

    // region Views
    @BindView(R.id.callUs) lateinit var callUsBtn: PillButton
    @BindView(R.id.headerIcon) lateinit var headerIcon: ImageView
    @BindView(R.id.subtitle) lateinit var subtitle: TextView
    @BindView(R.id.title) lateinit var title: TextView
    @BindView(R.id.pharmacy_partner_branding_logo) lateinit var pharmacyPartnerBrandingLogo: ImageView
    // endregion

    // region Drawable
    private lateinit var phone: VectorDrawableCompat
    // endregion

    override fun getAnalyticsPageName() = "Done"

    override fun getLayoutId() = R.layout.fragment_module_pharmacy_partner_done

    override fun getPharmacyPartnerBrandingView(): ImageView = pharmacyPartnerBrandingLogo

    override fun onNextPageAsked() {
        super.onNextPageAsked()
        // Leaves the flow with no follow-up action, unlike the call button path.
        mOrderFlowCallback.exitFlow()
    }

    override fun onSegmentPeopleLoaded(person: Person) {
        super.onSegmentPeopleLoaded(person)
        // Must come before renderView, since titleText reads the lateinit person and would throw
        // if it were still unset.
        this.person = person
        renderView()
    }

    /**
     * Hides the previous button, locks leftward navigation and relabels next as done; other
     * settings come from the parent config.
     */
    override fun getFlowPageUiConfig(): FlowPageUiConfig = super.getFlowPageUiConfig().toBuilder()
        .prevButtonVisible(false)
        .lockLeft(true)
        .nextButtonResId(R.string.pods_wizard_done)
        .build()

    override fun loadModuleUriComponents() = true

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun renderView() {
        val context: Context = requireContext()
        phone = context.createVectorTintedDrawable(R.drawable.icon_call, R.color.pure_white)
        // The icon goes in the button's left slot, sized to its intrinsic bounds.
        callUsBtn.setCompoundDrawablesWithIntrinsicBounds(phone, null, null, null)
        subtitle.text = subtitleText()
        title.text = titleText()
    }

    open fun phoneNumber() = R.string.module_pharmacy_partner_done_cz_phone_number

    open fun subtitleText(): String = getString(R.string.module_pharmacy_partner_done_cz_subtitle)

    /**
     * Both title resources go to personalizeString, which picks one using this person.
     */
    open fun titleText(): String = person.personalizeString(requireContext(), R.string.module_pharmacy_partner_done_title_self_care, R.string.module_pharmacy_partner_done_title_someone_else)

    // region onCallUs
    @OnClick(R.id.callUs)
    fun onCallUsClicked() {
        trackAction("Confirm pharmacy order phone call")
        // The action is tracked first, before the flow is left.
        exitAndLaunchDialer(phoneNumber())
    }

    private fun exitAndLaunchDialer(@StringRes phoneNumberRes: Int) {
        val phoneNumber = getString(phoneNumberRes)
        // The number text from resources becomes one Uri that both the dialer intent and forPerson
        // receive; the built module Uri is what exitFlow carries out of the flow.
        val phoneUri = phoneNumber.toUri()
        val exitUri = ModuleUri.performActionStartActivity(IntentUtils.createDialerIntent(phoneUri))
            .forPerson(phoneUri)
            .build()
        mOrderFlowCallback.exitFlow(exitUri)
    }
    // endregion

    companion object {

        @JvmField
        val TAG: String = PharmacyPartnerDoneFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri: Uri): PharmacyPartnerDoneFragment {
            return BaseFragment.setupInstance(PharmacyPartnerDoneFragment(), uri)
        }
    }
}
