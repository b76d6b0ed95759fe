/*
 * Drives the screen for editing one insurance plan: renderViewState reacts to the three edit
 * states, and the save button sends SaveAsked back through pushEvent. The first
 * InsurancePlanLoaded picks a form by plan type, snapshots a deep clone of the plan, wires save
 * and cancel, and mounts the form; later loads only reload the card images and refresh that same
 * form. Save shows the progress dialog until SaveComplete or CannotSave hides it.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import android.app.ProgressDialog
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.CareDroidPicasso
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.snackbar
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.talmetec.amalia.core.ViewState

internal class InsuranceEditViewDelegate(lifecycleOwner: LifecycleOwner, rootView: View) : BaseCaredroidViewDelegate(lifecycleOwner, rootView) {

    /**
     * Replaced on every InsurancePlanLoaded; the save and cancel listeners read this property at
     * click time, so they act on the latest plan.
     */
    lateinit var insurancePlan: InsurancePlan
    lateinit var form: InsuranceEditForm

    // region [ =====================================   ROOT VIEWS    ===================================== ]
    val saveButton: View = findViewById(R.id.module_cancel_save_control_save_bton)
    val cancelButton: View = findViewById(R.id.module_cancel_save_control_cancel_bton)
    val frontImageRoot: View = findViewById(R.id.module_insurance_edit_card_front_root)
    val frontImage: ImageView = findViewById(R.id.module_insurance_edit_card_front_img)
    val backImageRoot: View = findViewById(R.id.module_insurance_edit_card_back_root)
    val backImage: ImageView = findViewById(R.id.module_insurance_edit_card_back_img)
    val formContainer: FrameLayout = findViewById(R.id.module_insurance_edit_form_container)
    // endregion [ --------------------------------------------------------------------------------- ]

    val progressDialog: ProgressDialog = createProgressDialog()
    /**
     * Kept as a builder, so each show() builds a fresh dialog; keep editing only closes it,
     * discard leaves through exit().
     */
    val cancelConfirmDialog: AlertDialog.Builder = createCancelConfirmDialog()

    private fun createCancelConfirmDialog(): AlertDialog.Builder {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setMessage(R.string.module_edit_unsaved_changes)
        builder.setPositiveButton(R.string.module_edit_keep_editing) { _, _ -> }
        builder.setNegativeButton(R.string.module_edit_discard) { _, _ -> exit() }
        return builder
    }

    /**
     * Asks the host to close the editor as cancelled, with both the person and the entity name
     * read from this delegate's uri.
     */
    private fun exit() {
        moduleCallback.onModuleActionAsked(
                ModuleUri.performActionEditCloseCancelled()
                        .forPerson(
                                uri)
                        .on(
                                ModuleUri.getEntityName(
                                        uri))
                        .build())
    }

    /**
     * Routes back presses through the cancel listener, so they get the same unsaved-changes check,
     * and returns true.
     */
    override fun onBackButtonPressed(): Boolean {
        cancelButton.callOnClick()
        return true
    }

    override fun renderViewState(state: ViewState) {

        if (state is InsuranceEditViewState.InsurancePlanLoaded) {
            insurancePlan = state.insurancePlan

            // Show the form
            if (formContainer.childCount == 0) {
                // The empty-container check makes this block run once, so this snapshot stays the
                // cancel check's reference even after later loads replace insurancePlan.
                val originalCopy: InsurancePlan = insurancePlan.deepClone() as InsurancePlan

                // Unknown type strings fall back to the health form; for example
                // "VisionInsurancePlan" gets the shared dental and vision form.
                form = when (insurancePlan.type) {
                    "HealthInsurancePlan" -> InsuranceEditHealthCardForm(context)
                    "DentalInsurancePlan", "VisionInsurancePlan" -> InsuranceEditDentalVisionCardForm(context)
                    "MedicareInsurancePlan" -> InsuranceEditMedicareCardForm(context)
                    "OtherInsurancePlan" -> InsuranceEditOtherCardForm(context)
                    else -> InsuranceEditHealthCardForm(context)
                }

                saveButton.setOnClickListener {
                    progressDialog.setTitle(R.string.saving)
                    progressDialog.show()
                    // The form travels with the plan; the plan is not updated from the form here.
                    pushEvent(InsuranceEditViewEvent.SaveAsked(insurancePlan, form))
                }

                cancelButton.setOnClickListener {
                    // Writes the form's values into the live plan first, so the diff against the
                    // snapshot sees unsaved edits; the plan keeps them even if the user then
                    // discards.
                    form.updateInsurancePlan(insurancePlan)
                    if (BaseCachedModel.diff(originalCopy, insurancePlan)) {
                        cancelConfirmDialog.show()
                    } else {
                        exit()
                    }
                }

                formContainer.addView(form.formView)
            }

            // Show the image
            val frontUri: Uri? = insurancePlan.getFrontImageUri(context)
            val backUri: Uri? = insurancePlan.getBackImageUri(context)
            // Each side is handled on its own: its URI's null check goes to applyVisibility
            // together with the block that loads that URI into the matching ImageView.
            frontImageRoot.applyVisibility(frontUri != null) {
                CareDroidPicasso.with(context)
                        .load(frontUri)
                        .into(frontImage, null)
            }
            backImageRoot.applyVisibility(backUri != null) {
                CareDroidPicasso.with(context)
                        .load(backUri)
                        .into(backImage, null)
            }

            // Always refresh the form
            form.refreshForm(insurancePlan)

        } else if (state is InsuranceEditViewState.SaveComplete) {
            // Closes as sent, with the literal "insurance" as entity rather than the name exit()
            // reads from uri.
            progressDialog.hide()
            moduleCallback.onModuleActionAsked(
                    ModuleUri.performActionEditCloseSend()
                            .forPerson(
                                    uri)
                            .on("insurance")
                            .build())
        } else if (state is InsuranceEditViewState.CannotSave) {
            progressDialog.hide()
            // Only hides the dialog and shows the empty-data message, leaving the form open for
            // more edits.
            rootView.snackbar(getString(R.string.module_insurance_edit_empty_error))
        }
    }
}
