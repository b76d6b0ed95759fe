/*
 * Mutable builder for CardButton: build() throws if type or text was never set, while icon
 * defaults to 0.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import androidx.annotation.DrawableRes

class CardButtonBuilder {
    lateinit var type: CardButtonType
    lateinit var text: String
    @DrawableRes var icon: Int = 0

    @JvmName("type") fun setType(v: CardButtonType) { type = v }
    @JvmName("text") fun setText(v: String) { text = v }

    fun build() = CardButton(type, text, icon)
}
