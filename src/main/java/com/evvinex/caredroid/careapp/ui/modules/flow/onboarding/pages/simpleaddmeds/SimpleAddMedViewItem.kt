/*
 * Binds one SimpleAddMed model to an inflated card holding an autocomplete name field and four
 * reminder checkboxes. The constructor copies the model into the views and forwards autocomplete
 * picks, IME actions and delete taps to the owning delegate. Edits stay in the views until
 * updateDataFromView writes them back into the same model object. The delegate does this before
 * moving to the next page and before saving state.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.simpleaddmeds

import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.SimpleAddMed
import com.evvinex.caredroid.careapp.ui.view.TextInputAutocompleteEditText
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt
import com.talmetec.amalia.ui.ViewItem

class SimpleAddMedViewItem(viewDelegate: SimpleAddMedViewDelegate, view: View, val medication: SimpleAddMed) : ViewItem(view) {

    val medicationNameRoot: TextInputLayoutExt = view.findViewById(R.id.item_simple_add_meds_medication_name)
    val morningReminderCheckbox: CheckBox = view.findViewById(R.id.item_simple_add_meds_medication_morning_reminder)
    val afternoonReminderCheckbox: CheckBox = view.findViewById(R.id.item_simple_add_meds_medication_afternoon_reminder)
    val eveningReminderCheckbox: CheckBox = view.findViewById(R.id.item_simple_add_meds_medication_evening_reminder)
    val nightReminderCheckbox: CheckBox = view.findViewById(R.id.item_simple_add_meds_medication_night_reminder)
    val deleteBtn: ImageButton = view.findViewById(R.id.item_simple_add_meds_remove_btn)

    /**
     * The name field is the layout's inner edit text. It has to be a
     * TextInputAutocompleteEditText, or this cast throws during construction.
     */
    val medicationName: TextInputAutocompleteEditText = medicationNameRoot.editText as TextInputAutocompleteEditText

    init {
        // The views start from the model's values, so a row built from a filled-in model shows its
        // name and reminders.
        medicationName.setText(medication.name)
        morningReminderCheckbox.isChecked = medication.morningReminder
        afternoonReminderCheckbox.isChecked = medication.afternoonReminder
        eveningReminderCheckbox.isChecked = medication.eveningReminder
        nightReminderCheckbox.isChecked = medication.nightReminder

        medicationName.setOnItemClickListener { _, _, _, _ -> viewDelegate.onAutocompleteAction(this) }
        medicationName.setOnEditorActionListener { textView, actionId, _ -> viewDelegate.handleImeAction(textView, actionId) }
        // The event carries this row so its handler can tell which medication to remove.
        deleteBtn.setOnClickListener { viewDelegate.pushEvent(SimpleAddMedViewEvent.RemoveMedication(this)) }
    }

    override fun updateDataFromView() {
        // This changes the shared model in place instead of building a new one, so any holder of
        // medication sees the edits.
        medication.also {
            it.name = medicationName.text.toString()
            it.morningReminder = morningReminderCheckbox.isChecked
            it.afternoonReminder = afternoonReminderCheckbox.isChecked
            it.eveningReminder = eveningReminderCheckbox.isChecked
            it.nightReminder = nightReminderCheckbox.isChecked
        }
    }
}
