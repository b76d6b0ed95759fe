/*
 * Drives the editor for one person's medical procedure, reading the entity id, the add action and
 * the "type" parameter from the module uri. Once the person is ready, it pushes a blank or stored
 * procedure to the view, or closes the module if the type is unsupported. Save and cancel events
 * carry the draft. Saving tracks analytics, writes through the syncable dao, syncs and closes.
 * Cancelling closes at once for new drafts, or warns if an existing draft differs from its stored
 * copy.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures.edit

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.viewstate.SimpleModuleViewState
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.evvinex.caredroid.careapp.model.MedicalProcedureType
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.queryable.queryMedicalProcedure
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MedicalProceduresEditPresenter : BasePersonCareDroidPresenter() {

	override fun onPersonInitialized(person: Person) {
		// The type check runs before any loading, so an unsupported type is never queried and the
		// module closes with an explanatory message.
		if (MedicalProcedureType.SUPPORTED.contains(medicalProcedureType)) {
			val scope = mainScope
			scope.launch {
				// The add action builds a blank procedure for this person; any other action loads
				// the stored one by the uri's entity id.
				val medicalProcedure: MedicalProcedure = when (ModuleUri.isActionAdd(uri)) {
					true -> MedicalProcedure.createBlankProcedure(person, medicalProcedureType)
					false -> queryMedicalProcedure(medicalProcedureId)
				}
				pushState(MedicalProceduresEditViewState.ProcedureToEditLoaded(medicalProcedure))
			}
		} else {
			pushState(SimpleModuleViewState.CloseEditModule(getString(R.string.module_medical_procedures_unsupported)))
		}
	}

	override fun onViewEvent(event: ViewEvent) {
		when (event) {
			is MedicalProceduresEditViewEvent.SaveEditMedicalProcedure -> saveChanges(event.draftMedicalProcedure)
			is MedicalProceduresEditViewEvent.CancelEditMedicalProcedure -> cancelChanges(event.draftMedicalProcedure)
		}
	}

	private fun saveChanges(medicalProcedure: MedicalProcedure) {
		val scope: CoroutineScope = defaultScope
		// The dao write and sync both run inside this coroutine, so the close state is pushed only
		// after both have finished.
		scope.launch {
			// The add or edit event is chosen before the write, so it reflects the draft's state
			// as it was received.
			if (medicalProcedure.isNew()) {
				trackAdd(medicalProcedure.type)
			} else {
				trackEdit(medicalProcedure.type)
			}
			val careContentMedicalProcedureDao = Content.get().getSyncableDao(MedicalProcedure::class.java, true)
			careContentMedicalProcedureDao.createOrUpdate(medicalProcedure)
			sync(70)
			pushState(SimpleModuleViewState.CloseEditModule(getString(R.string.module_medical_procedures_updated_entity)))
		}
	}

	private fun cancelChanges(medicalProcedure: MedicalProcedure) {
		// A new draft has no stored original to compare with, so it closes without a data-loss
		// warning.
		if (medicalProcedure.isNew) {
			pushState(SimpleModuleViewState.CloseEditModule())
		} else {
			handleEditCancellation(medicalProcedure) {
				queryMedicalProcedure(medicalProcedureId)
			}
		}
	}

	// Compares the draft with the stored original off the main thread and warns before discarding changes
	private fun <M : BaseCachedModel> handleEditCancellation(draft: M, original: suspend CoroutineScope.() -> M) {
		mainScope.launch {
			val hasChanges: Boolean = withContext(Dispatchers.Default) {
				// original() runs inside withContext, so the stored copy is also loaded on the
				// default dispatcher.
				BaseCachedModel.diff(draft, original())
			}
			if (hasChanges) {
				pushState(SimpleModuleViewState.WarnOfDataLoss())
			} else {
				pushState(SimpleModuleViewState.CloseEditModule())
			}
		}
	}

	override fun loadInitialState() {
		super.loadInitialState()

		trackItemInteraction(this.medicalProcedureType)
	}

	private fun trackItemInteraction(medicalProcedureType: String) {
		Analytics.builder()
				.screenInteraction()
				.name("${medicalProcedureType.capitalize()} editor")
				.action("View")
				.source(getUriSource())
				.trackEvent()
	}

	private fun trackAdd(medicalProcedureType: String) {
		Analytics.builder()
				.itemAdded(medicalProcedureType.capitalize())
				.source(getUriSource())
				.trackEvent()
	}

	private fun trackEdit(medicalProcedureType: String) {
		Analytics.builder()
				.itemEdited(medicalProcedureType.capitalize())
				.source(getUriSource())
				.trackEvent()
	}

	private val medicalProcedureId: Long
		get() = ModuleUri.getEntityId(uri)

	/**
	 * The !! throws NullPointerException when the uri lacks a type parameter.
	 */
	private val medicalProcedureType: String
		get() = ModuleUri.getParameter(uri, "type")!!
}
