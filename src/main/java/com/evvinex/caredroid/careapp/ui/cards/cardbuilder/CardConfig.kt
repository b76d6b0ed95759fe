package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import androidx.annotation.DrawableRes
import com.talmetec.amalia.ui.recyclerview.diff.DiffItem

// the end goal of the builder classes is to generate an instance of this config class
data class CardConfig(
    val ownerId: String, // identifier of the object underlying the card
    val auxiliaryId: String, // the id used to track the card in the diff check
    val type: CardType,
    val icon: CardIcon?,
    val subheading: String?,
    val headline: String?,
    @DrawableRes val bannerId: Int?,
    @DrawableRes val bannerVectorId: Int?,
    val body: String?,
    val buttons: List<CardButton>,
    val overlays: List<CardOverlay>,
    val data: Any?, // allows us to pass arbitrary data objects
    val embeddedContent: EmbeddedContent,
    val transientConfig: TransientConfig // transient card state (i.e. expansion)
)
    : DiffItem {

    // needs to be unique for the lifecycle of this card
    override val diffId: String = auxiliaryId

    /**
     * When several buttons share a type, only the first one added is returned.
     */
    val primaryButton: CardButton? =
        buttons.find { it.type == CardButtonType.Primary }

    val secondaryButton: CardButton? =
        buttons.find { it.type == CardButtonType.Secondary }

    fun hasBanner() = bannerId != null || bannerVectorId != null

    /**
     * The dashboard leaves out configs marked as not displayed; kept out of equals like diffId.
     */
    var isDisplayed: Boolean = true


}
