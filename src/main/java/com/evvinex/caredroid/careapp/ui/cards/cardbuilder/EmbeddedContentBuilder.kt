/*
 * Holds a ViewState set through setState, and build wraps it; build throws if state was never set.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import com.talmetec.amalia.core.ViewState

class EmbeddedContentBuilder {

    lateinit var state: ViewState

    @JvmName("state") fun setState(v: ViewState) { state = v }

    fun build() = EmbeddedContent(
        state = state
    )
}
