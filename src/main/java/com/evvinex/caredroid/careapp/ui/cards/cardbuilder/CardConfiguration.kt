/*
 * Builds a CardConfig by running the block on a fresh CardBuilder.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

inline fun cardConfig(block: CardBuilder.() -> Unit): CardConfig = CardBuilder().also(block).build()
