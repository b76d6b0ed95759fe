/*
 * Hosts the error-alert card. When its view is created, it builds a view delegate and wires it to
 * the card wrapper, the closest module callback and the URI. It then registers the delegate as a
 * back-press interceptor and binds the presenter to it. Module action requests are forwarded to
 * the parent fragment, which must implement ModuleCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.erroralert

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

class ErrorAlertFragment : BaseFragment(), ModuleCallback {

    /**
     * Because this is lazy, the parent cast only runs on the first forwarded action, so a parent
     * that is not a ModuleCallback fails then rather than at attach time.
     */
    private val moduleCallback by lazy { parentFragment as ModuleCallback }

    override fun getLayoutId(): Int = R.layout.fragment_module_excluded_user

    private val presenter by presenterProviderExt { ErrorAlertPresenter(true) }
    private lateinit var delegate: ErrorAlertViewDelegate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val delegate = ErrorAlertViewDelegate(viewLifecycleOwner, view.findViewById(R.id.fragment_module_excluded_user_root))
        if (delegate is AmaliaCardComponents) {
            delegate.setCardWrapperComponent(findCardWrapperComponent())
        }
        delegate.moduleCallback = findClosestModuleCallback()
        delegate.uri = findUri()
        backPressInterceptorsCache.add(delegate)
        this.delegate = delegate

        // Binding comes last so the delegate already holds its callback, URI and card wrapper when
        // the presenter first uses it.
        presenter.bind(this.delegate)
    }

    override fun onModuleActionAsked(uri: Uri) {
        moduleCallback.onModuleActionAsked(uri)
    }

    companion object {
        @JvmField
        var TAG: String = ErrorAlertFragment::class.java.simpleName

        /**
         * Goes through BaseFragment.setupInstance so the uri is attached the same way as for other
         * BaseFragment subclasses.
         */
        @JvmStatic
        fun newInstance(uri: Uri): ErrorAlertFragment =
                BaseFragment.setupInstance(ErrorAlertFragment(), uri)
    }
}
