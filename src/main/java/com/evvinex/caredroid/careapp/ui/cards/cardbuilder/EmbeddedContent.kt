/*
 * Wraps a single ViewState as embedded content.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import com.talmetec.amalia.core.ViewState

data class EmbeddedContent(
    val state: ViewState
)
