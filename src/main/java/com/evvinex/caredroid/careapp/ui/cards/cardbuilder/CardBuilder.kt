/*
 * Collects card settings through mutable properties, Java-style setters and nested lambda
 * builders, then turns them into a CardConfig in build(). Each nested builder call runs its setup
 * lambda on a fresh builder and stores the result. Calls to button() and overlay() append, so call
 * order sets list order, while icon(), embeddedContent() and expansion() replace any earlier
 * value. Call build() last, once the owner id is set and at most one banner is given.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

// kotlin DSL for building card configs
class CardBuilder {
    var icon: CardIcon? = null
    var ownerId: String? = null
    var auxiliaryId: String? = null // ID used to track the card in cases where the owner is associated with multiple card objects. Defaults to the owner ID.
    var bannerId: Int? = null
    var bannerVectorId: Int? = null
    var body: String? = null
    var data: Any? = null
    var headline: String? = null
    var subheading: String? = null
    var type: CardType = CardType.Standard
    var expansion: CardExpansion = CardExpansion(ExpansionType.None, ExpansionTargets.None)
    /**
     * Buttons and overlays are private and filled only through button() and overlay().
     */
    private val buttons: MutableList<CardButton> = mutableListOf()
    private val overlays: MutableList<CardOverlay> = mutableListOf()
    /**
     * Stays EmptyEmbeddedContent unless embeddedContent() is called.
     */
    private var embeddedContent: EmbeddedContent = EmptyEmbeddedContent

    // Setter calls in the Java form, as several card presenters write them
    @JvmName("ownerId") fun setOwnerId(v: String?) { ownerId = v }
    @JvmName("auxiliaryId") fun setAuxiliaryId(v: String?) { auxiliaryId = v }
    @JvmName("type") fun setType(v: CardType) { type = v }
    @JvmName("subheading") fun setSubheading(v: String?) { subheading = v }
    @JvmName("headline") fun setHeadline(v: String?) { headline = v }
    @JvmName("body") fun setBody(v: String?) { body = v }
    @JvmName("data") fun setData(v: Any?) { data = v }

    fun build(): CardConfig {
        // The two banner ids are mutually exclusive: setting both throws, setting neither is
        // allowed.
        if (bannerId != null && bannerVectorId != null) {
            throw IllegalStateException("Only one banner drawable is allowed.")
        }

        val evaluatedOwnerId = ownerId ?: throw IllegalStateException("Card owner id is required for diff util to work")
        // A missing auxiliary id falls back to the owner id, so ownerId "a" gives auxiliaryId "a".
        // Writing it back makes later build() calls keep that value even if ownerId changes.
        val evaluatedAuxiliaryId = auxiliaryId ?: evaluatedOwnerId
        auxiliaryId = evaluatedAuxiliaryId

        val transientConfig = TransientConfig(expansion)

        return CardConfig(evaluatedOwnerId, evaluatedAuxiliaryId, type, icon, subheading, headline, bannerId, bannerVectorId, body, buttons, overlays, data, embeddedContent, transientConfig)
    }

    fun icon(setup: CardIconBuilder.() -> Unit) {
        val iconBuilder = CardIconBuilder()
        iconBuilder.setup()

        icon = iconBuilder.build()
    }

    /**
     * CardConfig's primaryButton finds only the first Primary button, so a second Primary added
     * here is not returned by it.
     */
    fun button(setup: CardButtonBuilder.() -> Unit) =
        buttons.add(CardButtonBuilder().apply(setup).build())

    fun embeddedContent(setup: EmbeddedContentBuilder.() -> Unit) {
        val embeddedContentBuilder = EmbeddedContentBuilder()

        // apply the setup and get the result
        embeddedContent = embeddedContentBuilder.apply(setup).build()
    }

    fun expansion(setup: CardExpansionBuilder.() -> Unit) {
        val expansionBuilder = CardExpansionBuilder()
        expansion = expansionBuilder.apply(setup).build()
    }

    fun overlay(setup: CardOverlayBuilder.() -> Unit) =
        overlays.add(CardOverlayBuilder().apply(setup).build())
}
