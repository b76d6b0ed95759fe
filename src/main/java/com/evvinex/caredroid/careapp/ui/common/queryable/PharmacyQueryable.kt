package com.evvinex.caredroid.careapp.ui.common.queryable

import com.evvinex.caredroid.careapp.model.FulfillmentPharmacy
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.payment.PaymentMethod
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.EvviNexPharmacy
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.HumanaPharmacy
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.Pharmacy
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.SamsClubPharmacy
import com.evvinex.caredroid.careapp.ui.modules.payment.PaymentProvider

/**
 * The fulfillment pharmacies the person is linked to (by the server ids in their links).
 */
fun Person.queryFulfillmentPharmacies(): List<FulfillmentPharmacy> {
    val ids = links.fulfillmentPharmacyIds
    if (ids.isEmpty()) {
        return emptyList()
    }
    return queryBuilderOf<FulfillmentPharmacy>().apply {
        where().`in`(BaseCachedModel.SERVER_ID, ids).and().eq(BaseCachedModel.DELETED, false)
    }.query()
}

private fun Person.fulfillmentPharmacyOfType(type: String): FulfillmentPharmacy? =
    queryFulfillmentPharmacies().firstOrNull { it.type == type }

fun queryHumanaFulfillmentPharmacy(person: Person): FulfillmentPharmacy? =
    person.fulfillmentPharmacyOfType(FulfillmentPharmacy.Types.HUMANA)

fun querySamsFulfillmentPharmacy(person: Person): FulfillmentPharmacy? =
    person.fulfillmentPharmacyOfType(FulfillmentPharmacy.Types.SAMS_CLUB)

fun queryEvviNexFulfillmentPharmacy(person: Person): FulfillmentPharmacy? =
    person.fulfillmentPharmacyOfType(FulfillmentPharmacy.Types.EVVINEX)

fun Person.isHumanaPatient(): Boolean = queryHumanaFulfillmentPharmacy(this) != null

fun Person.isSamsPatient(): Boolean = querySamsFulfillmentPharmacy(this) != null

fun Person.isEvviNexPatient(): Boolean = queryEvviNexFulfillmentPharmacy(this) != null

/**
 * A person not linked to any fulfillment pharmacy yet.
 */
fun Person.isNewPatient(): Boolean = queryFulfillmentPharmacies().isEmpty()

/**
 * The pharmacy offered to the person: their partner pharmacy (Humana first, then Sam's Club),
 * otherwise the app's own.
 */
fun Person.promotedPharmacy(): Pharmacy = when {
    isHumanaPatient() -> HumanaPharmacy
    isSamsPatient() -> SamsClubPharmacy
    else -> EvviNexPharmacy
}

/**
 * The payment provider of the person's promoted pharmacy.
 */
fun Person.paymentProvider(): PaymentProvider = promotedPharmacy().paymentProvider ?: PaymentProvider.Braintree

/**
 * The person's payment methods, the primary one first.
 */
fun Person.queryPaymentMethods(): List<PaymentMethod> =
    queryBuilderOf<PaymentMethod>().apply {
        orderBy(PaymentMethod.Contract.PRIMARY, false)
        where().ofPerson(this@queryPaymentMethods)
    }.query()

fun Person.paymentMethodForProvider(provider: PaymentProvider): PaymentMethod? =
    queryPaymentMethods().firstOrNull { it.providerServerName == provider.serverProviderName }

fun Person.paymentMethodForBraintree(): PaymentMethod? = paymentMethodForProvider(PaymentProvider.Braintree)

fun Person.paymentMethodForStripe(): PaymentMethod? = paymentMethodForProvider(PaymentProvider.Stripe)

/**
 * The person's primary payment method, otherwise the one for their payment provider.
 */
fun Person.primaryPaymentMethodOrDefault(): PaymentMethod? =
    queryPaymentMethods().firstOrNull { it.primary } ?: paymentMethodForProvider(paymentProvider())
