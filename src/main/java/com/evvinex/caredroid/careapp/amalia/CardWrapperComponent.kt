/*
 * Pairs a CardsWrapper with the component name given for it.
 */
package com.evvinex.caredroid.careapp.amalia

import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper

class CardWrapperComponent(val wrapper: CardsWrapper, val componentName: String)
