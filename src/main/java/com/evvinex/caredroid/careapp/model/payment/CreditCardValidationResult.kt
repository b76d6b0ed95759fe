/*
 * Names the outcomes a card check can be mapped to. Each case is a singleton object, so results
 * compare by identity and carry no details of the failure.
 */
package com.evvinex.caredroid.careapp.model.payment

sealed class CreditCardValidationResult {

    object CVVInvalid : CreditCardValidationResult()
    object ProcessorDeclined : CreditCardValidationResult()
    object NumberInvalid : CreditCardValidationResult()
    object PostalCodeInvalid : CreditCardValidationResult()
    object PostalCodeAndCvvInvalid : CreditCardValidationResult()
    object InsufficientFunds: CreditCardValidationResult()
    object Valid : CreditCardValidationResult()
}
