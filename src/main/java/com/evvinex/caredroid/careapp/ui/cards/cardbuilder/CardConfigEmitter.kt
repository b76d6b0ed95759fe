/*
 * Card source whose groupId defaults to cardOwnerId unless overridden.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

interface CardConfigEmitter : CardConfigAnalytics {

    fun groupId(): String = cardOwnerId

    val cardOwnerId: String

}
