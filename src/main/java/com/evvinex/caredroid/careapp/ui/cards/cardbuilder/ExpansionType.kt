/*
 * Three singletons each give a drawable id, a string id and the opposite state; Show and Hide
 * return each other as complement, while None returns itself and uses 0 for both ids.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import com.evvinex.caredroid.careapp.R

sealed class ExpansionType {
    abstract val drawableId: Int
    abstract val textId: Int
    abstract val complement: ExpansionType

    object None : ExpansionType() {
        override val drawableId: Int = 0
        override val textId: Int = 0
        override val complement: None
            get() = None
    }

    object Show : ExpansionType() {
        override val drawableId: Int = R.drawable.icon_expand
        override val textId: Int = R.string.val_card_design_expansion_show
        /**
         * A getter, unlike a stored value, keeps the mutual Show and Hide references from being
         * read before the other object is initialized.
         */
        override val complement: Hide
            get() = Hide
    }

    object Hide : ExpansionType() {
        override val drawableId: Int = R.drawable.icon_collapse
        override val textId: Int = R.string.val_card_design_expansion_hide
        override val complement: Show
            get() = Show
    }
}
