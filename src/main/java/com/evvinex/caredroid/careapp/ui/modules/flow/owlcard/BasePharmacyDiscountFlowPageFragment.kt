/*
 * Provides the base for pharmacy discount flow pages, which hide the toolbar and bottom buttons,
 * find their flow callback in the fragment hierarchy, and remember the first field that failed
 * validation. onAttach fills the callback, so it must not be read before the fragment is attached.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.owlcard

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.BaseFlowPageFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig

abstract class BasePharmacyDiscountFlowPageFragment : BaseFlowPageFragment() {

    /**
     * Built once for each page instance and returned unchanged by getFlowPageUiConfig.
     */
    private val mFlowPageUiConfig: FlowPageUiConfig = FlowPageUiConfig.builder()
        .hideToolbar(true)
        .hideBottomButtons(true)
        .build()

    private var invalidField: View? = null

    override fun getFlowPageUiConfig() = mFlowPageUiConfig

    lateinit var pharmacyDiscountFlowCallback: PharmacyDiscountFlowCallback

    abstract fun getAnalyticsPageName(): String

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Use the nearest enclosing fragment that implements the flow callback
        var parentFragment: Fragment? = parentFragment
        // If no ancestor implements the callback, the lateinit property stays unset and any later
        // read throws UninitializedPropertyAccessException.
        while (parentFragment != null) {
            if (parentFragment is PharmacyDiscountFlowCallback) {
                this.pharmacyDiscountFlowCallback = parentFragment
                break
            }
            parentFragment = parentFragment.parentFragment
        }
    }

    protected fun markFirstInvalidField(field: View) {
        // Keeps only the first view marked after a clear: marking A and then B leaves A stored.
        if (invalidField == null) {
            invalidField = field
        }
    }

    protected fun clearInvalidField() {
        invalidField = null
    }

    protected fun getInvalidField(): View? {
        return invalidField
    }

    /**
     * Unlike markFirstInvalidField, this overwrites any stored view, including with null.
     */
    protected fun setInvalidField(invalidField: View?) {
        this.invalidField = invalidField
    }
}
