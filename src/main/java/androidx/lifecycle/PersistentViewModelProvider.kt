package androidx.lifecycle

import com.evvinex.caredroid.careapp.ui.common.viewmodel.PersistentViewModel

import android.app.Application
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
     * The cached instance of [VM], or, the first time, the one [creator] makes (its listeners
     * registered), cached under the same key [PersistentViewModel.destroy] removes.
     */
    @Suppress("UNUSED_PARAMETER")
    inline fun <reified VM : PersistentViewModel> with(application: Application, creator: () -> VM): VM {
        val key = "viewmodel:" + VM::class.java.canonicalName
        val cached = viewModelCache[key]
        if (cached is VM) {
            return cached
        }
        return creator().also {
            it.registerListeners()
            viewModelCache[key] = it
        }
    }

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
