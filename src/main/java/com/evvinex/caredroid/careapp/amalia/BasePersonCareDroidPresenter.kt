package com.evvinex.caredroid.careapp.amalia

import androidx.lifecycle.currentPersonLiveData
import androidx.annotation.CallSuper
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.evvinex.caredroid.careapp.content.dao.DaoObserver
import com.evvinex.caredroid.careapp.content.dao.DaoObserverRegistration
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PersonFieldChanges
import com.evvinex.caredroid.careapp.ui.common.ktx.personalizeString
import com.evvinex.caredroid.careapp.ui.utils.UiUtils

/**
 * Convenience implementation of the most basic kind of presenter we have, which also has the [Person] objects synchronized with
 * regards to lifecycle management.
 *
 * By default all instances will have the [BaseCareDroidPresenter.registerListeners] called upon the first time the [currentPerson]
 * object is fully loaded, right after [onPersonInitialized].
 *
 * You'll recieve future updates on person changes using the [onPersonChanged] function.
 */
abstract class BasePersonCareDroidPresenter
@JvmOverloads
constructor(forcePortraitFragments: Boolean = false) : BaseCareDroidPresenter(forcePortraitFragments), DaoObserver,
                                                                                                         DaoObserverRegistration {

   lateinit var currentPerson: Person
   private var fullPersonInitialized: Boolean = false

   private fun ensurePerson(person: Person): Boolean {
      // Only a fully loaded person (settings, contact, caregiver settings and dossier present) is accepted.
      return person.settings != null &&
             person.contact != null &&
             person.careGiverSettings != null &&
             person.dossier != null
   }

   internal fun onBindWithPerson(person: Person?) {
      // Binding requires an attached view owner in at least CREATED state and a non-null person;
      // otherwise nothing is bound.
      viewLifecycleOwner?.let { owner ->
         if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) && person != null) {
            // If the view is not currently CREATED we don't proxy the person online.
            onBindViewLifecycleOwner(owner, person)
         }
      }
   }

   private fun resolvePossiblePersonChange(person: Person) {
      // A partially loaded person neither replaces currentPerson nor counts as initialization.
      if (!ensurePerson(person)) {
         return
      }
      currentPerson = person
      // The first fully loaded person triggers onPersonInitialized and then registerListeners, in
      // that order; registerListeners only reaches the superclass once this flag is set.
      if (!fullPersonInitialized) {
         // Initial person is being hooked in.
         fullPersonInitialized = true
         debugLog("onPersonInitialized() - lifecycle: ${viewLifecycleOwner?.lifecycle?.currentState}")
         onPersonInitialized(person)
         registerListeners()
      }
      else {
         // Person has changed, find out what even changed and notify about it.
         val fieldChanges = person.fieldChanges
         // Without field changes the update cannot be classified, so currentPerson is replaced but
         // no callback fires.
         if (fieldChanges == null) {
            debugLog("fullPersonInitialized was true, person.fieldChanges was null - unable to determine changes!")
            return
         }
         if (fieldChanges.changesPresent) {
            debugLog("onPersonChanged() - field changes detected. - lifecycle: ${viewLifecycleOwner?.lifecycle?.currentState}")
            onPersonChanged(person, fieldChanges)
         }
         else {
            debugLog("Field changes showed no changes, nothing to notify about. - lifecycle: ${viewLifecycleOwner?.lifecycle?.currentState}")
         }
      }
   }

   @CallSuper
   override fun onBindViewLifecycleOwner(owner: LifecycleOwner) {
      super.onBindViewLifecycleOwner(owner)

      // Every emission of the current person is routed through resolvePossiblePersonChange for as
      // long as the owner lives; persons that are not fully loaded are ignored there.
      currentPersonLiveData().observe(owner, Observer { person ->
         person?.let { resolvePossiblePersonChange(it) }
      })

      //region Wait for the person to be in a state where our various bind functions can safely work.
      val personLiveData: LiveData<Person> = currentPersonLiveData()
      // This second observer removes itself after the first emission, so onBindWithPerson runs at
      // most once per bound owner, even when that emission is null.
      personLiveData.observe(owner, object :
            Observer<Person> {
         override fun onChanged(person: Person?) {
            onBindWithPerson(person)
            personLiveData.removeObserver(this)
         }
      })
      //endregion
   }

   /**
    * Called once, when [currentPerson] has been fully loaded for the first time.
    */
   open fun onPersonInitialized(person: Person) {

   }

   /**
    * Called when [currentPerson] has been updated and one or more fields on the person object have
    * changed as a result.
    *
    * By default this will only be invoked if changes were detected.
    */
   open fun onPersonChanged(person: Person) {

   }

   // Subclasses may override this overload to see which fields changed; by default it delegates to
   // the single-argument form.
   open fun onPersonChanged(person: Person, changes: PersonFieldChanges) = onPersonChanged(person)

   open fun onBindViewLifecycleOwner(viewLifecycleOwner: LifecycleOwner, person: Person) {

   }

   @CallSuper
   override fun registerListeners() {
      // Calls made before the first fully loaded person arrives are dropped; the call from
      // resolvePossiblePersonChange is the one that registers.
      if (fullPersonInitialized) {
         super.registerListeners()
      }
   }

   fun Person.personalizeString(@StringRes format: Int, @StringRes @PluralsRes alt: Int): String {
      return this.personalizeString(applicationContext, format, alt)
   }

   fun syncContentTypes(vararg contentTypes: Int) {
      for (contentType in contentTypes) {
         // Reads currentPerson, which throws if no fully loaded person has arrived yet; an empty
         // argument list syncs nothing.
         UiUtils.sync(applicationContext, currentPerson.localId, contentType)
      }
   }
}
