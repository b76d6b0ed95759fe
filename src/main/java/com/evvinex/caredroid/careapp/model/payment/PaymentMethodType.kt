/*
 * Card brand names held as compile-time string constants; each value is the exact text to compare
 * against, spaces and capitals included.
 */
package com.evvinex.caredroid.careapp.model.payment

object PaymentMethodType {

    const val AmericanExpress = "American Express"
    const val MasterCard = "MasterCard"
    const val Visa = "Visa"
    const val Discover = "Discover"
    const val JCB = "JCB"
    const val DinersClub = "DinersClub"
    const val Maestro = "Maestro"
    const val Unknown = "Unknown"

}
