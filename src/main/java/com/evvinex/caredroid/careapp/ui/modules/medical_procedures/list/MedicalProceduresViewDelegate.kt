/*
 * Drives the medical procedures list screen: it turns user input into view events and turns
 * incoming view states into UI. renderViewState picks a render method by the state's type. The
 * vaccine and surgery renderers stop the refresh spinner, switch between the list and the empty
 * state, set the toolbar title and pass wrapped items to an inner recycler delegate. Item clicks
 * come back through that inner delegate and go out as MedicalProceduresViewEvent. The add button
 * and pull-to-refresh push their own events.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.lifecycle.LifecycleOwner

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.BaseRecyclerViewDelegate
import com.evvinex.caredroid.careapp.amalia.viewevent.SimpleModuleViewEvent
import com.evvinex.caredroid.careapp.amalia.viewstate.SimpleModuleViewState
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt
import com.getbase.floatingactionbutton.AddFloatingActionButton
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.recyclerview.RecyclerViewHolderInteractionEvent
import com.talmetec.amalia.ui.recyclerview.RecyclerViewState
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.longToast

class MedicalProceduresViewDelegate(lifecycleOwner: LifecycleOwner, view: View) : BaseCaredroidViewDelegate(lifecycleOwner, view), MedicalProceduresRendering
{
    override var swipeRefreshLayout: SwipeRefreshLayoutExt? = findViewById(R.id.module_medical_procedure_swipe_refresh)

    val appToolbar: AppToolbar = findViewById(R.id.module_medical_procedures_toolbar)

    private val emptyState: View = findViewById(R.id.module_medical_procedures_empty_state)

    private val recyclerView: View = findViewById(R.id.module_medical_procedures_list)

    private val addBtn: AddFloatingActionButton = findViewById(R.id.module_medical_procedures_add_btn)

    private val emptyStateTitle: TextView = findViewById(R.id.medical_procedures_empty_body)

    private val emptyStateImg: ImageView = findViewById(R.id.medical_procedures_empty_image)

    /** Support getting the specific module type linked to this viewDelegate.
     * When kinds are unknwon, it throws @NullPointerException */
    val kind: String
        get() = ModuleUri.getParameter(uri, "type")!!


    // Kotlin runs property initializers in declaration order, so recyclerView must stay declared
    // above this property; otherwise the inner delegate would get an uninitialized view.
    private val recyclerViewDelegate: BaseRecyclerViewDelegate = object : BaseRecyclerViewDelegate(lifecycleOwner, recyclerView, R.id.module_medical_procedures_list, null, 4)
    {
        override fun onInterceptEventChain(event: RecyclerViewHolderInteractionEvent)
        {
            super.onInterceptEventChain(event)
            // Item interactions are unwrapped and sent out through the outer delegate. If an
            // item's original event is not a MedicalProceduresViewEvent, this cast throws
            // ClassCastException.
            this@MedicalProceduresViewDelegate.pushEvent(event.originalEvent as MedicalProceduresViewEvent)
        }
    }

    init
    {
        addBtn.setOnClickListener { pushEvent(MedicalProceduresViewEvent.AddProcedureClicked) }

        // Both the list and the empty-state view are registered because renderEmptyStateIfNeeded
        // shows only one of them at a time, and refresh should work from either.
        swipeRefreshLayout?.setSwipeableChildren(recyclerView, emptyState)
        swipeRefreshLayout?.setOnRefreshListener { pushEvent(SimpleModuleViewEvent.RefreshRequest) }
    }

    // The drawable parameter shadows the emptyState field, so the field is reached through
    // this.emptyState.
    override fun renderEmptyStateIfNeeded(isEmpty: Boolean, @DrawableRes emptyState: Int)
    {
        recyclerView.applyVisibility(!isEmpty)
        this.emptyState.applyVisibility(isEmpty)

        // The title is always the generic medical procedures text, whatever the screen's kind or
        // the toolbar title.
        emptyStateTitle.text = getString(R.string.module_medical_procedures_empty_state)

        emptyStateImg.applyVisibility(isEmpty) { emptyStateImg.setImageResource(emptyState)}
    }

    override fun renderVaccines(state: MedicalProceduresViewState.VaccinesLoaded)
    {
        // Clears the spinner that RefreshStarted turned on, including when the refreshed list is
        // empty.
        swipeRefreshLayout?.isRefreshing = false
        // For example, zero vaccines hides the list and shows the empty view with the state's
        // drawable.
        renderEmptyStateIfNeeded(state.vaccines.isEmpty(), state.backgroundResource)

        appToolbar.titleText = getString(R.string.module_vaccines_title)

        val vaccines = state.vaccines.map { vaccine -> MedicalProcedureViewItem(vaccine)}
        // ListLoaded hands the whole mapped list to the recycler delegate in one call.
        recyclerViewDelegate.renderViewState(RecyclerViewState.ListLoaded(vaccines))
    }

    override fun renderSurgeries(state: MedicalProceduresViewState.SurgeriesLoaded)
    {
        swipeRefreshLayout?.isRefreshing = false
        renderEmptyStateIfNeeded(state.surgeries.isEmpty(), state.backgroundResource)

        appToolbar.titleText = getString(R.string.module_surgeries_title)

        val surgeries = state.surgeries.map { surgery -> MedicalProcedureViewItem(surgery)}
        recyclerViewDelegate.renderViewState(RecyclerViewState.ListLoaded(surgeries))
    }

    override fun renderUnsupportedMedicalProcedure(state: MedicalProceduresViewState.UnsupportedMedicalProcedure)
    {
        context.longToast(state.errorString)

        // The screen closes itself by navigating to a cancelled close action built from its own
        // uri, right after the error toast.
        navigateTo(ModuleUri.performActionEditCloseCancelled().forPerson(uri).on(uri).build())

    }

    override fun renderViewState(viewState: ViewState)
    {
        // The base class handles the state first. Any state not matched below, such as
        // MedicalProceduresLoaded, gets no handling here.
        super.renderViewState(viewState)

        when(viewState)
        {
            is SimpleModuleViewState.RefreshStarted         -> swipeRefreshLayout?.isRefreshing = true
            is MedicalProceduresViewState.VaccinesLoaded    -> renderVaccines(viewState)
            is MedicalProceduresViewState.SurgeriesLoaded   -> renderSurgeries(viewState)
            is MedicalProceduresViewState.UnsupportedMedicalProcedure  -> renderUnsupportedMedicalProcedure(viewState)
        }
    }
}
