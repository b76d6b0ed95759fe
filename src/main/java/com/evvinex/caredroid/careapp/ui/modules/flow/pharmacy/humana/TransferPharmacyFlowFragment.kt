/*
 * Runs a multi-page pharmacy transfer flow. It watches a view model for the configuration and view
 * state, adds its pages once the configuration arrives, and passes back presses and analytics to
 * the current page. The configuration reaches mConfiguration from the view model's LiveData or
 * from a saved bundle in restoreState. Until then, dataLoaded blocks every analytics event. On
 * submit, every container page fills one request that goes to the view model, and the view-state
 * changes that follow drive the progress dialog, toasts, the next page or the exit.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.currentPersonLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.evvinex.caredroid.CareDroidApplication
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.base.BaseFlowFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.BaseFlowPageFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana.pages.BaseTransferPharmacyFlowPageFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana.pages.TransferPharmacyDoneFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana.pages.TransferPharmacyFormFragment
import com.evvinex.caredroid.careapp.utils.PairCompat
import com.evvinex.caredroid.ktx.activityOrThrow
import com.evvinex.caredroid.ktx.longToast
import com.evvinex.caredroid.ktx.toast

/**
 * Bundle key under which onSaveInstanceState stores the configuration and restoreState reads it
 * back.
 */
const val KEY_CONFIGURATION = "key_flow_configuration"

/**
 * Transfer pharmacy flow fragment.
 */
class TransferPharmacyFlowFragment : BaseFlowFragment(), TransferPharmacyFlowCallback {

    /**
     * Set only by onConfigurationLoaded or restoreState. Reading it before either has run throws,
     * which is why onSaveInstanceState checks isInitialized.
     */
    lateinit var mConfiguration: TransferPharmacyConfig

    /**
     * Makes sure addPages runs at most once, even if the configuration LiveData emits again, for
     * example when a recreated view observes it anew.
     */
    private var flowInitialized: Boolean = false
    /**
     * Stays false until a configuration is present. trackPageAction returns early while it is
     * false, because it reads mConfiguration's offer name and type.
     */
    private var dataLoaded = false

    /**
     * Scoped to the activity, so it outlives the fragment's view. The factory runs only when the
     * provider has no instance yet, so the application is set and listeners are registered once
     * per instance.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(activityOrThrow(), object : ViewModelProvider.Factory {
            override fun <VM : ViewModel> create(viewModelClazz: Class<VM>): VM {
                val model = TransferFlowViewModel()
                model.setApplication(activityOrThrow().application as CareDroidApplication)
                model.registerListeners()
                @Suppress("UNCHECKED_CAST")
                return model as VM
            }
        }).get(TransferFlowViewModel::class.java)
    }

    /**
     * @return Transfer pharmacy configuration.
     */
    override fun configuration(): TransferPharmacyConfig {
        return mConfiguration
    }

    /**
     * Collect additional page view properties.
     *
     * @param pageName PageName.
     * @param action   Action.
     * @param props    Properties map.
     */
    private fun collectAdditionalPageProperties(pageName: String?, action: String, props: Analytics.Properties) {
        // Lets the current page add its own properties. A page of any other type adds nothing.
        val baseEligibilityPage = mContainer.currentPageFragment
        if (baseEligibilityPage is BaseTransferPharmacyFlowPageFragment) {
            baseEligibilityPage.onCollectAdditionalPageProperties(pageName, action, props)
        }
    }

    /**
     * Initialize observers.
     */
    private fun initializeObservers() {
        with(viewModel) {
            // The !! throws if the LiveData ever emits null.
            transferConfigLiveData.observe(viewLifecycleOwner, Observer {
                val config = it!!

                onConfigurationLoaded(config)
            })
            viewStatusLiveData.observe(viewLifecycleOwner, Observer {
                onViewStateChanged(it!!)
            })
        }
    }

