/*
 * Shows one insurance plan for a person and turns the viewer's user actions into module action
 * URIs. When the person is initialized, or when cached InsurancePlan content changes, loadData
 * queries the plan whose id comes from the presenter's uri and pushes it as InsurancePlanLoaded.
 * onViewEvent builds an action URI for each event and hands it to that event's ModuleCallback;
 * delete instead runs InsurancePlanDeleteAction.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.ext.defaultScope
import com.talmetec.amalia.ext.mainScope
import kotlinx.coroutines.launch

class InsuranceViewerPresenter : BasePersonCareDroidPresenter() {

	/**
	 * Registering InsurancePlan here lets onContentChanged receive changes to plans and reload the
	 * shown plan.
	 */
	override fun observableModels(): List<Class<out BaseCachedModel>> {
		return listOf(InsurancePlan::class.java)
	}

	override fun onPersonInitialized(person: Person) {
		loadData()
	}

	public override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
		if (dataClass == InsurancePlan::class.java) {
			loadData()
		}
	}

	override fun onViewEvent(event: ViewEvent) {
		if (event is InsuranceViewerViewEvent.ViewPhoto) {
			// The photo is opened for the person in the presenter's uri.
			event.moduleCallback.onModuleActionAsked(ModuleUri.performActionPhotoView(event.photoUri.toString(), true).forPerson(uri).build())
		} else if (event is InsuranceViewerViewEvent.AddPhoto) {
			val plan = event.plan
			// Builds a card scan action tied to this plan's local id that asks for the insurance
			// scan but not its details. The person id and entity name are taken from the
			// presenter's uri.
			val builder = ModuleUri.performActionScanCard()
					.withParcelableArgument(CardScanFragment.KEY_CARD_SCANNER_PARAMS,
							CardScannersParameters.builder()
									.with(CardScannerParameters.builder(plan.label)
											.insurancePlan(plan.getLocalId())
											.requireInsuranceScan(true)
											.requireInsuranceDetails(false)
											.build())
									.build())
					.withParameter("rationale_type", 2)
					.forPerson(ModuleUri.getPersonId(uri))
					.on(ModuleUri.getEntityName(uri))
			event.moduleCallback.onModuleActionAsked(builder.build())
		} else if (event is InsuranceViewerViewEvent.EditPlan) {
			// Opens the edit module on the "insurance" entity, addressed by the plan's local id.
			event.moduleCallback.onModuleActionAsked(ModuleUri
					.performActionEdit()
					.forPerson(uri)
					.on("insurance")
					.withId(event.plan.localId)
					.build())
		} else if (event is InsuranceViewerViewEvent.DeletePlan) {
			// Deletion is handed to InsurancePlanDeleteAction, which gets the event's callback so
			// it can report back.
			val action = InsurancePlanDeleteAction(
					applicationContext,
					uri,
					event.moduleCallback,
					true,
					event.plan
			)
			action.start(InsurancePlan::class.java)
		} else if (event is InsuranceViewerViewEvent.ExitViewer) {
			// The close-cancelled action is addressed to everyone, not just the current person.
			event.moduleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forEveryone().build())
		}
	}

	// Queries the plan off the main thread, then publishes it on the main scope
	private fun loadData() {
		defaultScope.launch {
			val builder = Content.get().getBaseDao(InsurancePlan::class.java).queryBuilder()
			// Matches on "_id" against the entity id in the uri. If no row matches, queryForFirst
			// yields null, no state is pushed and the view keeps what it last showed.
			builder.where().eq("_id", ModuleUri.getEntityId(uri))
			val insurance = builder.queryForFirst()
			insurance?.let {
				mainScope.launch { pushState(InsuranceViewerViewState.InsurancePlanLoaded(it)) }
			}
		}
	}
}
