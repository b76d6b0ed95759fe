/*
 * Binds the drugstore layout to a recycler view delegate rooted at the module's list view. The
 * toolbar's navigation button asks the host to close with a cancelled result for the current
 * person. launchRetail sends a LaunchRetail event, which the presenter handles by opening the
 * vitamins web flow.
 */
package com.evvinex.caredroid.careapp.ui.modules.drugstore

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.BaseRecyclerViewDelegate
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri

internal class DrugstoreViewDelegate(
    lifecycleOwner: LifecycleOwner,
    view: View
) : BaseRecyclerViewDelegate(
    lifecycleOwner, view, R.id.module_drugstore_list_root
) {

    //----------------------------------------------------------------------------------------------
    // MARK: - Properties

    val toolbar = findViewById<Toolbar>(R.id.module_drugstore_toolbar).apply {
        setNavigationOnClickListener {
            moduleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(uri).build())
        }
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Drugstore Methods

    fun launchRetail() {
        // Carries the delegate's current module data so the presenter can reach the callback and
        // person uri.
        pushEvent(DrugstoreViewEvent.LaunchRetail(moduleData))
    }

}
