/*
 * Shows a cancelable dialog that offers to exit or resume a pharmacy partner order. It reports the
 * choice to the parent fragment only if that parent implements PharmacyPartnerDialogInteraction.
 * The listener is captured in onAttach and cleared in onDestroyView. Each button handler calls the
 * listener, if there is one, and then dismisses the dialog.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import butterknife.ButterKnife
import butterknife.OnClick

import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseDialogFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.PharmacyPartnerDialogInteraction

class PharmacyPartnerAbandonDialogFragment : BaseDialogFragment() {

    private var listener: PharmacyPartnerDialogInteraction? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (parentFragment is PharmacyPartnerDialogInteraction) {
            listener = parentFragment as PharmacyPartnerDialogInteraction
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        // Cancel is sent to the resume handler, so a cancelled dialog never exits the order, and
        // the listener still receives onResumeClicked.
        onResumeOrderClicked()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val contentView = CareDroidTheme.from(context).inflate(R.layout.fragment_module_pharmacy_partner_abandon_dialog, null)

        mUnbinder = ButterKnife.bind(this, contentView)

        return AlertDialog.Builder(context!!)
                .setView(contentView)
                .setCancelable(true)
                .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        listener = null
    }

    @OnClick
    fun onExitOrderClicked() {
        listener?.onExitClicked()
        // dismissAllowingStateLoss lets the dismissal go through even after the host's state has
        // been saved.
        dismissAllowingStateLoss()
    }

    @OnClick
    fun onResumeOrderClicked() {
        listener?.onResumeClicked()
        dismissAllowingStateLoss()
    }

    companion object {

        val TAG = PharmacyPartnerAbandonDialogFragment::class.java.simpleName
    }
}
