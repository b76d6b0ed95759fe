/*
 * A pharmacy partner page that keeps the inherited self-service add-prescriptions behaviour and
 * only supplies its partner branding logo view; instances come from newInstance, which passes the
 * Uri through BaseFragment.setupInstance.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages

import android.net.Uri
import android.widget.ImageView

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.SelfServiceAddPrescriptionsFragment

open class PharmacyPartnerAddMedicationsFragment : SelfServiceAddPrescriptionsFragment() {

    // region Methods from BaseFragment
    override fun onDestroyView() {
        super.onDestroyView()
    }
    // endregion

    override fun getPharmacyPartnerBrandingView(): ImageView = mPharmacyPartnerBrandingLogo!!

    companion object {

        /**
         * Canonical class name; the !! throws only if the class has none, as with anonymous
         * classes.
         */
        @JvmField
        val TAG: String = PharmacyPartnerAddMedicationsFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri: Uri): PharmacyPartnerAddMedicationsFragment {
            return BaseFragment.setupInstance(PharmacyPartnerAddMedicationsFragment(), uri)
        }
    }
}
