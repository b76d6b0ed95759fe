/*
 * Connects a RecyclerViewDelegate to the module callback and edit-module interactions. Each holder
 * interaction is intercepted so that a BaseCardViewItemEvent gets the delegate's moduleData
 * attached to it. View states go first to the recycler delegate. A SimpleModuleViewState is then
 * also passed to the edit-module rendering.
 */
package com.evvinex.caredroid.careapp.amalia.ui.recyclerview

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.AmaliaModuleCallbackImpl
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleCallback
import com.evvinex.caredroid.careapp.amalia.viewstate.SimpleModuleViewState
import com.evvinex.caredroid.careapp.ui.modules.common.EditModuleInteractions
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.recyclerview.RecyclerViewDelegate
import com.talmetec.amalia.ui.recyclerview.RecyclerViewHolderInteractionEvent
import com.talmetec.amalia.ui.recyclerview.SpaceItemOffsetDecoration

/**
 * By default this uses a LinearLayoutManager and a space decoration built from a spacing of 16.
 * All AmaliaModuleCallback members are delegated to the given implementation, which is a new
 * AmaliaModuleCallbackImpl unless one is passed in.
 */
open class BaseRecyclerViewDelegate( lifecycleOwner: LifecycleOwner,
                                rootView: View,
                                id: Int = R.id.amalia_recycled_list,
                                layoutManager: RecyclerView.LayoutManager? = LinearLayoutManager(rootView.context),
                                spacing: Int = 16,
                                dividerDecoration: RecyclerView.ItemDecoration =
                                    SpaceItemOffsetDecoration(rootView.context, spacing),
                                amaliaModuleCallbackImpl: AmaliaModuleCallback = AmaliaModuleCallbackImpl(),
                                preloadItems: Boolean = false,
                                hasFixedSize: Boolean = false) : RecyclerViewDelegate(lifecycleOwner, rootView, id,
    layoutManager, spacing, dividerDecoration, hasFixedSize = hasFixedSize, preloadItems = preloadItems), EditModuleInteractions, AmaliaModuleCallback by amaliaModuleCallbackImpl {
    /**
     * Only card events are changed here; other events pass through untouched. Without this step,
     * reading moduleData on a card event throws, because the field is lateinit.
     */
    override fun onInterceptEventChain(event: RecyclerViewHolderInteractionEvent) {
        val viewEvent = event.originalEvent
        if (viewEvent is BaseCardViewItemEvent) {
            viewEvent.moduleData = moduleData
        }
    }

    /**
     * The SimpleModuleViewState overload uses only the EditModuleInteractions rendering and skips
     * the recycler delegate.
     */
    override fun renderViewState(state: SimpleModuleViewState) = super<EditModuleInteractions>.renderViewState(state)

    /**
     * The general overload always renders through the recycler delegate first. A
     * SimpleModuleViewState then also goes through EditModuleInteractions, while any other state
     * gets only the first step.
     */
    override fun renderViewState(state: ViewState) {
        super<RecyclerViewDelegate>.renderViewState(state)
        if (state is SimpleModuleViewState) {
            super<EditModuleInteractions>.renderViewState(state)
        }
    }

}
