/*
 * Presenter for a payment module that finds a person's saved payment method, or takes a new card
 * from a scan and sends it to Braintree or Stripe for tokenizing, pushing a view state at each
 * step. loadPayment must run first, because it sets paymentProvider, which card processing later
 * reads. The Braintree path needs a client token, so a missing token is fetched through ApiService
 * and the stored creditCard is tokenized once the token arrives. The Stripe path checks the card
 * locally, tokenizes it with StripeRepository and saves the token with PaymentController. The
 * creditCard field is mirrored into savedStateHandle so an in-progress card survives a state
 * restore.
 */
package com.evvinex.caredroid.careapp.ui.modules.payment

import android.net.Uri
import android.text.TextUtils

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleData
import com.evvinex.caredroid.careapp.controller.PaymentController
import com.evvinex.caredroid.careapp.events.sync.ApiServiceEvent
import com.evvinex.caredroid.careapp.events.ui.BraintreePaymentEvent
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.payment.CreditCardValidationResult
import com.evvinex.caredroid.careapp.model.payment.PaymentMethod
import com.evvinex.caredroid.careapp.service.AccountServiceHelper
import com.evvinex.caredroid.careapp.service.api.payments.BraintreeServicesApi
import com.evvinex.caredroid.careapp.service.apiservice.ApiService
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.queryable.paymentMethodForProvider
import com.evvinex.caredroid.careapp.ui.common.queryable.paymentProvider
import com.evvinex.caredroid.careapp.ui.common.queryable.primaryPaymentMethodOrDefault
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.payment.stripe.StripeRepository
import com.squareup.otto.Subscribe
import com.stripe.android.model.Card
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.core.ViewState

import io.card.payment.CreditCard

import java.util.Calendar
import java.util.HashMap

import kotlinx.coroutines.launch
import com.evvinex.caredroid.ktx.isPresent

/**
 * initialPaymentProvider, when given, replaces the person's own provider; primaryPreferred makes
 * the first lookup use the primary method; paymentRequired is passed into the pending state.
 */
