/*
 * Hosts the user_transition module screen. Once the view exists, it builds a
 * UserTransitionViewDelegate over the root layout, wires it to the card wrapper, module callback
 * and URI, and binds it to a presenter kept by presenterProviderExt. Module actions the fragment
 * receives itself go straight to its parent fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.user_transition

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

class UserTransitionFragment : BaseFragment(), ModuleCallback {

    companion object {
        @JvmField
        var TAG: String = UserTransitionFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(uri: Uri): UserTransitionFragment {
            return BaseFragment.setupInstance(UserTransitionFragment(), uri)
        }
    }

    private val moduleCallback: ModuleCallback by lazy {
        // Resolved lazily on the first forwarded action, so the parent must implement
        // ModuleCallback by then or the cast throws.
        parentFragment as ModuleCallback
    }

    lateinit var delegateUser: UserTransitionViewDelegate

    private val presenter: UserTransitionPresenter by presenterProviderExt({
        UserTransitionPresenter()
    })

    override fun onModuleActionAsked(uri: Uri) {
        moduleCallback.onModuleActionAsked(uri)
    }

    override fun getLayoutId(): Int = R.layout.fragment_module_user_transition

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val delegate = UserTransitionViewDelegate(viewLifecycleOwner, view.findViewById(R.id.fragment_module_user_transition_root))
        // The card wrapper is attached only when the delegate implements AmaliaCardComponents.
        if(delegate is AmaliaCardComponents) {
            (delegate as AmaliaCardComponents).setCardWrapperComponent(findCardWrapperComponent())
        }
        // The callback, URI and back-press registration are set before presenter.bind, so the
        // delegate is fully set up when it is bound.
        delegate.moduleCallback = findClosestModuleCallback()
        delegate.uri = findUri()
        backPressInterceptorsCache.add(delegate)
        delegateUser = delegate
        presenter.bind(delegateUser)
    }
}
