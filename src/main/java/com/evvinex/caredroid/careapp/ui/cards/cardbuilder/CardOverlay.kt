/*
 * Carries an overlay's subheader, headline, reveal colour id and optional icon id.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

data class CardOverlay(
    val subheader: String,
    val headline: String,
    var revealColorId: Int,
    var icon: Int?
)
