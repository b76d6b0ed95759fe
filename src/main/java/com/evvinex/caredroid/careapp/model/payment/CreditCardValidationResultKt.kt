@file:JvmName("CreditCardValidationResultKt")

package com.evvinex.caredroid.careapp.model.payment

import com.stripe.android.model.Card

/**
 * Always returns Valid, whatever the card's contents.
 */
fun Card.validationResult(): CreditCardValidationResult.Valid =
        CreditCardValidationResult.Valid

/**
 * A CVV mismatch wins over a processor decline, and the insufficient-funds code over the decline it
 * comes with. Anything unmatched, including all-empty fields, falls back to ProcessorDeclined.
 */
fun CreditCardVerification.toValidationResult(): CreditCardValidationResult =
        // The combined check goes first, since each single check would also match it
        if (this.postalCodeAndCvvInvalid())
            CreditCardValidationResult.PostalCodeAndCvvInvalid
        else if (this.cvvInvalid())
            CreditCardValidationResult.CVVInvalid
        else if (this.hasInsufficientFundsAsError())
            CreditCardValidationResult.InsufficientFunds
        else if (this.processorDeclined())
            CreditCardValidationResult.ProcessorDeclined
        else if (this.postalCodeInvalid())
            CreditCardValidationResult.PostalCodeInvalid
        else
            CreditCardValidationResult.ProcessorDeclined
