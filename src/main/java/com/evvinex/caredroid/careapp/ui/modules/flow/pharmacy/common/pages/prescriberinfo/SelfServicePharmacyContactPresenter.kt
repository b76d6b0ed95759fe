/*
 * Gives the pharmacy contact page the pharmacy name, pharmacy phone and prescriber name for the
 * current person, read from that person's Medication rows, and writes values entered by the user
 * back into those rows. Loading runs on IO_POOL_DISPATCHER once the person is initialized and
 * again whenever Medication content changes. Saving fills only blank fields, then sends a
 * Medication content-change notification.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.prescriberinfo

import app.util.SharedHelpers
import com.evvinex.caredroid.ktx.isNotPresent
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SelfServicePharmacyContactPresenter : BasePersonCareDroidPresenter() {

    override fun observableModels() = listOf(Medication::class.java)

    /**
     * Medication is the only model in observableModels, so this reloads after any change to
     * medications.
     */
    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        if (dataClass == Medication::class.java) {
            loadData()
        }
    }

    override fun onPersonInitialized(person: Person) {
        loadData()
    }

    private fun loadData() {
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            val qb = SharedHelpers.queryBuilderFor(Medication::class.java)
            qb.where().eq("person_local_id", currentPerson.localId)
            val medications = qb.query()
            // Each value comes from the first medication that has it set, so the three values may
            // come from different rows. With no medications, all three are null.
            val pharmacyName = medications.mapNotNull { it.filledBy }.firstOrNull()
            val pharmacyPhone = medications.mapNotNull { it.filledByPhone }.firstOrNull()
            val prescriberName = medications.mapNotNull { it.prescribedBy }.firstOrNull()
            pushState(SelfServicePharmacyContactViewState.DataLoaded(currentPerson, pharmacyName, pharmacyPhone, prescriberName))
        }
    }

    fun savePrescriberInfo(pharmacyName: String?, pharmacyPhone: String?, prescriberName: String?) {
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            val qb = SharedHelpers.queryBuilderFor(Medication::class.java)
            qb.where().eq("person_local_id", currentPerson.localId)
            val medications = qb.query()
            medications.filter { it.isOrderable || it.clientRefId.isPresent() }
                    .forEach {
                        var needsUpdate = false
                        // Stored values are never overwritten. A field is filled only when the new
                        // value is present and the stored one is not.
                        if (pharmacyName.isPresent() && it.filledBy.isNotPresent()) {
                            it.filledBy = pharmacyName
                            needsUpdate = true
                        }
                        if (pharmacyPhone.isPresent() && it.filledByPhone.isNotPresent()) {
                            it.filledByPhone = pharmacyPhone
                            needsUpdate = true
                        }
                        if (prescriberName.isPresent() && it.prescribedBy.isNotPresent()) {
                            it.prescribedBy = prescriberName
                            needsUpdate = true
                        }
                        // A row is written only if at least one of its fields changed.
                        if (needsUpdate) Content.get().getSyncableDao(Medication::class.java, false).createOrUpdate(it)
                    }
            // This notification is sent once after the loop, even when no row was written.
            Content.get().getSyncableDao(Medication::class.java, false).notifyContentChanges()
        }
    }

}
