/*
 * Records whether a person prefers medication in strips or bottles. Each click sets
 * stripPreference at once. A coroutine then takes saveMutex and, if the flag changed, writes it to
 * the current person's settings through the syncable settings DAO and triggers a content sync. It
 * then pushes PreferenceValidated. When the person is initialized, the view is told the preference
 * is unknown. The instance-state methods carry stripPreference across recreation and push it
 * again.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.packingtype

import android.os.Bundle
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Settings
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class PharmacyPartnerPackageTypePresenter : BasePersonCareDroidPresenter() {

    /**
     * Stays null until a click or a restore supplies a value.
     */
    var stripPreference: Boolean? = null

    private val saveMutex = Mutex()

    override fun onPersonInitialized(person: Person) {
        pushStripPreference(null)
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable(KEY_STRIP_PREFERENCE, stripPreference)
    }

    fun onRestoreInstanceState(bundle: Bundle?) {
        stripPreference = bundle?.getSerializable(KEY_STRIP_PREFERENCE) as Boolean?
        pushStripPreference(stripPreference)
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is PharmacyPartnerPackageTypeViewEvent.StripsClicked -> saveSelection(true)
            is PharmacyPartnerPackageTypeViewEvent.BottlesClicked -> saveSelection(false)
        }
    }

    private fun saveSelection(isStripPreference: Boolean) {
        // Set before the save starts, so an instance state saved while a save is still queued
        // keeps the latest choice.
        stripPreference = isStripPreference
        // A fresh scope per click; saves run one at a time on the IO pool, in click order.
        val savingContext = CoroutineScope(IO_POOL_DISPATCHER)
        // UNDISPATCHED runs the coroutine up to the lock on the clicking thread, so coroutines
        // queue on the mutex in the order the clicks arrived.
        savingContext.launch(start = CoroutineStart.UNDISPATCHED) {
            saveMutex.withLock {
                // Moves the body onto the IO pool even when the lock was taken without suspending,
                // still on the caller's thread.
                withContext(IO_POOL_DISPATCHER) {
                    val settings = currentPerson.settings
                    // An unchanged flag skips the write and the sync, but PreferenceValidated is
                    // pushed either way.
                    if (settings.isStripMedsPreference != isStripPreference) {
                        settings.isStripMedsPreference = isStripPreference
                        Content.get()
                            .getSyncableDao(Settings::class.java, true)
                            .createOrUpdate(settings)

                        syncContentTypes(29)
                    }
                    pushState(PharmacyPartnerPackageTypeViewState.PreferenceValidated(settings))
                }
            }
        }
    }

    private fun pushStripPreference(stripsPreferred: Boolean?) {
        pushState(PharmacyPartnerPackageTypeViewState.StripPreferenceDetermined(stripsPreferred))
    }
}
