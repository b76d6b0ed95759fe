/*
 * Shows the tracker target edit screen. newInstance passes the Uri to setupInstance, and
 * onViewCreated later reads it back through findUri. Once the view exists, the fragment builds a
 * TrackerTargetEditViewDelegate over it and gives it the card wrapper, the closest module callback
 * and that Uri. It then registers the delegate for back presses, binds the child measurement
 * fragments and finally binds the presenter to the delegate. Module actions asked of this fragment
 * go straight on to the parent fragment, which must implement ModuleCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.target

import android.net.Uri
import android.os.Bundle
import android.view.View
import com.evvinex.caredroid.careapp.amalia.findCardWrapperComponent
import com.evvinex.caredroid.careapp.amalia.findClosestModuleCallback
import com.evvinex.caredroid.careapp.amalia.findUri
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaCardComponents
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback

class TrackerTargetEditFragment : BaseFragment(), ModuleCallback {

        companion object {

                @JvmField
                var TAG: String = TrackerTargetEditFragment::class.java.simpleName

                // region ---------- Public Methods -------------------------------------------
                /**
                 * Creates a new instance of the fragment with an Uri inside
                 */
                @JvmStatic
                fun newInstance(uri: Uri): TrackerTargetEditFragment {
                        return setupInstance(TrackerTargetEditFragment(), uri)
                }

                // endregion ---------- Public Methods -------------------------------------------
        }

        /////////////////////////////////////////////////////////////////
        //  Fields
        /////////////////////////////////////////////////////////////////

        private val presenter: TrackerTargetEditPresenter by presenterProviderExt { TrackerTargetEditPresenter() }
        private val moduleCallback by lazy {
                // Runs on the first onModuleActionAsked call. The cast fails if there is no parent
                // fragment or if the parent does not implement ModuleCallback.
                parentFragment as ModuleCallback
        }

        /**
         * Assigned only in onViewCreated, so reading it before the view exists throws
         * UninitializedPropertyAccessException.
         */
        internal lateinit var delegate: TrackerTargetEditViewDelegate

        /////////////////////////////////////////////////////////////////
        //  Life Cycle
        /////////////////////////////////////////////////////////////////

        override fun getLayoutId(): Int = R.layout.fragment_module_tracker_target_edit

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
                super.onViewCreated(view, savedInstanceState)

                delegate = TrackerTargetEditViewDelegate(viewLifecycleOwner, view).also {
                        if (it is AmaliaCardComponents) it.setCardWrapperComponent(findCardWrapperComponent())
                        it.moduleCallback = findClosestModuleCallback()
                        it.uri = findUri()
                        // Registering the delegate lets back presses handled through
                        // backPressInterceptorsCache reach it.
                        backPressInterceptorsCache.add(it)
                }

                // The measurement fragments are placed through childFragmentManager, so they are
                // nested in this fragment.
                delegate.bindMeasurementFragments(childFragmentManager)
                presenter.bind(delegate)
        }

        override fun onModuleActionAsked(uri: Uri) = moduleCallback.onModuleActionAsked(uri)

}
