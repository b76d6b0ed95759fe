package com.evvinex.caredroid.careapp.ui.components.apptoolbar


import androidx.lifecycle.currentPersonLiveData
import com.talmetec.amalia.ext.mainScope
import androidx.lifecycle.Observer

import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.common.queryable.queryAllBeloveds

import kotlinx.coroutines.launch

/**
 * This class is responsible to fetch the data used to inflate the different toolbar views, such as the person avatar.
 * Based on the navigation type, it will fetch different data.
 */
class AppToolbarPresenter(val navigationType: AppToolbarNavigationType) :
    BaseCareDroidPresenter() {

    // Kept so the same observer instance can be removed again
    private val personObserver = Observer<Person>(::onPersonReceived)

    /**
     * Load and teardown both check this flag, so the observer is only removed when it was added.
     */
    private val allowPersonLoad: Boolean
        get() = (navigationType == AppToolbarNavigationType.AVATAR)

    override fun loadInitialState() {
        if (allowPersonLoad) {
            /**
             * When person has been fetched, analyze eventual changes, to only trigger an update on relevant ones.
             */
            currentPersonLiveData().observeForever(personObserver)
        }
    }


    override fun onPresenterDestroyed() {
        super.onPresenterDestroyed()

        if (allowPersonLoad) {
            // Must pass the same observer instance that was registered; a new one would leave the
            // old one observing forever.
            currentPersonLiveData().removeObserver(personObserver)
        }
    }

    /**
     * Null fieldChanges means there is no change information, so the person is always pushed;
     * otherwise only id, name or avatar changes trigger an update.
     */
    private fun onPersonReceived(person: Person) {
        val changes = person.fieldChanges
        if (changes == null) {
            onPersonLoaded(person)
        } else if (changes.personIdChanged || changes.nameChanged || changes.profileAvatarChanged) {
            onPersonLoaded(person)
        }
    }

    private fun onPersonLoaded(person: Person) {
        this.mainScope.launch {
            // Only local ids of the beloveds are kept for the state.
            val beloveds = queryAllBeloveds().map { it.localId }
            pushState(AppToolbarState.PersonReady(person, beloveds))
        }
    }
}
