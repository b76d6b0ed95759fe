/*
 * This single shared EmbeddedContent holds an anonymous ViewState that adds nothing to the
 * interface.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import com.talmetec.amalia.core.ViewState

val EmptyEmbeddedContent = EmbeddedContent(object : ViewState {})
