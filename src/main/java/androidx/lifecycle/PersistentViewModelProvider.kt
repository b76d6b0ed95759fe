package androidx.lifecycle

import com.evvinex.caredroid.careapp.ui.common.viewmodel.PersistentViewModel

import java.util.HashMap

/**
 * A utility class that holds cached PersistentViewModel instances.
 *
 * @see [PersistentViewModel]
 */
object PersistentViewModelProvider {

    /**
     * Keyed by string; a second instance stored under the same key replaces the first without
     * onCleared() being called on it.
     */
    @JvmField
    val viewModelCache = HashMap<String, PersistentViewModel>()

    /**
     * Calls onCleared() on every objects and removes cached instances.
     */
    @JvmStatic
    fun clear() {
        // Every instance is notified before the map is emptied, so none is dropped without its
        // onCleared() call.
        viewModelCache.values.forEach(PersistentViewModel::onCleared)
        viewModelCache.clear()
    }

}
