/*
 * Names fixed sets of CardItem values as singletons; cardItems is a vararg array, so None holds an
 * empty array, not null. Subheading is in none of the sets.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

sealed class ExpansionTargets(
    vararg val cardItems: CardItem
) {

    object HeadlineAndBelow : ExpansionTargets(
        CardItem.Icon,
        CardItem.Headline,
        CardItem.Banner,
        CardItem.Body,
        CardItem.CustomContent,
        CardItem.Buttons
    )

    object CustomContent : ExpansionTargets(
        CardItem.CustomContent
    )

    object CustomContentAndBelow : ExpansionTargets(
        CardItem.CustomContent,
        CardItem.Buttons
    )

    object None : ExpansionTargets()
}
