package com.evvinex.caredroid.careapp.amalia

import androidx.fragment.app.Fragment

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment

/**
 * The cards wrapper of this fragment or of its nearest enclosing [BaseFragment], named after this
 * fragment's class.
 */
fun Fragment.findCardWrapperComponent(): CardWrapperComponent {
    var host: Fragment? = this
    while (host != null && host !is BaseFragment) host = host.parentFragment
    val wrapper = (host as? BaseFragment)?.cardsWrapper
        ?: throw IllegalStateException("${javaClass.simpleName} is not inside a fragment with cards")
    return CardWrapperComponent(wrapper, javaClass.simpleName)
}
