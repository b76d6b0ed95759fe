/*
 * Renders a single card into the delegate's root view from incoming view states. DisplayCard
 * builds a CardViewItem from its config and wires the card's buttons, root click and expansion
 * toggle so that each pushes an event carrying the delegate's moduleData. DismissCard hides the
 * root view. When a layout id is given, a custom layout is inflated once at construction into the
 * custom content frame. The last rendered config is kept so that a visible-items event is pushed
 * only when the card's ownerId changes between renders.
 */
package com.evvinex.caredroid.careapp.amalia.ui

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.inflate
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemState
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardViewItem
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.recyclerview.AmaliaCommonEvent

open class SimpleCardViewDelegate(
    lifecycleOwner: LifecycleOwner, cardViewParent: View, layoutId: Int? = null
) : BaseCaredroidViewDelegate(lifecycleOwner, cardViewParent) {

  /**
   * Rebuilt on every render; reading it before the first DisplayCard state throws, since it is
   * lateinit.
   */
  lateinit var cardItem: CardViewItem
  private var customContent: ViewGroup? = null
  /**
   * Null until the first render, so the first card is reported unless its own ownerId is null.
   */
  private var previousCardConfig: CardConfig? = null

  init {
    customContent = inflateCustomLayout(layoutId)
  }

  private fun destroyCard() {
    // Only hides the root view; cardItem and previousCardConfig keep their last values.
    rootView.hide()
  }

  /**
   * Returns null when no layout id is given; otherwise the custom content frame must exist in the
   * root view, or the cast throws.
   */
  private fun inflateCustomLayout(layoutId: Int?): ViewGroup?
        = layoutId?.let { id ->
      val frameLayout = findViewById(R.id.card_design_playground_custom_content_root) as FrameLayout
      context.inflate(id, frameLayout, true) as ViewGroup
  }

  // Attaches the module data to the event before pushing it
  fun pushEventWithModuleData(event: CardViewItemEvent, moduleData: AmaliaModuleData) {
    // Mutates the passed event itself, so that same object carries this module data from here on.
    event.moduleData = moduleData
    super.pushEvent(event)
  }

  /**
   * Each listener reads moduleData at click time, not when it is wired, while the config comes
   * from the cardItem captured here.
   */
  fun applyButtonListeners(cardItem: CardViewItem) {
    cardItem.primaryBtn.setOnClickListener {
      pushEventWithModuleData(
          CardViewItemEvent.PrimaryButtonClicked(cardItem.cardConfig),
          moduleData
      )
    }
    cardItem.secondaryBtn.setOnClickListener {
      pushEventWithModuleData(
          CardViewItemEvent.SecondaryButtonClicked(cardItem.cardConfig),
          moduleData
      )
    }
    cardItem.cardRootClickable.setOnClickListener {
      pushEventWithModuleData(
          CardViewItemEvent.ContentClicked(cardItem.cardConfig),
          moduleData
      )
    }
    cardItem.setOnToggleExpansionListener(object : CardViewItem.OnToggleExpansionListener {
      override fun onExpansionToggled(expanded: Boolean) {
        // The event carries the new expanded flag along with the config.
        pushEventWithModuleData(
            CardViewItemEvent.ExpansionToggled(cardItem.cardConfig, expanded),
            moduleData
        )
      }
    })
  }

  open fun onCardRendered(cardItem: CardViewItem) = Unit

  fun renderCard(cardConfig: CardConfig) {
    cardItem = CardViewItem(cardConfig, rootView)
    applyButtonListeners(cardItem)
    // Example: rendering configs with ownerIds A, A, then B pushes the event on the first and
    // third renders only.
    if (previousCardConfig?.ownerId != cardConfig.ownerId) { // only report the card when its owner changed
      pushEvent(AmaliaCommonEvent.NewVisibleItemsDetected(setOf(cardConfig)))
    }
    onCardRendered(cardItem)
    // Saved after the check, so the next render compares against this card's owner.
    previousCardConfig = cardConfig
  }

  override fun renderViewState(state: ViewState) {
    // States other than these two are ignored.
    when (state) {
      is CardViewItemState.DisplayCard -> renderCard(state.cardConfig)
      is CardViewItemState.DismissCard -> destroyCard()
    }
  }
}