class PaymentPresenter(
        private var initialPaymentProvider: PaymentProvider? = null,
        private var primaryPreferred: Boolean = false,
        var paymentRequired: Boolean = true
) : BasePersonCareDroidPresenter(true), PaymentCardChanges {

    /**
     * Set only by loadPayment, so reading it before onPersonInitialized or a SwitchProvider event
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var paymentProvider: PaymentProvider
    /**
     * Stays null until the lookup in loadPayment finds a method or onCreditCardProcessed supplies
     * one.
     */
    internal var currentPaymentMethod: PaymentMethod? = null
    override var creditCard: CreditCard? = null
        set(value) {
            field = value
            // A null card removes the key instead of storing null, so a later restore also reads
            // back null.
            if (value == null) {
                savedStateHandle.remove<CreditCard>(CARD_PARCELABLE_KEY)
            } else {
                savedStateHandle[CARD_PARCELABLE_KEY] = value
            }
        }

    override var requestedCreditCardScan: Boolean = false

    /**
     * Built on first use, so the StripeRepository only exists once a Stripe card is tokenized.
     */
    val stripeRepository by lazy { StripeRepository(applicationContext) }

    override fun loadInitialState() {
        trackAction("Credit card", "Page viewed")
    }

    override fun onPersonInitialized(person: Person) {
        loadPayment(primaryPreferred, initialPaymentProvider ?: person.paymentProvider())
    }

    /**
     * The provider is assigned before the coroutine starts, so a card processed while the lookup
     * is still running already goes to the new provider.
     */
    override fun loadPayment(primaryPaymentUsed: Boolean, paymentProvider: PaymentProvider) {
        this.paymentProvider = paymentProvider

        mainScope.launch {
            val paymentMethod = if (primaryPaymentUsed) {
                currentPerson.primaryPaymentMethodOrDefault()
            } else {
                currentPerson.paymentMethodForProvider(paymentProvider)
            }

            currentPaymentMethod = paymentMethod

            // No method found means the view asks for a card; paymentRequired tells that state
            // whether the step may be skipped.
            if (paymentMethod == null)
                pushState(PaymentViewState.PaymentMethodPending(paymentProvider, paymentRequired))
            else
                pushState(PaymentViewState.PaymentMethodAvailable(paymentMethod))
        }
    }

    override fun onViewStateRestored(state: ViewState) {
        // Goes through the setter, which writes the same value back to the handle.
        creditCard = savedStateHandle[CARD_PARCELABLE_KEY]
    }

    override fun onViewEvent(viewEvent: ViewEvent) {
        when {
            // Switching provider always looks up the method for that provider, never the primary
            // one.
            viewEvent is PaymentViewEvent.SwitchProvider -> loadPayment(false, viewEvent.paymentProvider)
            viewEvent is PaymentViewEvent.ScanCard -> {
                // track
                trackAction("Credit card", "Scan tapped")

                openScanCardFlow(viewEvent.moduleData)
            }
            viewEvent is PaymentViewEvent.Exit -> {
                // close the module
                viewEvent.moduleData.moduleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(uri).build())
            }
        }
    }

    @Subscribe
    override fun onScannerInfoReceived(scannerEvent: ScannerEvent) {
        super<PaymentCardChanges>.onScannerInfoReceived(scannerEvent)
    }

    override fun onCancelCreditCardEntry() {
        // track
        trackAction("Credit card", "Scan cancelled")
        pushState(PaymentViewState.CancelCreditCardEntry)
    }

    override fun openScanCardFlow(scannerModuleData: AmaliaModuleData) {
        super<PaymentCardChanges>.openScanCardFlow(scannerModuleData)
    }

    override fun onCreditCardProvided(creditCard: CreditCard) {
        // The card is stored before processing so the Braintree path can resume with it after a
        // client token arrives.
        this.creditCard = creditCard

        // track
        trackAction("Credit card", "Scan succeeded")

        pushState(PaymentViewState.CreditCardProvided(getString(R.string.module_self_service_payment_analyzing_credit_card), creditCard))
        delegateProcessingToProvider(currentPerson, creditCard)
    }

    private fun delegateProcessingToProvider(person: Person, creditCard: CreditCard) {
        when (paymentProvider) {
            is PaymentProvider.Braintree -> processCardViaBraintree(person, creditCard)

            is PaymentProvider.Stripe -> processCardViaStripe(person, creditCard)
        }
    }

    private fun processCardViaBraintree(person: Person, creditCard: CreditCard) {
        // A token already held by AccountServiceHelper is used at once; a null or empty one is
        // fetched first, and tokenizing resumes in onBraintreeClientTokenSuccess.
        if (!TextUtils.isEmpty(AccountServiceHelper.getBraintreeClientToken(applicationContext))) {
            tokenizeBraintreeCard(person, creditCard)
        } else {
            fetchBraintreeClientToken(person)
        }
    }

    private fun fetchBraintreeClientToken(person: Person) {
        pushState(PaymentViewState.ObtainingClientToken(getString(R.string.module_self_service_payment_retrieving_client_token)))
        // The request is tagged with apiToken, the id this presenter gives to PaymentCardChanges
        // for its Braintree token requests.
        ApiService.generalApiGet<Any>()
                .generalApiClass(BraintreeServicesApi::class.java)
                .token(apiToken)
                .personLocalId(person.localId)
                .build()
                .enqueue(applicationContext)
    }

    /**
     * Built from the class's simple name and a fixed loader name, so every instance gets the same
     * id.
     */
    override val apiToken: Long = Authorities.createLoaderId(PaymentPresenter::class.java.simpleName, "BraintreeTokenApiLoader").toLong()

    override fun onBraintreeClientTokenFailure() {
        // The scanned card is kept, so a later retry can use it without a new scan.
        toastCreditCardError()
        pushState(PaymentViewState.BraintreeClientTokenFailure)
    }

    override fun onBraintreeClientTokenSuccess(clientToken: String) {
        pushState(PaymentViewState.BraintreeClientTokenSuccess)
        // If no card is stored, only the success state is pushed and nothing is tokenized.
        creditCard?.let { tokenizeBraintreeCard(currentPerson, it) }
    }

    private fun tokenizeBraintreeCard(person: Person, creditCard: CreditCard) {
        pushState(PaymentViewState.ProcessingPayment(getString(R.string.module_self_service_payment_verifying_credit_card), creditCard))
        // The token is read again from AccountServiceHelper here, and the person and card go with
        // it to PaymentController.
        PaymentController.getInstance().processBraintreeCreditCard(
                AccountServiceHelper.getBraintreeClientToken(applicationContext),
                person,
                creditCard)
    }

    @Subscribe
    override fun onBraintreeClientTokenSynced(event: ApiServiceEvent<*>) {
        super<PaymentCardChanges>.onBraintreeClientTokenSynced(event)
    }

    @Subscribe
    override fun onBraintreeNonceReceived(event: BraintreePaymentEvent) {
        super<PaymentCardChanges>.onBraintreeNonceReceived(event)
    }

    override fun onUnknownCreditCardValidationError() {
        toastCreditCardError()

        pushState(PaymentViewState.UnableToProcessPayment)
    }

    override fun toastCreditCardError() {
        super<PaymentCardChanges>.toastCreditCardError()
    }

    /**
     * Only a card whose validation message is null goes on to tokenization. An invalid card gets
     * a PaymentValidationError state carrying the validation message.
     */
    private fun processCardViaStripe(currentPerson: Person, creditCard: CreditCard) {
        mainScope.launch {
            // The processing state goes out before validation, so an invalid card shows it briefly
            // and then the validation error.
            pushState(PaymentViewState.ProcessingPayment(getString(R.string.module_self_service_payment_verifying_credit_card), creditCard))

            val stripeCard = creditCard.toStripeCard()
            // only a card that passes local validation is tokenized
            val validationErrorMessage = stripeCard.getCardValidationErrorMessage()
            if (validationErrorMessage == null) {
                tokenizeStripeCard(currentPerson, stripeCard)
            } else {
                // Local errors have no detail line, so the second argument is null.
                pushState(PaymentViewState.PaymentValidationError(validationErrorMessage, null))
            }
        }
    }

    /**
     * The card.io fields map onto the Stripe Card builder, with the postal code as the zip.
     */
    private fun CreditCard.toStripeCard(): Card =
            Card.Builder(
                    cardNumber,
                    expiryMonth,
                    expiryYear,
                    cvv
            ).addressZip(postalCode)
                    .build()

    private fun Card.getCardValidationErrorMessage(): String? {
        // Checks run in order and the first failure wins; a card with a bad number and a past
        // expiry date reports only the number error.
        return when {
            !validateNumber() -> getString(R.string.module_self_service_payment_error_card_number)
            !validateExpiryDate(Calendar.getInstance()) -> getString(R.string.module_self_service_payment_error_date)
            !validateCVC() -> getString(R.string.module_self_service_payment_error_cvv)
            // Reached only once number, expiry and CVC have all passed the checks above.
            !validateForCreditCardVerification() -> getString(R.string.module_self_service_payment_error_decline)
            else -> null
        }
    }

    private fun Card.validateForCreditCardVerification(): Boolean {
        val now = Calendar.getInstance()

        // A card without a CVC is checked on number and expiry only; with a CVC, the CVC must also
        // pass.
        return if (cvc == null) validateNumber() && validateExpiryDate(now)
        else validateNumber() && validateExpiryDate(now) && validateCVC()
    }

    private fun tokenizeStripeCard(person: Person, card: Card) {
        mainScope.launch {
            // Failure and NoNetwork give the same unknown-error toast and state, so the view
            // cannot tell them apart.
            when (val result = stripeRepository.tokenizeCard(card)) {
                is StripeRepository.TokenResult.Failure,
                is StripeRepository.TokenResult.NoNetwork -> {
                    // a failed tokenization, also without network, is reported as an unknown error
                    onUnknownCreditCardValidationError()
                }
                is StripeRepository.TokenResult.Success -> {
                    // once we have a token, save it!
                    PaymentController.SavePaymentTask(
                            result.token,
                            person,
                            PaymentController.getInstance().mTaskTracker,
                            PaymentProvider.Stripe
                    ).executeParallel()
                }
            }
        }
    }

    override fun onCreditCardProcessed(token: String, paymentMethod: PaymentMethod) {
        // Set right away, before the coroutine pushes the processed state.
        currentPaymentMethod = paymentMethod

        mainScope.launch {
            trackAction("Credit card", "Payment added")
            trackAction("Done", "Page viewed")
            pushState(PaymentViewState.CreditCardProcessed(paymentMethod))
        }
    }

    override fun onCreditCardValidationError(error: CreditCardValidationResult) {
        val errorMessage: String
        val detailedErrorMessage: String?

        val errorDetail = when (error) {
            is CreditCardValidationResult.PostalCodeAndCvvInvalid -> {
                errorMessage = getString(R.string.module_self_service_payment_error_decline_with_details)
                detailedErrorMessage = getString(R.string.module_self_service_payment_error_cvv_and_postal_code)
                "CVV and Zip invalid"
            }
            is CreditCardValidationResult.PostalCodeInvalid -> {
                errorMessage = getString(R.string.module_self_service_payment_error_decline_with_details)
                detailedErrorMessage = getString(R.string.module_self_service_payment_error_postal_code)
                "Zip invalid"
            }
            is CreditCardValidationResult.CVVInvalid -> {
                errorMessage = getString(R.string.module_self_service_payment_error_decline_with_details)
                detailedErrorMessage = getString(R.string.module_self_service_payment_error_cvv)
                "CVV invalid"
            }
            is CreditCardValidationResult.InsufficientFunds,
            is CreditCardValidationResult.ProcessorDeclined -> {
                errorMessage = getString(R.string.module_self_service_payment_error_decline)
                detailedErrorMessage = null
                "Card declined"
            }
            else -> {
                // Any other result is reported as an unknown card error.
                errorMessage = getString(R.string.module_self_service_payment_error_decline)
                detailedErrorMessage = null
                "Unknown card error"
            }
        }

        trackCreditCardValidationError(errorDetail)

        pushState(PaymentViewState.PaymentValidationError(errorMessage, detailedErrorMessage))
    }

    fun trackAction(page: String, action: String, map: HashMap<String, Any> = HashMap()) {
        // Each event is tagged with the payment offer name, then the action, the page and any
        // extra properties from the caller.
        val analyticsAction = Analytics.builder()
                .offerInteration()
                .offerName(PaymentResolver.OFFER_NAME_PAYMENT)
                .action(action)
                .customProperties(map)
                .page(page)

        // The campaign uri is an optional "ciuri" argument of the module uri; when it is absent,
        // no UTM properties are added.
        val ciUri = ModuleUri.getParcelableArguments(uri, "ciuri") as Uri?

        if (ciUri != null) {
            val campaignProperties = ModuleCiUri.getUtmProperties(ciUri)
            if (isPresent(campaignProperties)) {
                // Each UTM pair becomes its own custom property, the pair's first value as the
                // key.
                campaignProperties.forEach {
                    analyticsAction.customProperty(it.first, it.second)
                }
            }
        }

        analyticsAction.build()
                .track()
    }

    fun trackCreditCardValidationError(error: String) {
        // Each validation error is logged as a "Form invalid" action on the credit card page, with
        // a fixed Result and the error label.
        val properties = HashMap<String, Any>()

        properties["Result"] = "Payment auth failed"
        properties["Error"] = error

        trackAction("Credit card", "Form invalid", properties)
    }

    companion object {
        /**
         * Key shared by the creditCard setter and onViewStateRestored.
         */
        private const val CARD_PARCELABLE_KEY = "credit_card"
    }

}
