/*
 * Hosts the tracker list screen by inflating the base fragment's layout, wrapping it in a
 * TrackerListViewDelegate and binding that delegate to a TrackerListPresenter. onCreateView
 * configures the delegate fully (optional card and back-press capabilities, module callback, URI)
 * before binding, so the presenter sees a ready view. Module actions raised here are forwarded to
 * the parent fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ScrollView
import com.evvinex.caredroid.careapp.amalia.findCardWrapperComponent
import com.evvinex.caredroid.careapp.amalia.findClosestModuleCallback
import com.evvinex.caredroid.careapp.amalia.findUri
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaBackPressInterceptor
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaCardComponents
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.tracking.list.TrackerListPresenter
import com.evvinex.caredroid.careapp.ui.modules.tracking.list.TrackerListViewDelegate
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt

class TrackingFragment : BaseFragment(), ModuleCallback {

    companion object {
        val TAG: String = TrackingFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(uri: Uri): TrackingFragment {
            return BaseFragment.setupInstance(TrackingFragment(), uri)
        }
    }

    /**
     * Built lazily through presenterProviderExt from the given factory, and attached to the view
     * only in onCreateView.
     */
    private val presenter: TrackerListPresenter by presenterProviderExt { TrackerListPresenter() }

    /**
     * Resolved on first use by casting the parent fragment, so a parent that is null or does not
     * implement ModuleCallback makes the first access throw.
     */
    val moduleCallback: ModuleCallback by lazy { parentFragment as ModuleCallback }

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var delegate: TrackerListViewDelegate

    // Set by TrackingFragment_ViewBinding when the layout is bound.
    @JvmField var mQuickReturnLayout: QuickReturnLayout? = null
    @JvmField var mSwipeLayout: SwipeRefreshLayoutExt? = null
    @JvmField var mScrollView: ScrollView? = null
    @JvmField var mCardAnchor: FrameLayout? = null
    @JvmField var mAnchorParent: ViewGroup? = null
    @JvmField var mCardPadding: Int = 0
    @JvmField var mPaddingHeight: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The base class returns a nullable view; the assertion makes a missing view fail here
        // rather than later in the delegate.
        val view = super.onCreateView(inflater, container, savedInstanceState)!!

        val viewDelegate = TrackerListViewDelegate(viewLifecycleOwner, view)
        // Optional capabilities are only wired when the delegate provides them
        val anyDelegate: Any = viewDelegate
        if (anyDelegate is AmaliaCardComponents) {
            anyDelegate.setCardWrapperComponent(findCardWrapperComponent())
        }
        // Callback and URI are set before bind so the presenter never sees a half-configured
        // delegate.
        viewDelegate.moduleCallback = findClosestModuleCallback()
        viewDelegate.uri = findUri()
        if (anyDelegate is AmaliaBackPressInterceptor) {
            backPressInterceptorsCache.add(anyDelegate)
        }
        delegate = viewDelegate

        // Binding comes last, after every delegate property above has been assigned.
        presenter.bind(delegate)

        return view
    }

    /**
     * requireView throws if the toolbar is requested before the view exists or after it is
     * destroyed.
     */
    override fun provideAppToolbar(): AppToolbar = requireView().findViewById(R.id.module_tracking_toolbar)

    override fun getLayoutId(): Int = R.layout.fragment_module_tracking

    override fun onModuleActionAsked(uri: Uri) {
        moduleCallback.onModuleActionAsked(uri)
    }
}
