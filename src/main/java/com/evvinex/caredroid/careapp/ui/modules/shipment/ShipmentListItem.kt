/*
 * Renders one shipment as a card in a FastAdapter list. The item supplies layout, view type and
 * view holder, and the holder's bindView fills the card from the item's Shipment plus the colours
 * and strings in ShipmentItemResources. Binding runs updaters for delivery info, stop-fill
 * failure, pending state, medications, header background and first dose, then sets header icon,
 * title and address prefix by shipment type. The holder keeps its last ValueAnimator across
 * rebinds so the card background can fade between pending and default colours, and unbindView
 * cancels it along with the Lottie animation.
 */
package com.evvinex.caredroid.careapp.ui.modules.shipment

import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.airbnb.lottie.LottieAnimationView
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.shipment.Shipment
import com.evvinex.caredroid.careapp.model.shipment.ShipmentType
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseFastAdapterViewHolder
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.evvinex.caredroid.chimera.ShipmentsQuery
import com.evvinex.caredroid.ktx.*
import com.mikepenz.fastadapter.items.AbstractItem

/**
 * shipment is read afresh on every bindView, so replacing it takes effect at the next bind.
 */
class ShipmentListItem(var shipment: Shipment,
                       val shipmentItemResources: ShipmentItemResources) : AbstractItem<ShipmentListItem, ShipmentListItem.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.list_item_shipment

    /**
     * The root view id doubles as the view type, so all shipment cards share one recyclable type.
     */
    override fun getType(): Int = R.id.list_item_shipment_root

    override fun getViewHolder(v: View): ViewHolder = ShipmentListItem.ViewHolder(v)


    class ViewHolder(val rootView: View) : BaseFastAdapterViewHolder<ShipmentListItem>(rootView) {

        @BindView(R.id.shipment_header_title) lateinit var headerTitle: TextView
        @BindView(R.id.shipment_header_background) lateinit var headerBackground: View
        @BindView(R.id.shipment_medications) lateinit var medications: TextView
        @BindView(R.id.shipment_medications_show_all) lateinit var showAll: TextView
        @BindView(R.id.shipment_track_package) lateinit var trackPackage: TextView
        @BindView(R.id.shipment_first_dose) lateinit var firstDose: TextView
        @BindView(R.id.shipment_address) lateinit var shippingAddress: TextView
        @BindView(R.id.shipment_edit_btn) lateinit var editBtn: Button

        private val pendingAnimation: LottieAnimationView
        private val pendingTxt: TextView
        private val headerIcon: ImageView
        private val iconAlertAmber: Drawable
        private val ephemeralErrorTxt: TextView
        private val deliveryDueOn: TextView
        // Last background fade started by animateBackground, kept so a later bind can see whether
        // it is still running and unbindView can cancel it.
        private var backgroundAnimator: ValueAnimator? = null

        init {
            // Must run before anything reads the @BindView fields.
            ButterKnife.bind(this, rootView)
            val context = rootView!!.context
            // Tinted once per holder and reused for every delayed in-transit bind.
            iconAlertAmber = context.createVectorTintedDrawable(R.drawable.icon_warning, R.color.cz_amber_500)
            pendingAnimation = rootView.findViewById<LottieAnimationView>(R.id.shipment_request_pending_animation)!!
            pendingTxt = rootView.findViewById(R.id.shipment_alert_txt)
            headerIcon = rootView.findViewById<ImageView>(R.id.shipment_header_icon)!!
            ephemeralErrorTxt = rootView.findViewById<TextView>(R.id.shipment_ephemeral_error)!!
            deliveryDueOn = rootView.findViewById<TextView>(R.id.shipment_delivery_due_on)!!
        }

        fun getString(@StringRes stringRes: Int, vararg args: String?) = rootView.context.getString(stringRes, *args)

        @OnClick(R.id.shipment_medications_show_all)
        fun showAllClicked() {
            // Raising maxLines to the newline-separated line count expands the list fully; five
            // joined medication names give five lines.
            val text = medications.text
            medications.maxLines = text.lines().size
            // updateMedications sets this link's visibility again on the next bind by comparing
            // maxLines with the line count.
            showAll.hide()
        }

        // Every branch of the when sets icon, title and address, so a recycled card keeps nothing
        // from a shipment of another type.
        override fun bindView(item: ShipmentListItem, payloads: List<Any>) {
            val shipment = item.shipment
            val pendingRequests = shipment.hasPendingRequests
            val resources = item.shipmentItemResources
            updateDeliveryInfo(shipment)
            updateFailureMessage(shipment, resources, shipment.stopFillFailures)
            updatePendingState(resources, pendingRequests)
            updateMedications(shipment)
            updateHeaderBackground(resources, shipment.delayed)
            updateFirstConsumption(shipment)
            editBtn.applyVisibility(shipment.editable())
            when (shipment.type) {
                ShipmentType.PAST -> {
                    headerIcon.setImageResource(R.drawable.flow_delivery_truck)
                    headerTitle.text = getString(R.string.module_shipments_delivery_on, DateUtils.formatMMMMdyyyy(shipment.actualDeliveryDate))
                    updateShippingAddress(shipment, R.string.module_shipments_delivered_to_prefix)
                }
                ShipmentType.IN_TRANSIT -> {
                    // Only in-transit shipments get the amber icon and delayed title; the delayed
                    // header colour was already applied above for any type.
                    if (shipment.delayed) {
                        headerIcon.setImageDrawable(iconAlertAmber)
                        headerTitle.setText(R.string.module_shipments_delivery_delayed)
                    } else {
                        headerIcon.setImageResource(R.drawable.flow_delivery_truck)
                        headerTitle.text = shipment.status.text
                    }
                    updateShippingAddress(shipment, R.string.module_shipments_shipping_address_prefix)
                }
                ShipmentType.SCHEDULED -> {
                    headerIcon.setImageResource(R.drawable.flow_calendar)
                    headerTitle.text = shipment.status.text
                    updateShippingAddress(shipment, R.string.module_shipments_shipping_address_prefix)
                }
            }
        }

        private fun updateFailureMessage(shipment: Shipment, resources: ShipmentItemResources, stopFillFailures: List<ShipmentsQuery.StopFillFailure>?) {
            // The same isPresent check drives visibility and content, so the two stay in step.
            ephemeralErrorTxt.applyVisibility(isPresent(stopFillFailures))
            if (isPresent(stopFillFailures)) {
                ephemeralErrorTxt.setText(resources.stopFillFailedMessage)
                // This runs on every bind that shows failures, not once per shipment.
                ShipmentCacheController.clearStopFillRequestId(shipment.id)
            } else {
                // Clears text a recycled view may still hold from an earlier failure.
                ephemeralErrorTxt.text = null
            }
        }

        private fun updateDeliveryInfo(shipment: Shipment) {
            val hasTrackingUrl = shipment.trackingUrl.isPresent()
            deliveryDueOn.text = getString(R.string.module_shipments_delivery_due, DateUtils.formatMMMMd(shipment.scheduledArrival))
            // Exactly one of due date and tracking link is visible: the due date without a
            // tracking URL, the link with one.
            deliveryDueOn.applyVisibility(!hasTrackingUrl)
            trackPackage.applyVisibility(hasTrackingUrl)
        }

        private fun updateHeaderBackground(resources: ShipmentItemResources, delayed: Boolean) {
            if (delayed) {
                headerBackground.setBackgroundColor(resources.delayedHeaderBackground)
            } else {
                // Removing the background keeps a delayed colour from carrying over to a recycled
                // card.
                headerBackground.background = null
            }
        }

        private fun updatePendingState(resources: ShipmentItemResources, hasPendingRequests: Boolean) {
            pendingTxt.setTextColor(resources.pendingTextColor)
            animateBackground(resources, hasPendingRequests)
            when {
                hasPendingRequests -> {
                    pendingAnimation.playAnimation()
                    pendingAnimation.show()
                    pendingTxt.show()
                }
                // The two branches cover both boolean values, so one always runs; cancelling stops
                // the animation from playing while hidden.
                hasPendingRequests.not() -> {
                    pendingAnimation.cancelAnimation()
                    pendingAnimation.hide()
                    pendingTxt.hide()
                }
            }
        }

        private fun animateBackground(resources: ShipmentItemResources, hasPendingRequests: Boolean) {
            // The start colour is whatever the root currently shows. A 2000L fade toward the
            // target starts when the target differs or an earlier fade is still started; a card
            // already at the default colour, with no pending requests and no running fade, starts
            // nothing.
            val previousColor = rootView.getBackgroundColor()
            val backgroundColor = if (hasPendingRequests) resources.pendingRequestBackground else resources.defaultCardBackground
            val animator = backgroundAnimator
            if (animator != null && animator.isStarted || backgroundColor != previousColor) {
                backgroundAnimator = rootView.animateBackgroundColor(previousColor, backgroundColor, 2000L)
            }
        }

        private fun buildMedicationNamesSpannable(shipment: Shipment): SpannableString {
            // Joined with one newline per name, so the offsets below assume medicationNames
            // matches each medication's displayName in the same order.
            val spannable = SpannableString(shipment.medicationNames.joinToString(separator = "\n"))
            // start offset of each name within the joined text
            var start = 0
            shipment.medications.forEach { medication ->
                if (medication.stopFillPending()) {
                    // INCLUSIVE_EXCLUSIVE covers exactly the name's characters and leaves the
                    // following newline unstruck.
                    spannable.setSpan(
                        StrikethroughSpan(),
                        start,
                        start + medication.displayName.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                // Skip the name and its newline; names "A" and "Bcd" give spans 0 to 1 and 2 to 5
                // in "A\nBcd".
                start += medication.displayName.length + 1
            }
            return spannable
        }

        private fun updateMedications(shipment: Shipment) {
            medications.text = buildMedicationNamesSpannable(shipment)
            // Counts newline-separated lines only, one per medication, so wrapped lines are not
            // included.
            showAll.applyVisibility(medications.maxLines < medications.text.lines().size)
        }

        // noConsumption defaults to whether a first-dose date exists; with no date the view is
        // hidden and the date is never formatted.
        private fun updateFirstConsumption(shipment: Shipment, noConsumption: Boolean = shipment.firstDoseConsumptionDate == null) {
            if (noConsumption) {
                firstDose.hide()
            } else {
                firstDose.text = getString(R.string.module_shipments_first_dose_taken, DateUtils.formatMMMMd(shipment.firstDoseConsumptionDate))
                firstDose.show()
            }
        }

        override fun unbindView(item: ShipmentListItem) {
            // Stops both animations when this view leaves the item, so a recycled card does not
            // keep animating for the old shipment.
            pendingAnimation.cancelAnimation()
            backgroundAnimator?.cancel()
        }

        private fun updateShippingAddress(shipment: Shipment, @StringRes stringRes: Int) {
            // The text is set even when the view is hidden, so a hidden view still holds the
            // formatted prefix.
            shippingAddress.applyVisibility(shipment.shippingAddress.isPresent())
            shippingAddress.text = getString(stringRes, shipment.shippingAddress)
        }
    }
}
