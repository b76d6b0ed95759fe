/*
 * Shows one insurance plan and turns taps on it into viewer events. The constructor finds the
 * toolbar, image and field views and sets click handlers that push events carrying the current
 * plan and moduleCallback. renderViewState fills those views when an InsurancePlanLoaded state
 * arrives. The lateinit plan is shared between the two: only renderViewState sets it, and the
 * edit, delete, add-photo and image-tap handlers all read it, so they depend on a plan having been
 * rendered first. Each detail row's container is shown or hidden by isPresent on its value, and
 * card images are loaded through CareDroidPicasso.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.CareDroidPicasso
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.isPresent

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.talmetec.amalia.core.ViewState

/**
 * Only the toolbar gets its view at its declaration; every other view property is declared without
 * a value, so Kotlin requires init to assign each one exactly once.
 */
class InsuranceViewerViewDelegate(lifecycleOwner: LifecycleOwner, rootView: View) : BaseCaredroidViewDelegate(lifecycleOwner, rootView) {
    val toolbar: Toolbar = findViewById(R.id.module_insurance_plan_toolbar)
    val frontImageRoot: View
    val frontImage : ImageView
    val backImageRoot: View
    val backImage : ImageView
    val addPhoto: FrameLayout
    val insuranceProviderContainer: LinearLayout
    val insuranceProvider: TextView
    val medicareIdContainer : LinearLayout
    val medicareId : TextView
    val cardTypeContainer : LinearLayout
    val cardType : TextView
    val cardIssueDateContainer: LinearLayout
    val cardIssueDate : TextView
    val effectiveDateContainer: LinearLayout
    val effectiveDate: TextView
    val entitledToContainer : LinearLayout
    val entitledTo : TextView
    val memberIdContainer : LinearLayout
    val memberId: TextView
    val groupIdContainer : LinearLayout
    val groupId : TextView
    val rxGroupIdContainer : LinearLayout
    val rxGroupId : TextView
    val rxBinContainer : LinearLayout
    val rxBin : TextView
    val rxPcnContainer : LinearLayout
    val rxPcn : TextView
    val insurancePhoneContainer : LinearLayout
    val insurancePhone : TextView
    val descriptionContainer : LinearLayout
    val description : TextView

    /**
     * Reading this before the first InsurancePlanLoaded state throws
     * UninitializedPropertyAccessException, so any early tap on edit, delete, add photo or an
     * image fails.
     */
    lateinit var plan: InsurancePlan

