/*
 * Base for retail flow pages that show the selected product. All pages of one activity share a
 * single RetailFlowViewModel. Each page observes its category-product pair, keeps the product and
 * hands it to applyProductView. pageInitialized stays false until the first pair arrives, and the
 * toolbar-hidden config is built once and cached.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.retail.pages

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.evvinex.caredroid.CareDroidApplication
import com.evvinex.caredroid.careapp.model.Product
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BaseAndroidViewModel
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.BaseOrderFlowPageFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.retail.RetailFlowViewModel
import com.evvinex.caredroid.ktx.activityOrThrow

abstract class BaseRetailFlowPageFragment : BaseOrderFlowPageFragment() {

    private var dataInitialized = false

    /**
     * Scoped to the activity, so every page of the flow gets the same instance. The factory sets
     * the application only when the created model is a BaseAndroidViewModel.
     */
    private val retailFlowViewModel: RetailFlowViewModel by lazy(LazyThreadSafetyMode.NONE) {
        activityOrThrow().let { activity ->
            val factory = object : ViewModelProvider.Factory {

                @Suppress("UNCHECKED_CAST")
                override fun <VM : ViewModel> create(modelClazz: Class<VM>): VM {
                    return (RetailFlowViewModel() as ViewModel)
                        .also { if (it is BaseAndroidViewModel) it.setApplication(activity.application as CareDroidApplication) } as VM
                }
            }
            ViewModelProviders.of(activity, factory).get(RetailFlowViewModel::class.java)
        }
    }

    /**
     * Set only by the observer below, so reading it before the first pair arrives throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var product: Product

    override fun getFlowPageUiConfig(): FlowPageUiConfig {

        // Built on the first call and then returned unchanged; subclasses extend it through
        // toBuilder.
        mFlowPageUiConfig = mFlowPageUiConfig ?: FlowPageUiConfig.builder()
            .hideToolbar(true)
            .build()

        return mFlowPageUiConfig!!
    }


    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        // Bound to the view lifecycle, so the observer is removed with the view. LiveData hands
        // its latest value to a new observer, so a page created after loading still receives the
        // pair.
        retailFlowViewModel.categoryProductPair.observe(viewLifecycleOwner!!, Observer {
            dataInitialized = true
            // The view model only ever sets non-null pairs.
            product = it!!.second
            applyProductView(product)
        })
    }

    override fun pageInitialized(): Boolean = super.pageInitialized() && dataInitialized

    /**
     * No-op hook that subclasses override to fill their views from the product.
     */
    protected open fun applyProductView(product: Product) {

    }
}
