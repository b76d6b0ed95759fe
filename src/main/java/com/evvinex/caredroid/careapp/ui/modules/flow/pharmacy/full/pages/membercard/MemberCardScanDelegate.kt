/*
 * Drives the member-card page of the pharmacy flow by binding its views, turning taps into events
 * and redrawing the page for each view state. Taps on the scan button, the edit link or either
 * card face push ScanRequest with moduleData, and onSaveClicked pushes SaveRequest with the typed
 * member id. renderViewState sends FirstLoad to the header, InsuranceDetailsPresent to the plan
 * info and card images, InsuranceDetailsMissing to the empty layout, and MemberCardUploading to
 * images from the card session. Card images load through Picasso with this delegate as the
 * callback, so onSuccess swaps the placeholders for the loaded images.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.membercard

import android.graphics.PorterDuff
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.ui.view.CardViewExt
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt
import com.google.android.material.textfield.TextInputEditText
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.talmetec.amalia.core.ViewState
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.getCompatColor
import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.show

/**
 * Serves as the Picasso Callback for every image load, so one shared pair of handlers reacts to
 * both the front and the back loads.
 */
class MemberCardScanDelegate(
    lifecycleOwner: LifecycleOwner,
    rootView: View) : BaseCaredroidViewDelegate(lifecycleOwner, rootView), Callback {

    // region Initialization

    val headerLogo: ImageView = findViewById(R.id.module_pharmacy_partner_branding_logo)
    val subTitle: TextView = findViewById(R.id.module_pharmacy_partner_member_card_subtitle)
    val memberIdRoot: TextInputLayoutExt = findViewById(R.id.module_pharmacy_partner_member_card_member_id_root)
    val memberIdEditText: TextInputEditText = findViewById(R.id.module_pharmacy_partner_member_card_member_id_edit)
    val frontCardRoot: CardViewExt = findViewById(R.id.module_pharmacy_partner_member_card_left_root)
    val frontImage: ImageView = findViewById(R.id.module_pharmacy_partner_member_card_left_image)
    val frontPlaceHolder: ImageView = findViewById(R.id.module_pharmacy_partner_member_card_left_placeholder)
    val backCardRoot: CardViewExt = findViewById(R.id.module_pharmacy_partner_member_card_right_root)
    val backImage: ImageView = findViewById(R.id.module_pharmacy_partner_member_card_right_image)
    val backPlaceHolder: ImageView = findViewById(R.id.module_pharmacy_partner_member_card_right_placeholder)
    val memberIdCaption: TextView = findViewById(R.id.module_pharmacy_partner_member_card_member_id_caption)
    val scanBtn: Button = findViewById(R.id.module_pharmacy_partner_member_card_scan_card)
    val editCardBtn: TextView = findViewById(R.id.module_pharmacy_partner_member_card_edit_card)
    val cameraPlaceHolder: Int = R.drawable.icon_camera
    val debugInfoRoot: LinearLayout = findViewById(R.id.module_pharmacy_partner_member_card_state_debug_container)
    val debugInfoText: TextView = findViewById(R.id.module_pharmacy_partner_member_card_state_debug)


    /**
     * One listener is shared by four views, so every entry point starts the same scan flow with
     * the same moduleData.
     */
    val scanCardListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            pushEvent(MemberCardViewEvent.ScanRequest(moduleData))
        }
    }
    // endregion

    fun onSaveClicked() {
        // Reads the field at tap time, so the event carries whatever the user has typed or
        // whatever renderInsurancePlanInfo last set.
        pushEvent(MemberCardViewEvent.SaveRequest(memberIdEditText.text.toString()))
    }

    /**
     * Kotlin runs initializers in textual order, so the views and scanCardListener above are
     * already assigned when this block attaches the listeners.
     */
    init {
        scanBtn.setOnClickListener(scanCardListener)
        editCardBtn.setOnClickListener(scanCardListener)
        frontCardRoot.setOnClickListener(scanCardListener)
        backCardRoot.setOnClickListener(scanCardListener)
    }

    private fun hideMemberIdDetails() {
        memberIdRoot.hide()
        memberIdCaption.hide()
        // After this clear, a later SaveRequest carries an empty string rather than the id of a
        // plan shown earlier.
        memberIdEditText.setText(null)
    }

    private fun renderCardFromSession(card: CardSession) {
        // Placeholders stay visible and the images hidden until a load reports onSuccess.
        toggleShowPlaceHolder(true)
        Picasso.with(context).load(card.frontFile).into(frontImage, this)
        Picasso.with(context).load(card.backFile).into(backImage, this)
    }

    private fun renderCardImage(insurancePlan: InsurancePlan) {
        Picasso.with(context).load(insurancePlan.getFrontImageUri(context)).apply {
            // The currently shown drawable is used as the placeholder, so the old image stays in
            // place while the new URI loads.
            placeholder(frontImage.drawable)
        }.into(frontImage, this)
        Picasso.with(context).load(insurancePlan.getBackImageUri(context)).apply {
            placeholder(backImage.drawable)
        }.into(backImage, this)
    }

    private fun renderCardMissing() {
        scanBtn.show()
        editCardBtn.hide()
        hideMemberIdDetails()
        // Placeholders are forced back on, so images from an earlier state no longer show.
        toggleShowPlaceHolder(true)
    }

    private fun renderCardUploading(cardUploading: MemberCardViewState.MemberCardUploading) {
        memberIdRoot.show()
        memberIdCaption.show()
        // Only the member id fields are shown here; the scan and edit buttons keep the visibility
        // set by the previous state.
        renderCardFromSession(cardUploading.cardSession)
    }

    private fun renderHeader(pageDetails: MemberCardPresenter.PageDetails) {
        headerLogo.show()
        // SRC_ATOP paints the tint colour over the logo's opaque pixels; pageDetails.tint is a
        // colour resource resolved through getCompatColor.
        headerLogo.setColorFilter(
            headerLogo.context.getCompatColor(pageDetails.tint),
            PorterDuff.Mode.SRC_ATOP)
        headerLogo.setImageResource(pageDetails.bannerId)

        subTitle.text = pageDetails.title
        memberIdCaption.text = pageDetails.cardCaption
    }

    private fun renderInsuranceDetails(insuranceDetailsPresent: MemberCardViewState.InsuranceDetailsPresent) {
        scanBtn.hide()
        editCardBtn.show()
        memberIdRoot.show()
        memberIdCaption.show()

        renderInsurancePlanInfo(insuranceDetailsPresent.insurancePlan)
        renderCardImage(insuranceDetailsPresent.insurancePlan)
    }

    private fun renderInsurancePlanInfo(plan: InsurancePlan) {
        // Images are revealed at once rather than waiting for onSuccess, because renderCardImage
        // keeps the previous drawable visible as a placeholder.
        toggleShowPlaceHolder(false)
        editCardBtn.show()
        memberIdRoot.show()
        memberIdEditText.setText(plan.memberId)
    }

    /**
     * Both faces always switch together: true shows the two placeholders and hides the two images,
     * false does the reverse.
     */
    private fun toggleShowPlaceHolder(shouldShowPlaceHolder: Boolean) {
        frontPlaceHolder.applyVisibility(shouldShowPlaceHolder)
        frontImage.applyVisibility(!shouldShowPlaceHolder)

        backPlaceHolder.applyVisibility(shouldShowPlaceHolder)
        backImage.applyVisibility(!shouldShowPlaceHolder)
    }

    /**
     * A success from either load reveals both faces, even if the other load has not finished.
     */
    override fun onSuccess() {
        toggleShowPlaceHolder(false)
    }

    override fun onError() {
    }

    override fun renderViewState(state: ViewState) {
        // FirstLoad only fills in the header; states not listed here leave the views as they are.
        when (state) {
            is MemberCardViewState.FirstLoad -> state.details.let { renderHeader(it) }
            is MemberCardViewState.InsuranceDetailsPresent -> renderInsuranceDetails(state)
            is MemberCardViewState.InsuranceDetailsMissing -> renderCardMissing()
            is MemberCardViewState.MemberCardUploading -> renderCardUploading(state)
        }
    }

}