    /**
     * Notify back button pressed event to pager content fragment.
     *
     * @return `true` if a child did react to the event.
     */
    private fun notifyBackButtonPressed(): Boolean {
        // True only when a current page exists and that page consumed the back press.
        val baseEligibilityPage = mContainer.currentPageFragment
        return !(baseEligibilityPage == null ||
                !baseEligibilityPage.onBackButtonPressed())
    }

    /**
     * Callback called when configuration is loaded.
     *
     * @param configuration Configuration.
     */
    private fun onConfigurationLoaded(configuration: TransferPharmacyConfig) {
        dataLoaded = true
        this.mConfiguration = configuration
        // Pages are added on the first load only. Later emissions just replace the configuration.
        if (!flowInitialized) {
            setFlowInitialized()
            addPages()
            notifyCurrentPageVisible()
        }
    }

    /**
     * Callback called when the view state changes.
     *
     * @param change ViewState change.
     */
    private fun onViewStateChanged(change: ViewStateChange) {
        // Any earlier dialog is hidden first, so only Submitting leaves one on screen.
        hideProgressDialog()
        when {
            change is ViewStateChange.NoNetwork -> toast(resId = R.string.error_check_internet)
            change is ViewStateChange.Submitting -> {
                showProgressDialog(false, R.string.submitting)
            }
            change is ViewStateChange.SubmitSuccess -> {
                trackPageAction(analyticsCurrentPageName, "Submit succeeded")
                // Syncs before moving on from the submitted page.
                sync()
                nextPage(true)
            }
            change is ViewStateChange.SubmitFailure -> {
                trackPageAction(analyticsCurrentPageName, "Submit error", mapOf("Reason" to change.errorMessage))

                // Shows the server's error text and stays on the current page so the user can
                // retry.
                longToast(change.errorMessage)
            }
            change is ViewStateChange.FatalError -> exitFlow()
        }
    }

    /**
     * Add the form page when eligible, then the done page.
     */
    private fun addPages() {
        // An ineligible configuration skips the form, so the flow holds only the done page.
        if(mConfiguration.eligible) {
            addPage(R.id.page_flow_transfer_pharmacy_form, TransferPharmacyFormFragment::class.java)
        }
        addPage(R.id.page_flow_transfer_pharmacy_done, TransferPharmacyDoneFragment::class.java)
    }

    /**
     * Track the page viewed event.
     *
     * @param pageName Page name.
     */
    private fun trackPageViewed(pageName: String?) {
        // Pages with a null or empty name are not tracked.
        if (!TextUtils.isEmpty(pageName)) {
            trackPageAction(pageName, "Page viewed")
        }
    }

    override fun exitFlow() {
        exitFlow(null)
    }

    override fun onAppBackgrounded() {
        super.onAppBackgrounded()

        trackPageAction(analyticsCurrentPageName, "App backgrounded")
    }

    /**
     * Always returns true, so the host never handles back itself. If no page consumed the press,
     * the flow logs Exit and closes.
     */
    override fun onBackButtonPressed(): Boolean {
        if (!notifyBackButtonPressed()) {
            trackPageAction(analyticsCurrentPageName, "Exit")

            exitFlow()
        }

        return true
    }

    override fun onNextClicked() {
        super.onNextClicked()
        trackPageAction(analyticsCurrentPageName, "Next")
    }

