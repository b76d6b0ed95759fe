/*
 * Collects a type and targets, then builds a CardExpansion; build throws if either was never set.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

class CardExpansionBuilder {

    lateinit var type: ExpansionType
    lateinit var targets: ExpansionTargets

    @JvmName("type") fun setType(v: ExpansionType) { type = v }
    @JvmName("targets") fun setTargets(v: ExpansionTargets) { targets = v }

    fun build() = CardExpansion(type, targets)

}
