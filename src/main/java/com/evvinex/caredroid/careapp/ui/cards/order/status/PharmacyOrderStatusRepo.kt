/*
 * Builds the display data for each pharmacy order status card and picks the one matching the
 * person's stored status. At construction, every private builder runs once to fill allStates,
 * keyed by the status strings in the companion object. Each builder reads its text from the
 * Context's string resources. Where needed, a builder puts the person's id into an in-app action
 * path or adds an image path to the service base. currentState is then looked up from the stored
 * status string, so callers read it after construction and get null when no card applies.
 */
package com.evvinex.caredroid.careapp.ui.cards.order.status

import android.content.Context
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PharmacyOrderState

/**
 * Contains all pharmacy order status states
 */
class PharmacyOrderStatusRepo(val context: Context,
                              val currentPerson: Person) {

    /**
     * Null when the person has no settings or no stored state. It is read once, so later changes
     * to the person's settings do not update currentState.
     */
    private val currentStateStr = currentPerson.settings?.pharmacyOrderState
    /**
     * Built eagerly in declaration order, so creating a repo calls getString for every state even
     * though only one is read through currentState. Keys are the companion constants, and each
     * state's name and id repeat its key. PHARMACY is present but maps to null, so looking it up
     * yields no card, the same as an unknown string. Only containsKey tells the two apart.
     */
    val allStates = mapOf(
        ORDER_CANCELLED_BY_USER       to getOrderCancelledByUser(),
        ORDER_CANCELLED_BY_PHARMACY   to getOrderCancelledByPharmacy(),
        DUPLICATE_ORDER_CANCELLED     to getDuplicateOrderCancelled(),
        RECEIVING_ORDER               to getReceivingOrder(),
        VERIFYING_INSURANCE           to getVerifyingInsurance(),
        TRANSFERRING_PRESCRIPTIONS    to getTransferringPrescriptions(),
        PROCESSING_FIRST_SHIPMENT     to getProcessingFirstShipment(),
        FIRST_DELIVERY                to getFirstDelivery(),
        PHARMACY_SHIPMENT_CENTER      to getPharmacyShipmentCenter(),
        PHARMACY_FAQ                  to getPharmacyFaq(),
        PHARMACY                      to null
    )

    /**
     * Must stay below allStates because property initializers run top to bottom; declared earlier,
     * it would read allStates before it is assigned. Example: a stored "verifying_insurance" gives
     * the insurance card, while null, "pharmacy" or an unlisted string all give null.
     */
    val currentState = allStates[currentStateStr]

    /**
     * One of two cancelled states with an action button. Its target is the fixed offer constant
     * with no person id, while the pharmacy-cancelled state builds its target from the id.
     */
    private fun getOrderCancelledByUser(): PharmacyOrderState {
        return PharmacyOrderState(
            name                 = ORDER_CANCELLED_BY_USER,
            id                   = ORDER_CANCELLED_BY_USER,
            title                = context.getString(
                                    R.string.pharmacy_order_state_title_canceled_by_user),
            actionText           = context.getString(
                                    R.string.pharmacy_order_state_action_connect_service),
            actionUrl            = CANCELLED_TRY_PHARMACY_AGAIN_CIURI,
            body                 = context.getString(
                                    R.string.pharmacy_order_state_body_cancelled_by_user),
            analyticsName        = "Order canceled by user"
        )
    }

    /**
     * The action opens the person's inbox: for person id 42, the path ends in people/42/inbox.
     */
    private fun getOrderCancelledByPharmacy(): PharmacyOrderState {
        return PharmacyOrderState(
            name                 = ORDER_CANCELLED_BY_PHARMACY,
            id                   = ORDER_CANCELLED_BY_PHARMACY,
            title                = context.getString(
                                    R.string.pharmacy_order_state_title_canceled_by_cz),
            actionText           = context.getString(
                                    R.string.pharmacy_order_state_action_view_inbox),
            actionUrl            = "evvinex://people/" + "${currentPerson.id}" + "/inbox",
            body                 = context.getString(
                                    R.string.pharmacy_order_state_body_cancelled_by_cz),
            analyticsName        = "Order canceled by pharmacy"
        )
    }

    /**
     * Supplies only title and body, so no action text, action target or image is passed, and
     * whatever defaults the model declares for those fields apply.
     */
    private fun getDuplicateOrderCancelled(): PharmacyOrderState {
        return PharmacyOrderState(
            name                 = DUPLICATE_ORDER_CANCELLED,
            id                   = DUPLICATE_ORDER_CANCELLED,
            title                = context.getString(
                                    R.string.pharmacy_order_state_title_duplicate_order),
            body                 = context.getString(
                                    R.string.pharmacy_order_state_body_duplicate_order),
            analyticsName        = "Duplicate order cancelled"
        )
    }

    /**
     * The shipment-center text and path helpers are shared by this builder and the five after it,
     * so all six buttons open the same shipments screen for the current person.
     */
    private fun getReceivingOrder(): PharmacyOrderState {
        return PharmacyOrderState(
            name                 = RECEIVING_ORDER,
            id                   = RECEIVING_ORDER,
            title                = context.getString(
                                    R.string.pharmacy_order_state_title_receiving_order),
            actionText           = shipmentCenterActionText(),
            actionUrl            = shipmentCenterActionUrl(),
            imageUrl             = imageUrl("/pharmacy-patient-banner-v1.jpg"),
            body                 = context.getString(
                                    R.string.pharmacy_order_state_body_receiving_prder),
            analyticsName        = "Filling prescriptions"
        )
    }

    /**
     * This builder and the next three share the generic order-status title; they differ only in
     * image, body and analytics name.
     */
    private fun getVerifyingInsurance(): PharmacyOrderState {
        return PharmacyOrderState(
            name                 = VERIFYING_INSURANCE,
            id                   = VERIFYING_INSURANCE,
            title                = context.getString(
                                    R.string.pharmacy_order_state_title_pharmacy_order_status),
            actionText           = shipmentCenterActionText(),
            actionUrl            = shipmentCenterActionUrl(),
            imageUrl             = imageUrl("/verifying-insurance-v1.png"),
            body                 = context.getString(
                                    R.string.pharmacy_order_state_body_insurance),
            analyticsName        = "Verifying insurance"
        )
    }

    private fun getTransferringPrescriptions(): PharmacyOrderState {
        return PharmacyOrderState(
            name                 = TRANSFERRING_PRESCRIPTIONS,
            id                   = TRANSFERRING_PRESCRIPTIONS,
            title                = context.getString(
                                    R.string.pharmacy_order_state_title_pharmacy_order_status),
            actionText           = shipmentCenterActionText(),
            actionUrl            = shipmentCenterActionUrl(),
            imageUrl             = imageUrl("/transferring-prescriptions-v1.png"),
            body                 = context.getString(
                                   R.string.pharmacy_order_state_body_transfer),
            analyticsName        = "Transferring prescriptions"
        )
    }

    private fun getProcessingFirstShipment(): PharmacyOrderState {
        return PharmacyOrderState(
            name                 = PROCESSING_FIRST_SHIPMENT,
            id                   = PROCESSING_FIRST_SHIPMENT,
            title                = context.getString(
                                    R.string.pharmacy_order_state_title_pharmacy_order_status),
            actionText           = shipmentCenterActionText(),
            actionUrl            = shipmentCenterActionUrl(),
            imageUrl             = imageUrl("/filling-shipment-v1.png"),
            body                 = context.getString(
                                   R.string.pharmacy_order_state_body_processing),
            analyticsName        = "New order processing"
        )
    }

    private fun getFirstDelivery(): PharmacyOrderState {
        return PharmacyOrderState(
            name                 = FIRST_DELIVERY,
            id                   = FIRST_DELIVERY,
            title                = context.getString(
                                    R.string.pharmacy_order_state_title_pharmacy_order_status),
            actionText           = shipmentCenterActionText(),
            actionUrl            = shipmentCenterActionUrl(),
            imageUrl             = imageUrl("/shipment-filled-v1.png"),
            body                 = context.getString(
                                    R.string.pharmacy_order_state_body_first_delivery),
            analyticsName        = "Order shipped"
        )
    }

    private fun getPharmacyShipmentCenter(): PharmacyOrderState {
        return PharmacyOrderState(
            name                 = PHARMACY_SHIPMENT_CENTER,
            id                   = PHARMACY_SHIPMENT_CENTER,
            title                = context.getString(
                                    R.string.pharmacy_order_state_title_scheduled_shipments),
            actionText           = shipmentCenterActionText(),
            actionUrl            = shipmentCenterActionUrl(),
            imageUrl             = imageUrl("/pharmacy-shipment-center-v1.jpg"),
            body                 = context.getString(
                                    R.string.pharmacy_order_state_body_shipment_center),
            analyticsName        = "Shipment center"
        )
    }

    /**
     * Opens the FAQ article link as its action URL while showing the FAQ action text.
     */
    private fun getPharmacyFaq(): PharmacyOrderState {
        // Unlike the shipment-based states, the action target here is a fixed constant that does
        // not depend on the person.
        return PharmacyOrderState(
            name                 = PHARMACY_FAQ,
            id                   = PHARMACY_FAQ,
            title                = context.getString(
                                    R.string.pharmacy_order_state_title_pharmacy_services),
            actionText           = context.getString(
                                    R.string.pharmacy_order_state_action_view_faqs),
            actionUrl            = INBOX_URL,
            imageUrl             = imageUrl("/pharmacy-patient-banner-v1.jpg"),
            body                 = context.getString(
                                    R.string.pharmacy_order_state_body_faq),
            analyticsName        = "Pharmacy Services FAQ"
        )
    }

    /**
     * Builds the in-app shipments path from the person's id: for id 42, the result ends in
     * people/42/shipments. It is recomputed on each call, once per builder that uses it.
     */
    private fun shipmentCenterActionUrl(): String
        = "evvinex://people/" + "${currentPerson.id}" + "/shipments"

    /**
     * Read from resources on each call, so every shipment-based state gets the same button label
     * in the Context's language.
     */
    private fun shipmentCenterActionText(): String =
        context.getString(R.string.pharmacy_order_state_action_view_shipments)

    /**
     * Plain concatenation with no separator, so each path passed in must start with a slash. For
     * example, "/verifying-insurance-v1.png" is appended directly after the base.
     */
    private fun imageUrl(path: String): String
        = CZ_SERVICE_URL + path

    /**
     * These strings are both the values expected in the person's stored pharmacyOrderState and the
     * keys of allStates. Changing one changes which stored value selects that card.
     */
    companion object {
        // Pharmacy Order States
        const val ORDER_CANCELLED_BY_USER     = "order_cancelled_by_user"
        const val ORDER_CANCELLED_BY_PHARMACY = "order_cancelled_by_pharmacy"
        const val DUPLICATE_ORDER_CANCELLED   = "duplicate_order_cancelled"
        const val RECEIVING_ORDER             = "receiving_order"
        const val VERIFYING_INSURANCE         = "verifying_insurance"
        const val TRANSFERRING_PRESCRIPTIONS  = "transferring_prescriptions"
        const val PROCESSING_FIRST_SHIPMENT   = "processing_first_shipment"
        const val FIRST_DELIVERY              = "first_delivery"
        const val PHARMACY_SHIPMENT_CENTER    = "pharmacy_shipment_center"
        const val PHARMACY_FAQ                = "pharmacy_faq"
        /**
         * Listed in allStates with a null value, so this status shows no card.
         */
        const val PHARMACY                    = "pharmacy"

        /**
         * Base for every banner image. imageUrl appends paths to it directly, so it carries no
         * trailing slash.
         */
        const val CZ_SERVICE_URL              = "https://cdn.pharmacy-services.example/services"

        /**
         * Concatenated at compile time into a single in-app path with three utm query parameters.
         * Only the user-cancelled state uses it as its action.
         */
        const val CANCELLED_TRY_PHARMACY_AGAIN_CIURI = "evvinex://make_offer/offer_27?" +
                "utm_campaign=order_cancelled_by_user&" +
                "utm_medium=app_module&" +
                "utm_source=dashboard"

        /**
         * Used only as the FAQ state's action. It is an external web address, while the other
         * actions are in-app paths.
         */
        const val INBOX_URL = "http://support.pharmacy-services.example/knowledgebase/articles/1111399-pharmacy-services-new-patient-faqs"
    }
}
