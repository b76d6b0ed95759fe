/*
 * Drives the medical procedure edit screen: it fills the form from a loaded procedure and turns
 * cancel and save taps into view events. When renderViewState gets ProcedureToEditLoaded, it
 * stores the procedure, sets the form up for its type, copies the procedure's values into the
 * fields and shows the root. Both buttons call updateDraft, which writes the field values back
 * into that same stored object before it is sent in an event. Save first runs formIsValid. Cancel
 * sends the draft without any checks.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures.edit

import android.view.View
import android.widget.LinearLayout

import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.show

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.view.DatePickerView
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.talmetec.amalia.core.ViewState

class MedicalProceduresEditViewDelegate(lifecycleOwner: LifecycleOwner,
                                        rootView: View)
    : BaseCaredroidViewDelegate(lifecycleOwner, rootView) {

    /**
     * Set only by a ProcedureToEditLoaded state and then changed in place by updateDraft. A button
     * tap before that state arrives reads this field while it is uninitialized and throws.
     */
    lateinit var procedure: MedicalProcedure

    private val headerControl = findViewById<LinearLayout>(R.id.module_medical_procedure_edit_control_view)
    private val root = findViewById<LinearLayout>(R.id.module_medical_procedures_edit_root)

    private val cancelBtn = findViewById<LinearLayout>(R.id.module_cancel_save_control_cancel_bton)
    private val saveBtn = findViewById<LinearLayout>(R.id.module_cancel_save_control_save_bton)

    private val editForm = findViewById<LinearLayout>(R.id.module_medical_procedures_edit_form)
    private val nameContainer = findViewById<TextInputLayoutExt>(R.id.module_medical_procedure_name_container)
    private val dateContainer = findViewById<TextInputLayoutExt>(R.id.module_medical_procedure_date_container)
    private val dateEditor = findViewById<DatePickerView>(R.id.module_medical_procedure_date_edit)
    private val facilityContainer = findViewById<TextInputLayoutExt>(R.id.module_medical_procedure_facility_container)
    private val practitionerContainer = findViewById<TextInputLayoutExt>(R.id.module_medical_procedure_practitioner_container)
    private val notesContainer = findViewById<TextInputLayoutExt>(R.id.module_medical_procedure_notes_container)

    /**
     * The listeners are active from construction, but they only work once procedure has been set.
     */
    init {
        cancelBtn.setOnClickListener { onCancelClicked() }
        saveBtn.setOnClickListener { onSaveClicked() }
    }

    //region Events

    private fun applyData(procedure: MedicalProcedure) {
        // All five fields are filled, including facility and practitioner when they are hidden for
        // vaccinations. So updateDraft reads those values back and keeps them unchanged.
        nameContainer.setText(procedure.name)
        dateEditor.setDate(procedure.dateTimeStamp)
        notesContainer.setText(procedure.notes)
        facilityContainer.setText(procedure.location)
        practitionerContainer.setText(procedure.practitioner)
    }

    internal fun onCancelClicked() {
        // Cancel also copies the form into the draft, so the event carries the edits even though
        // nothing is saved here. No validation runs.
        val procedure = updateDraft() as MedicalProcedure
        pushEvent(MedicalProceduresEditViewEvent.CancelEditMedicalProcedure(procedure))
    }

    internal fun onSaveClicked() {
        // When validation fails, save returns without sending any event.
        if (!formIsValid()) return
        val procedure = updateDraft() as MedicalProcedure
        pushEvent(MedicalProceduresEditViewEvent.SaveEditMedicalProcedure(procedure))
    }

    //endregion

    //region Render UI

    private fun renderSurgery(procedure: MedicalProcedure) {
        // A surgery shows all five fields with surgery hints. Only the name is marked required.
        nameContainer.hint = getString(R.string.module_surgeries_name)
        dateEditor.hint = getString(R.string.module_surgeries_date)
        facilityContainer.hint = getString(R.string.module_surgeries_facility)
        practitionerContainer.hint = getString(R.string.module_surgeries_practitioner)
        notesContainer.hint = getString(R.string.module_surgeries_notes)

        nameContainer.show()
        nameContainer.markRequired(true)
        dateContainer.show()
        dateContainer.markRequired(false)
        facilityContainer.show()
        facilityContainer.markRequired(false)
        practitionerContainer.show()
        practitionerContainer.markRequired(false)
        notesContainer.show()
        notesContainer.markRequired(false)

        applyData(procedure)
    }

    /**
     * A vaccination changes only the name, date and notes hints. Facility and practitioner are
     * hidden and keep whatever hints they had before.
     */
    private fun renderVaccination(procedure: MedicalProcedure) {
        nameContainer.hint = getString(R.string.module_vaccines_name)
        dateEditor.hint = getString(R.string.module_vaccines_date)
        notesContainer.hint = getString(R.string.module_vaccines_notes)

        nameContainer.show()
        nameContainer.markRequired(true)
        dateContainer.show()
        dateContainer.markRequired(false)
        notesContainer.show()
        notesContainer.markRequired(false)

        facilityContainer.hide()
        facilityContainer.markRequired(false)
        practitionerContainer.hide()
        practitionerContainer.markRequired(false)

        applyData(procedure)
    }

    //endregion

    //region Overrides

    override fun formIsValid(): Boolean {
        // Infix `and` does not short-circuit, so both ensureNotEmpty calls run even when the name
        // is empty. Each field is checked on every save.
        return nameContainer.ensureNotEmpty()
                .and(dateContainer.ensureNotEmpty())
    }

    override fun renderViewState(state: ViewState) {
        // The base class handles the state first, then this class reacts to its own subtype.
        super.renderViewState(state)
        when (state) {
            is MedicalProceduresEditViewState.ProcedureToEditLoaded -> {
                this.procedure = state.procedure

                // The type is matched against the exact strings "Vaccination" and "Surgery". Any
                // other value runs neither render method, so no data is applied, but root is still
                // shown.
                when (state.procedure.type) {
                    "Vaccination" -> renderVaccination(state.procedure)
                    "Surgery" -> renderSurgery(state.procedure)
                }

                root.show()
            }
        }
    }

    override fun updateDraft(): BaseCachedModel {
        procedure.name = nameContainer.text
        // An empty picker stores a null timestamp. Otherwise the picker's milliseconds are
        // converted through DateUtils.
        procedure.dateTimeStamp = dateEditor.date?.let { DateUtils.getTimestampFromMillis(it.timeInMillis) }
        procedure.location = facilityContainer.text
        procedure.practitioner = practitionerContainer.text
        procedure.notes = notesContainer.text

        // Returns the stored procedure object itself, which is why the callers can cast the result
        // back to MedicalProcedure.
        return procedure
    }

    //endregion
}
