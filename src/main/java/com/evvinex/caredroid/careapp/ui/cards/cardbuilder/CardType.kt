/*
 * Defines a closed set of card styles as singleton objects sharing base values for border,
 * subheading colour, corner radius, stroke, elevation and background. Subtypes override only
 * borderColor, subheadingColor or cornerRadius; the other properties are final and the same for
 * every style.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import com.evvinex.caredroid.ktx.px
import com.evvinex.caredroid.ktx.pxAsFloat

import com.evvinex.caredroid.careapp.R

sealed class CardType {

    /**
     * A null border means the style has no border colour; only Rhubarb, GreenWithBorder and
     * DebugOnly set one.
     */
    open val borderColor: Int? = null
    open val subheadingColor: Int = R.color.colorPrimary
    /**
     * The value 18 is converted by pxAsFloat; only GreyNoRoundCorner overrides it, with 0f.
     */
    open val cornerRadius: Float = (18).pxAsFloat
    val expansionStateColor = R.color.colorPrimary

    /**
     * The value 4 is converted by px for the stroke and by pxAsFloat for the elevation, and
     * neither can be overridden.
     */
    val strokeWidth: Int = (4).px
    val elevation: Float = (4).pxAsFloat
    val backgroundColor = R.color.pure_white

    object Standard : CardType()

    object Rhubarb : CardType() {
        override val borderColor: Int? = R.color.cz_alert
        override val subheadingColor: Int = R.color.cz_alert
    }

    object Grey : CardType() {
        override val subheadingColor: Int = R.color.cz_grey_500
    }

    object GreyNoRoundCorner : CardType() {
        override val cornerRadius: Float = 0f
        override val subheadingColor: Int = R.color.cz_grey_500
    }

    object Personal : CardType() {
        override val subheadingColor: Int = R.color.cz_green_500
    }

    object Dandelion : CardType() {
        override val subheadingColor: Int = R.color.cz_dandelion_500
    }

    object Green : CardType() {
        override val subheadingColor: Int = R.color.green_500
    }

    object GreenWithBorder : CardType() {
        override val borderColor: Int? = R.color.green_500
        override val subheadingColor: Int = R.color.green_500
    }

    object Purple : CardType() {
        override val subheadingColor: Int = R.color.cz_lavender_500
    }


    /**
     * This overrides subheadingColor with the base default, so every value matches Standard.
     */
    object Primary : CardType() {
        override val subheadingColor: Int = R.color.colorPrimary
    }

    object DebugOnly : CardType() {
        override val borderColor: Int? = R.color.cz_lavender_500
        override val subheadingColor: Int = R.color.cz_lavender_500
    }
}
