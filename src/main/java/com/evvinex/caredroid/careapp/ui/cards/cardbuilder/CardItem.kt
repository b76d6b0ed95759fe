/*
 * Lists the sections of a card, which ExpansionTargets groups into expandable sets.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

enum class CardItem {
    Subheading,
    Icon,
    Banner,
    Headline,
    Body,
    CustomContent,
    Buttons
}
