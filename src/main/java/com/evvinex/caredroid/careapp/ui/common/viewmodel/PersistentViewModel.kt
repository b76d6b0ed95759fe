package com.evvinex.caredroid.careapp.ui.common.viewmodel

import androidx.lifecycle.PersistentViewModelProvider
import com.evvinex.caredroid.ktx.tacticalError
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel

/**
 * Defines a persistent, reusable ViewModel.
 */
abstract class PersistentViewModel : BaseViewModel() {
    /**
     * Clears this ViewModel and removes it from the PersistentViewModelProvider cache.
     */
    fun destroy() {
        // onCleared runs before removal so resources are released even if another holder still
        // references the instance.
        onCleared()
        // The key must match the one the provider cached under, or a later request would get this
        // cleared instance back.
        PersistentViewModelProvider.viewModelCache.remove("viewmodel:${javaClass.canonicalName}")
    }

    /**
     * Called when some content of the class type passed in parameter as `dataClass`
     * has been changed.
     * Override [onDataClassChanged] instead of this method.
     */
    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        // Changes to a class this model does not observe are reported as an error and are not
        // forwarded.
        when (observableModels().contains(dataClass)) {
            true -> onDataClassChanged(dataClass)
            false -> tacticalError("Unable to load data for $dataClass")
        }
    }

    /**
     * Called when an observed dataClass has been changed.
     */
    open fun onDataClassChanged(dataClass: Class<out BaseCachedModel>) {
    }
}
