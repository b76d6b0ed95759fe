package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

class CardExpansionBuilder {

    lateinit var type: ExpansionType
    lateinit var targets: ExpansionTargets

    /**
     * Both fields are lateinit; calling build before setting either throws
     * UninitializedPropertyAccessException.
     */
    fun build() = CardExpansion(type, targets)

}