    /**
     * The toolbar is already assigned here because property initializers run in declaration order
     * before this block.
     */
    init {
        toolbar.inflateMenu(R.menu.toolbar_insurance_card_preview_menu)
        toolbar.setNavigationOnClickListener{ _: View ->
            pushEvent(InsuranceViewerViewEvent.ExitViewer(moduleCallback))
        }
        // Returning true marks the item as handled; false for any other id lets the menu handle it
        // in its usual way.
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_insurance_card_edit -> {
                    pushEvent(InsuranceViewerViewEvent.EditPlan(moduleCallback, plan))
                    true
                }
                R.id.menu_insurance_card_delete -> {
                    onDeleteAsked()
                    true
                }
                else -> false
            }
        }

        frontImageRoot = findViewById(R.id.module_insurance_plan_front_root)
        frontImageRoot.setOnClickListener {
            // The URI is looked up again at tap time with the view's context. When there is no
            // front image the tap is ignored and no event is pushed.
            val uri = plan.getFrontImageUri(it.context) ?: return@setOnClickListener
            pushEvent(InsuranceViewerViewEvent.ViewPhoto(moduleCallback, uri))
        }
        frontImage = findViewById(R.id.module_insurance_plan_front_img)

        backImageRoot = findViewById(R.id.module_insurance_plan_back_root)
        backImageRoot.setOnClickListener {
            // Works like the front image handler: a null back URI makes the tap a no-op.
            val uri = plan.getBackImageUri(it.context) ?: return@setOnClickListener
            pushEvent(InsuranceViewerViewEvent.ViewPhoto(moduleCallback, uri))
        }
        backImage = findViewById(R.id.module_insurance_plan_back_img)

        addPhoto = findViewById(R.id.module_insurance_plan_add_photo)
        // The event carries the plan object current at tap time, which is the last one rendered.
        addPhoto.setOnClickListener { pushEvent(InsuranceViewerViewEvent.AddPhoto(moduleCallback, plan)) }

        insuranceProviderContainer = findViewById(R.id.module_insurance_viewer_insurance_provider_container)
        insuranceProvider = findViewById(R.id.module_insurance_viewer_insurance_provider)

        medicareIdContainer = findViewById(R.id.module_insurance_viewer_medicare_id_number_container)
        medicareId = findViewById(R.id.module_insurance_viewer_medicare_id_number)

        cardTypeContainer = findViewById(R.id.module_insurance_viewer_card_type_container)
        cardType = findViewById(R.id.module_insurance_viewer_card_type)

        cardIssueDateContainer = findViewById(R.id.module_insurance_viewer_card_issue_date_container)
        cardIssueDate = findViewById(R.id.module_insurance_viewer_card_issue_date)

        effectiveDateContainer = findViewById(R.id.module_insurance_viewer_effective_date_container)
        effectiveDate = findViewById(R.id.module_insurance_viewer_effective_date)

        entitledToContainer = findViewById(R.id.module_insurance_viewer_is_entitled_to_container)
        entitledTo = findViewById(R.id.module_insurance_viewer_is_entitled_to)

        memberIdContainer = findViewById(R.id.module_insurance_viewer_member_id_container)
        memberId = findViewById(R.id.module_insurance_viewer_member_id)

        groupIdContainer = findViewById(R.id.module_insurance_viewer_group_number_container)
        groupId = findViewById(R.id.module_insurance_viewer_group_number)

        rxGroupIdContainer = findViewById(R.id.module_insurance_viewer_rx_group_number_container)
        rxGroupId = findViewById(R.id.module_insurance_viewer_rx_group_number)

        rxBinContainer = findViewById(R.id.module_insurance_viewer_rx_bin_container)
        rxBin = findViewById(R.id.module_insurance_viewer_rx_bin)

        rxPcnContainer = findViewById(R.id.module_insurance_viewer_rx_pcn_container)
        rxPcn = findViewById(R.id.module_insurance_viewer_rx_pcn)

        insurancePhoneContainer = findViewById(R.id.module_insurance_viewer_phone_number_container)
        insurancePhone = findViewById(R.id.module_insurance_viewer_phone_number)

        descriptionContainer = findViewById(R.id.module_insurance_viewer_description_container)
        description = findViewById(R.id.module_insurance_viewer_description)
    }

    /**
     * Asks for confirmation before deleting, with the plan label as the dialog title. DeletePlan
     * is pushed only from the OK button; Cancel just closes the dialog.
     */
    fun onDeleteAsked() {
        AlertDialog.Builder(context).apply {
            setTitle(plan.label)
            setMessage(getString(R.string.module_insurance_card_delete_description))
            setPositiveButton(getString(android.R.string.ok)) { _, _ ->
                pushEvent(InsuranceViewerViewEvent.DeletePlan(moduleCallback, plan))
            }
            setNegativeButton(getString(android.R.string.cancel)) {_, _ -> }
            show()
        }
    }

    /**
     * Only InsurancePlanLoaded is handled; any other ViewState leaves the views and plan
     * unchanged.
     */
    override fun renderViewState(state: ViewState) {
        when (state) {
            is InsuranceViewerViewState.InsurancePlanLoaded -> {
                plan = state.plan

                // Both URIs are resolved once per render and reused for visibility and loading.
                val frontImageUri = plan.getFrontImageUri(context)
                val backImageUri = plan.getBackImageUri(context)
                // The load block is passed to applyVisibility together with the presence flag.
                frontImageRoot.applyVisibility(frontImageUri != null) {
                    CareDroidPicasso.with(context).load(frontImageUri).into(frontImage, null)
                }
                backImageRoot.applyVisibility(backImageUri != null) {
                    CareDroidPicasso.with(context).load(backImageUri).into(backImage, null)
                }
                // The add-photo control appears only when both images are missing. For example,
                // with a front image and no back image, the front is shown, the back is hidden and
                // add photo is hidden.
                addPhoto.applyVisibility(frontImageUri == null && backImageUri == null)

                insuranceProviderContainer.applyVisibility(plan.insuranceProviderName.isPresent())
                // Text is assigned even when the row is hidden, so a previous plan's value is
                // always overwritten.
                insuranceProvider.text = plan.insuranceProviderName

                medicareIdContainer.applyVisibility(plan.medicareId.isPresent())
                medicareId.text = plan.medicareId

                cardTypeContainer.applyVisibility(plan.name.isPresent())
                cardType.text = plan.name

                cardIssueDateContainer.applyVisibility(plan.cardIssuedOn.isPresent())
                // Unlike the plain text rows, the date text is set only when a value is present.
                // If a later plan has no issue date, the row is hidden but keeps the older
                // formatted text.
                if (plan.cardIssuedOn.isPresent()) {
                    val issuedDateServer = DateUtils.parseDateSafely(plan.cardIssuedOn)
                    cardIssueDate.text = DateUtils.formatMMMMdyyyy(issuedDateServer)
                }

                effectiveDateContainer.applyVisibility(plan.effectiveOn.isPresent())
                if (plan.effectiveOn.isPresent()) {
                    // The effective date goes through a different parser than the issue date, but
                    // both are displayed with formatMMMMdyyyy.
                    val effectiveOn = DateUtils.parseServerDateToLocalDate(plan.effectiveOn)
                    effectiveDate.text = DateUtils.formatMMMMdyyyy(effectiveOn)
                }

                var isEntitledToShow = false
                var entitledText :String? = null
                // Comparing with == true treats null flags as false. For example, Part A true with
                // Part B null shows the Part A string, and null with null hides the row.
                if (plan.medicarePartA == true || plan.medicarePartB == true) {
                    isEntitledToShow = true
                    // The else branch is required because a when without a subject, used as an
                    // expression, must be exhaustive.
                    entitledText = when {
                        plan.medicarePartA == true && plan.medicarePartB == true -> getString(R.string.module_insurance_viewer_medicare_part_a_and_b)
                        plan.medicarePartA == true -> getString(R.string.module_insurance_viewer_medicare_part_a)
                        plan.medicarePartB == true -> getString(R.string.module_insurance_viewer_medicare_part_b)
                        else -> null
                    }
                }
                entitledToContainer.applyVisibility(isEntitledToShow)
                // When neither part is set, entitledText stays null, which clears the text of the
                // hidden row.
                entitledTo.text = entitledText

                memberIdContainer.applyVisibility(plan.memberId.isPresent())
                memberId.text = plan.memberId

                groupIdContainer.applyVisibility(plan.groupId.isPresent())
                groupId.text = plan.groupId

                rxGroupIdContainer.applyVisibility(plan.rxGroupId.isPresent())
                rxGroupId.text= plan.rxGroupId

                // The BIN and PCN rows read plan.bin and plan.pcn, which have no rx prefix, unlike
                // rxGroupId.
                rxBinContainer.applyVisibility(plan.bin.isPresent())
                rxBin.text = plan.bin

                rxPcnContainer.applyVisibility(plan.pcn.isPresent())
                rxPcn.text = plan.pcn

                // The remaining rows follow the same rule: the container is shown only when the
                // value is present, and the text is always assigned.
                insurancePhoneContainer.applyVisibility(plan.phoneNumber.isPresent())
                insurancePhone.text = plan.phoneNumber

                descriptionContainer.applyVisibility(plan.description.isPresent())
                description.text = plan.description
            }
        }
    }
}
