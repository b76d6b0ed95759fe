package com.evvinex.caredroid.careapp.ui.common.viewmodel

import androidx.lifecycle.MutableLiveData
import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.controller.SettingsController
import com.evvinex.caredroid.careapp.model.CareGiverSettings
import com.evvinex.caredroid.careapp.model.Contact
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PersonFieldChanges
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.common.content.PersonQueryUtil
import com.evvinex.caredroid.careapp.ui.common.postprocessors.BasePersonPostProcessor
import com.evvinex.caredroid.careapp.ui.common.queryable.queryAllBeloveds
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the person the app currently shows (with contact, settings, dossier...), shared by every
 * screen. Each load tells, through the person's field changes, what differs from the person shown
 * before (no changes at all when another person is shown).
 */
class CurrentPersonViewModel : PersistentViewModel() {

    val currentPersonLiveData = MutableLiveData<Person>()

    override fun observableModels(): List<Class<out BaseCachedModel>> =
        listOf(Person::class.java, Contact::class.java, CareGiverSettings::class.java)

    override fun onDataClassChanged(dataClass: Class<out BaseCachedModel>) {
        currentPersonLiveData.value?.let { loadFullPersonAndDispatchChanges(it.localId, 0, null) }
    }

    fun loadPersonData(personLocalId: Long) {
        loadFullPersonAndDispatchChanges(personLocalId, 0, null)
    }

    /**
     * After the delay, loads the person with all their parts and publishes them; then hands them
     * to onLoaded. Nothing is published when the person does not exist.
     */
    fun loadFullPersonAndDispatchChanges(personLocalId: Long, delayMillis: Long, onLoaded: ((Person) -> Unit)?) {
        CoroutineScope(Dispatchers.Default).launch {
            if (delayMillis > 0) {
                delay(delayMillis)
            }
            val person = PersonQueryUtil.getPerson(personLocalId) ?: return@launch
            BasePersonPostProcessor.populatePersonDependencies(person)
            withContext(UI_DISPATCHER) {
                person.fieldChanges = fieldChanges(currentPersonLiveData.value, person)
                currentPersonLiveData.value = person
                onLoaded?.invoke(person)
            }
        }
    }

    /**
     * Makes the beloved after the current one (the first after the last) the current person.
     */
    fun loadNextPerson(onLoaded: (Person) -> Unit) {
        CoroutineScope(Dispatchers.Default).launch {
            val beloveds = queryAllBeloveds()
            if (beloveds.isEmpty()) {
                return@launch
            }
            val currentId = currentPersonLiveData.value?.localId
            val index = beloveds.indexOfFirst { it.localId == currentId }
            val next = beloveds[(index + 1) % beloveds.size]
            SettingsController.getInstance().setCurrentPersonLocalId(next.localId)
            loadFullPersonAndDispatchChanges(next.localId, 0, onLoaded)
        }
    }

    companion object {
        @JvmField
        val TAG: String = CurrentPersonViewModel::class.java.simpleName

        /**
         * The fields that differ between the person shown before and the new one; null when
         * there was none or it was another person.
         */
        fun fieldChanges(previous: Person?, person: Person): PersonFieldChanges? {
            if (previous == null || previous.localId != person.localId) {
                return null
            }
            return PersonFieldChanges(
                diff(previous, person),
                diff(previous.contact, person.contact),
                diff(previous.settings, person.settings),
                diff(previous.dossier, person.dossier),
                diff(previous.careGiverSettings, person.careGiverSettings),
                diff(previous.customerDetail, person.customerDetail))
        }

        private fun diff(old: Any?, new: Any?): Set<String> = when {
            old == null && new == null -> emptySet()
            old == null || new == null -> setOf("_id")
            else -> BaseDao.getDirtyFields(old, new, null).dirtyFields
                .filterNot { PersonFieldChanges.FILTERED_ANNOTATION_FIELDS.contains(it) }.toSet()
        }
    }
}
