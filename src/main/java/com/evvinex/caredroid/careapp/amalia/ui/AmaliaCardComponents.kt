package com.evvinex.caredroid.careapp.amalia.ui

import com.evvinex.caredroid.careapp.amalia.CardWrapperComponent

/**
 * Class that marks view with wrapper components, so wrapper card components
 * can be relayed to it.
 */
interface AmaliaCardComponents {
  /**
   * The wrapper component is relayed after construction, so implementers must tolerate calls made
   * before it is set.
   */
  fun setCardWrapperComponent(wrapperComponent: CardWrapperComponent)
}
