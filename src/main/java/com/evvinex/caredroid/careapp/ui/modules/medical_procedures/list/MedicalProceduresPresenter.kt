/*
 * Drives the list screen for one kind of medical procedure, surgery or vaccination, chosen by the
 * "type" parameter of the module URI. loadInitialState reads the kind once and must run before any
 * reload, because title and type are lateinit. Person initialization, content changes and finished
 * syncs then all re-query procedures of that kind and push a loaded state. View events become
 * navigation requests, soft deletes or sync requests.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures.list

import com.talmetec.amalia.ext.defaultScope
import com.talmetec.amalia.ext.mainScope
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.viewevent.SimpleModuleViewEvent
import com.evvinex.caredroid.careapp.amalia.viewstate.SimpleModuleViewState
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.sync.MedicalProceduresSyncEvent
import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.queryable.queryMedicalProceduresByKind
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.medical_procedures.list.MedicalProceduresViewState.SurgeriesLoaded
import com.evvinex.caredroid.careapp.ui.modules.medical_procedures.list.MedicalProceduresViewState.UnsupportedMedicalProcedure
import com.evvinex.caredroid.careapp.ui.modules.medical_procedures.list.MedicalProceduresViewState.VaccinesLoaded
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MedicalProceduresPresenter : BasePersonCareDroidPresenter(true) {

   /**
    * Left empty for an unsupported kind, and loadMedicationProcedures then loads nothing.
    */
   lateinit private var title: String
   lateinit private var type: String

   /**
    * Otto delivers sync events posted on the bus here. A finished sync reloads the list instead of
    * pushing RefreshFinished, and a failed one ends the refresh with an error message.
    */
   @Subscribe
   fun onMedicalProcedureSyncEvent(event: MedicalProceduresSyncEvent) {
      when (event) {
         is MedicalProceduresSyncEvent.StartMedicalProceduresSyncEvent -> pushState(SimpleModuleViewState.RefreshStarted())
         is MedicalProceduresSyncEvent.FinishMedicalProceduresSyncEvent -> loadMedicationProcedures(currentPerson, type)
         is MedicalProceduresSyncEvent.FailureMedicalProceduresSyncEvent -> pushState(
               SimpleModuleViewState.RefreshFinished(getString(R.string.module_medical_procedures_failed_to_sync))
         )
      }
   }

   override fun loadInitialState() {
      super.loadInitialState()

      // A missing parameter stops the screen. An unknown value does not, and falls to the else
      // branch below.
      val typeFilter = ModuleUri.getParameter(uri, "type")
         ?: throw IllegalStateException("Medical Procedure 'kind' must be provided")

      type = typeFilter
      title = when (type) {
         "Surgery" -> getString(R.string.module_surgeries_title)
         "Vaccination" -> getString(R.string.module_vaccines_title)
         else -> {
            // Any value except the two exact strings, for example "surgery" in lower case, shows
            // the unsupported state and leaves title empty.
            notifyOfUnsupportedKind()
            ""
         }
      }

      // Runs for unsupported kinds too.
      trackIndexViewed(type)
   }

   override fun observableModels(): List<Class<MedicalProcedure>> =
      listOf(MedicalProcedure::class.java)

   /**
    * Only MedicalProcedure is observed, so this reloads for the current person whenever that
    * model's cached content changes.
    */
   override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
      loadMedicationProcedures(currentPerson, type)
   }

   override fun onPersonInitialized(person: Person) {
      loadMedicationProcedures(person, type)
   }

   //region [ Events ]
   override fun onViewEvent(event: ViewEvent) {
      // Any other event type is ignored.
      when (event) {
         is MedicalProceduresViewEvent.ProcedureDeleteClicked -> deleteProcedureRequested(event.procedure)
         is MedicalProceduresViewEvent.AddProcedureClicked -> addProcedureRequested()
         is MedicalProceduresViewEvent.ProcedureClicked -> editProcedureRequested(event.procedure)
         is SimpleModuleViewEvent.RefreshRequest -> onSyncRequested()
      }
   }
   //endregion

   //region [ CRUD ]
   private fun addProcedureRequested() {
      // Carries the type over, so the add screen opens for the same kind.
      val navigationUri = ModuleUri.performActionAdd()
         .withParameter("type", type)
         .withSource(getUriSource()).forPerson(uri).on("medical_procedures").build()
      pushState(SimpleModuleViewState.NavigationRequest(navigationUri))
   }

   private fun editProcedureRequested(procedure: MedicalProcedure) {
      // Same as the add URI, plus the procedure's local id so the edit screen opens that row.
      val moduleUri = ModuleUri.performActionEdit()
         .withParameter("type", type)
         .withSource(getUriSource()).forPerson(uri).on("medical_procedures").withId(procedure.localId)
         .build()
      pushState(SimpleModuleViewState.NavigationRequest(moduleUri))
   }

   /**
    * Deletes softly. The row stays in the table, marked deleted and no longer a draft, and a sync
    * is requested afterwards.
    */
   private fun deleteProcedureRequested(procedure: MedicalProcedure) {
      this.defaultScope.launch {
         trackDelete(procedure.type)

         // The update runs on the Default dispatcher, and the sync request waits until it returns.
         withContext(Dispatchers.Default) {
            val dao = Content.get().getSyncableDao(MedicalProcedure::class.java, true)

            val updateBuilder = dao.updateBuilder()
            updateBuilder.updateColumnValue("is_draft", false)
            updateBuilder.updateColumnValue("is_deleted", true)
            // Only rows whose _id equals the clicked procedure's local id are changed.
            updateBuilder.where().eq("_id", procedure.localId)
            updateBuilder.update()
         }

         return@launch onSyncRequested()
      }
   }
   //endregion

   //region [ Content ]
   private fun loadMedicationProcedures(person: Person, kind: String) {
      // Unsupported kinds got an empty title in loadInitialState. This guard therefore also keeps
      // backgroundResourceForKind from reaching its throwing branch.
      if (title.isEmpty()) {
         // Invalid title, using it to prevent crash
         return
      }

      this.mainScope.launch {
         // Queries by the type field rather than the kind argument. Every caller passes type, so
         // the two agree.
         val procedures = queryMedicalProceduresByKind(person, type)
         val background = backgroundResourceForKind(type)

         pushStateWithProcedures(procedures, kind, background)
      }
   }

   /**
    * Each supported kind maps to its own state with a fixed empty-list drawable, and any other
    * kind pushes nothing.
    */
   private fun pushStateWithProcedures(procedures: List<MedicalProcedure>, kind: String, background: Int) {
      when (kind) {
         "Surgery" -> pushState(
               SurgeriesLoaded(procedures, R.drawable.background_empty_surgery))
         "Vaccination" -> pushState(
               VaccinesLoaded(procedures, R.drawable.background_empty_vaccine))
         else -> Unit
      }
   }

   /**
    * Throws for anything but the two supported kinds.
    */
   private fun backgroundResourceForKind(kind: String): Int = when (kind) {
      "Surgery" -> R.drawable.background_empty_surgery
      "Vaccination" -> R.drawable.background_empty_vaccine
      else -> throw IllegalStateException("Unknown type, should not even get this far")
   }

   private fun notifyOfUnsupportedKind() {
      pushState(
         UnsupportedMedicalProcedure(getString(R.string.module_medical_procedures_unsupported))
      )
   }
   //endregion

   private fun onSyncRequested() {
      // Shared by the user's refresh request and the end of a delete.
      sync(70)
   }

   //region Analytics
   private fun trackIndexViewed(kind: String) {
      // capitalize changes only the first character, so "Surgery" and "Vaccination" are sent
      // unchanged.
      Analytics.builder()
            .indexViewed()
            .type(kind.capitalize())
            .source(getUriSource())
            .trackEvent()
   }

   private fun trackDelete(kind: String) {
      Analytics.builder()
            .itemRemoved(kind.capitalize())
            .source(getUriSource())
            .trackEvent()
   }
   //endregion
}
