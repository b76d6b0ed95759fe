/*
 * A pharmacy partner page reported to analytics as an existing lead, offering only a done button
 * and a call button. When its view is created it puts a white-tinted phone icon on the call
 * button. Done leaves the flow with nothing further, with back hidden and left navigation locked.
 * Calling leaves the flow with a module Uri that starts the dialer on a fixed number resource.
 * Unlike the done page, it waits for no person and tracks no call action.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.annotation.StringRes
import com.evvinex.caredroid.ktx.createVectorTintedDrawable
import com.evvinex.caredroid.ktx.toUri
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import butterknife.BindView
import butterknife.OnClick

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base.BaseSelfServiceFlowPageFragment
import com.evvinex.caredroid.careapp.ui.view.PillButton
import com.evvinex.caredroid.careapp.utils.IntentUtils

class PharmacyPartnerFaqFragment : BaseSelfServiceFlowPageFragment() {

    // region Views
    @BindView(R.id.callUs) lateinit var callUsBtn: PillButton
    @BindView(R.id.subtitle) lateinit var subtitle: TextView
    // endregion

    // region Drawable
    private lateinit var phone: VectorDrawableCompat
    // endregion

    override fun getAnalyticsPageName() = "Existing lead"

    override fun getLayoutId() = R.layout.fragment_module_pharmacy_partner_faq

    override fun onNextPageAsked() {
        super.onNextPageAsked()
        mOrderFlowCallback.exitFlow()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context: Context = requireContext()
        // Set up at view creation because no loaded data is needed; the icon sits in the button's
        // left slot.
        phone = context.createVectorTintedDrawable(R.drawable.icon_call, R.color.pure_white)
        callUsBtn.setCompoundDrawablesWithIntrinsicBounds(phone, null, null, null)
    }

    override fun getFlowPageUiConfig(): FlowPageUiConfig = super.getFlowPageUiConfig().toBuilder()
        .prevButtonVisible(false)
        .lockLeft(true)
        .nextButtonResId(R.string.pods_wizard_done)
        .build()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // region onCallUs
    @OnClick(R.id.callUs)
    fun onCallUsClicked() {
        // The number comes from a fixed string resource rather than an overridable hook.
        exitAndLaunchDialer(R.string.module_pharmacy_partner_done_cvs_phone_number)
    }

    private fun exitAndLaunchDialer(@StringRes phoneNumberRes: Int) {
        val phoneNumber = getString(phoneNumberRes)
        // The resolved number becomes one Uri, passed both to the dialer intent and to forPerson,
        // and the built module Uri goes to exitFlow.
        val phoneUri = phoneNumber.toUri()
        val exitUri = ModuleUri.performActionStartActivity(IntentUtils.createDialerIntent(phoneUri))
            .forPerson(phoneUri)
            .build()
        mOrderFlowCallback.exitFlow(exitUri)
    }
    // endregion

    companion object {

        @JvmField
        val TAG: String = PharmacyPartnerFaqFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri: Uri): PharmacyPartnerFaqFragment {
            return BaseFragment.setupInstance(PharmacyPartnerFaqFragment(), uri)
        }
    }
}
