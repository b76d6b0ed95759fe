package com.evvinex.caredroid.careapp.amalia

import androidx.fragment.app.Fragment

import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleUri
import com.talmetec.amalia.core.BasePresenter

/**
 * Set the uri of a presenter object by retrieving it
 * from the Fragment
 * @param fragment A Fragment that was launched with a Uri
 */
class AmaliaPresenterUriSetter(private val fragment: Fragment) : (BasePresenter) -> Unit {

    /**
     * Presenters not implementing AmaliaModuleUri are left untouched.
     */
    override fun invoke(presenter: BasePresenter) {
        if (presenter is AmaliaModuleUri) {
            // Overwrites any uri the presenter already had with the fragment's.
            presenter.uri = fragment.findUri()
        }
    }
}
