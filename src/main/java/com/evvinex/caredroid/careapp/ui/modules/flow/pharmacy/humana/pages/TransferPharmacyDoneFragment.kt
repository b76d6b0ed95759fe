package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana.pages

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import butterknife.BindView

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana.TransferPharmacyConfig
import com.evvinex.caredroid.careapp.utils.IntentUtils

/**
 * Last page of the transfer pharmacy flow: the partner's message and a button that calls the
 * partner pharmacy. It is the only page when the person is not eligible.
 */
class TransferPharmacyDoneFragment : BaseTransferPharmacyFlowPageFragment() {

    companion object {

        val TAG: String = TransferPharmacyDoneFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri: Uri): TransferPharmacyDoneFragment {
            return BaseFragment.setupInstance(TransferPharmacyDoneFragment(), uri)
        }
    }

    @BindView(R.id.module_transfer_pharmacy_done_subtitle) lateinit var subTitle: TextView
    @BindView(R.id.module_transfer_pharmacy_done_call_btn) lateinit var callBtn: TextView

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_transfer_pharmacy_done
    }

    override fun analyticsPageName(): String {
        return "Done"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        callBtn.setOnClickListener { onCallClicked() }
    }

    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        // The request is already sent, so there is no way back to the form.
        return super.getFlowPageUiConfig().toBuilder()
                .lockLeft(true)
                .lockRight(true)
                .hideBottomButtons(true)
                .build()
    }

    override fun renderConfiguration(configuration: TransferPharmacyConfig) {
        if (configuration.doneSubTitle != 0) {
            subTitle.setText(configuration.doneSubTitle)
        }
        if (configuration.doneCallBtn != 0) {
            callBtn.setText(configuration.doneCallBtn)
        }
        callBtn.visibility = if (configuration.phoneNumber != 0) View.VISIBLE else View.GONE
    }

    private fun onCallClicked() {
        val phoneNumber = flowCallback.configuration().phoneNumber
        flowCallback.trackPageAction(analyticsPageName(), "Call")
        startActivity(IntentUtils.createDialerIntent(Uri.parse(getString(phoneNumber))))
        flowCallback.exitFlow()
    }
}
