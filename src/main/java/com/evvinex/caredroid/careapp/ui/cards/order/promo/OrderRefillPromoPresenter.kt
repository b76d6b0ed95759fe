/*
 * Drives the order-refill button on a medications card. It reads the medications module settings
 * to decide whether the button shows and with what label, pushes that as view state, and turns
 * clicks into a module action. refreshState runs when the person is first initialized, when the
 * person id changes, and when a medications sync reports success at progress 100, so the label
 * follows the latest synced settings. Clicks arrive as RefillButtonClickAsked events. A tel: link
 * becomes a dialer intent and any other link a CI URI action, both sent through the callback the
 * event carries.
 */
package com.evvinex.caredroid.careapp.ui.cards.order.promo

import com.talmetec.amalia.ext.mainScope
import android.net.Uri
import android.text.TextUtils
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleData
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PersonFieldChanges
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings
import com.evvinex.caredroid.careapp.utils.IntentUtils
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.launch
import app.util.SharedHelpers

class OrderRefillPromoPresenter : BasePersonCareDroidPresenter(true) {

    /**
     * Evaluated at construction; the cast throws if the settings registered as "medications" are
     * not a MedicationLocalSettings.
     */
    val settings: MedicationLocalSettings = SharedHelpers.getModuleSettingsByName("medications") as MedicationLocalSettings

    private fun handleRefillButtonAction(data: AmaliaModuleData) {
        val refillButtonCiuri = settings.getRefillButtonCiuri(currentPerson.id)
        val uri = Uri.parse(refillButtonCiuri)
        // TextUtils.equals accepts null, so a link with no scheme goes to the else branch;
        // "tel:123" has scheme "tel" and opens the dialer.
        if (TextUtils.equals(uri.scheme, "tel")) {
            val intent = IntentUtils.createDialerIntent(uri)
            data.moduleCallback.onModuleActionAsked(ModuleUri.performActionStartActivity(intent).forPerson(data.uri).build())
        } else {
            data.moduleCallback.onModuleActionAsked(ModuleUri.performActionCiUri(settings.getRefillButtonCiuri(currentPerson.id)).forPerson(data.uri).build())
        }
    }

    private fun refreshState(person: Person) {
        // States are pushed from a coroutine on the main scope.
        this.mainScope.launch {

            val personId = person.id
            // The label is read only when the button is to be shown.
            if (settings.showRefillButton(personId)) {
                val label = settings.getMedicationsListButtonLabel(personId)
                pushState(OrderRefillPromoViewState.OrderRefillPromoViewButtonText(label))
            } else {
                pushState(OrderRefillPromoViewState.OrderRefillPromoViewButtonHide)
            }
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is OrderRefillPromoViewEvent.RefillButtonClickAsked -> {
                handleRefillButtonAction(event.moduleData)
            }
        }
    }

    override fun onPersonInitialized(person: Person) {
        refreshState(person)
    }

    override fun onPersonChanged(person: Person, changes: PersonFieldChanges) {
        if (changes.personIdChanged) {
            refreshState(person)
        }
    }

    @Subscribe
    fun onSyncMedicationsStatusChanged(event: MedicationsSyncEvent) {
        // Only a successful sync at exactly 100 progress refreshes; progress updates and failures
        // are ignored.
        if (CareDroidException.isSuccess(event.mResult) && event.mProgress == 100) {
            refreshState(currentPerson)
        }
    }
}
