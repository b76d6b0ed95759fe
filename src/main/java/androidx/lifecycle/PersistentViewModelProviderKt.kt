@file:JvmName("PersistentViewModelProviderKt")

package androidx.lifecycle

import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.common.viewmodel.CurrentPersonViewModel

/**
 * Returns the single shared instance kept in the provider cache; the first call creates it (its
 * listeners registered, as PersistentViewModelProvider.with does) and later calls reuse it.
 */
fun obtainCurrentPersonViewModel(): CurrentPersonViewModel {
    /* View models are cached by their canonical class name */
    val key = "viewmodel:" + CurrentPersonViewModel::class.java.canonicalName
    val cache = PersistentViewModelProvider.viewModelCache
    if (!cache.containsKey(key)) {
        // Check-then-put is not atomic, so concurrent first calls could each create an instance.
        cache[key] = CurrentPersonViewModel().also { it.registerListeners() }
    }
    return cache[key] as CurrentPersonViewModel
}

fun currentPersonLiveData(): MutableLiveData<Person> = obtainCurrentPersonViewModel().currentPersonLiveData