    override fun onNotifyPageVisible(currentPageFragment: BaseFlowPageFragment) {
        super.onNotifyPageVisible(currentPageFragment)
        if (currentPageFragment is BaseTransferPharmacyFlowPageFragment) {
            trackPageViewed(currentPageFragment.analyticsPageName())
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The configuration may not be loaded yet
        if (::mConfiguration.isInitialized) {
            outState.putParcelable(KEY_CONFIGURATION, configuration())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeObservers()
    }

    override fun restoreState(state: Bundle) {
        // If the key is missing, dataLoaded stays false and mConfiguration stays unset until the
        // LiveData delivers a configuration.
        val config: TransferPharmacyConfig? = state.getParcelable(KEY_CONFIGURATION)
        if (config != null) {
            mConfiguration = config
            dataLoaded = true
        }
    }

    override fun setFlowInitialized() {
        flowInitialized = true
    }

    /**
     * Submit transfer request.
     */
    override fun submitTransferRequest() {
        // Needs a current person, and the !! throws if there is none.
        val currentPerson = currentPersonLiveData().value!!
        val transferRequest = TransferPharmacyRequest(currentPerson.localId)
        // Visits pages in container order, each writing its fields into the same request. Any page
        // that is not a BaseTransferPharmacyFlowPageFragment makes the cast throw
        // ClassCastException.
        for (entry in mContainer.containerEntries) {
            (entry.fragment as BaseTransferPharmacyFlowPageFragment).populateTransferRequest(transferRequest)
        }

        viewModel.submitRequest(transferRequest)
    }

    /**
     * Track page action.
     *
     * @param pageName Page name.
     * @param action   Action.
     */
    override fun trackPageAction(pageName: String?, action: String) {
        // Passes an empty map, so the event's only custom properties are the UTM pairs and
        // whatever the page adds.
        trackPageAction(pageName, action, HashMap())
    }

    /**
     * Exit from the flow and return the result.
     *
     * @param resultUri Result that will be transmitted, so that the host app can choose a right action. Can be null.
     */
    override fun exitFlow(resultUri: Uri?) {
        // Syncs, then asks the host to close the flow as a cancelled edit. The request targets
        // this flow's uri for the same person and attaches resultUri, which may be null.
        sync()
        mModuleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                .withModuleResultUri(resultUri)
                .forPerson(uri)
                .on(uri)
                .build())
    }

    /**
     * Track page action.
     *
     * @param pageName         PageName.
     * @param action           Action.
     * @param customProperties Custom properties.
     */
    override fun trackPageAction(pageName: String?, action: String, customProperties: Map<String, Any?>) {
        // Events are dropped until a configuration exists, since the builder below reads its offer
        // name and type.
        if (!dataLoaded) {
            return
        }
        val builder = Analytics.Event.builder()
                .offerInteration()
        builder.page(pageName)
                .action(action)
                .offerName(mConfiguration.offerName)
                .offerType(mConfiguration.offerType)
                .customProperties(customProperties)
        // The "ciuri" argument is the one TransferPharmacyFlowResolver.resolveCiUri puts into the
        // module uri. When present, each of its UTM pairs becomes a custom property.
        val ciUri = ModuleUri.getParcelableArguments<Uri>(uri, "ciuri")
        var utms: List<PairCompat<String, String>>? = null
        if (ciUri != null) {
            utms = ModuleCiUri.getUtmProperties(ciUri)
            if (utms != null && utms.isNotEmpty()) {
                for (pair in utms) {
                    builder.customProperty(pair.first, pair.second)
                }
            }
        }
        // Page-specific properties are added last, after the UTM pairs.
        collectAdditionalPageProperties(pageName, action, builder)
        Analytics.getInstance().trackEvent(builder.build())
    }

    /**
     * Get parent analytics current page name.
     *
     * @return Analytics page name.
     */
    private val analyticsCurrentPageName: String?
        get() {
            // Because the cast is to a nullable type, no page gives a null name. A page of another
            // type throws ClassCastException.
            val baseEligibilityPage = mContainer.currentPageFragment as BaseTransferPharmacyFlowPageFragment?
            return baseEligibilityPage?.analyticsPageName()
        }

    companion object {

        /**
         * Instantiate new fragment for module uri.
         *
         * @param uri Module uri.
         * @return Instance.
         */
        @JvmStatic
        fun newInstance(uri: Uri): TransferPharmacyFlowFragment {
            // setupInstance attaches the module uri, which exitFlow and trackPageAction later read
            // as uri.
            return BaseFragment.setupInstance(TransferPharmacyFlowFragment(), uri)
        }
    }
}
