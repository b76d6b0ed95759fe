/*
 * Collects overlay fields through setters, and build copies them into a CardOverlay; revealColorId
 * defaults to R.color.pure_white and icon to null.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import com.evvinex.caredroid.careapp.R

class CardOverlayBuilder {

    /**
     * Both lateinit strings must be set before build, or reading them throws
     * UninitializedPropertyAccessException.
     */
    lateinit var subheader: String
    lateinit var headline: String
    var revealColorId: Int = R.color.pure_white
    var icon: Int? = null

    @JvmName("subheader") fun setSubheader(v: String) { subheader = v }
    @JvmName("headline") fun setHeadline(v: String) { headline = v }
    @JvmName("revealColorId") fun setRevealColorId(v: Int) { revealColorId = v }
    @JvmName("icon") fun setIcon(v: Int?) { icon = v }

    fun build() = CardOverlay(
        subheader = subheader,
        headline = headline,
        revealColorId = revealColorId,
        icon = icon
    )
}
