/*
 * Drives the onboarding page where the user lists medications, each row a SimpleAddMedViewItem
 * inside a scrolling list. User actions (the add button, row deletes, dialog buttons, Next) become
 * SimpleAddMedViewEvent pushes. Incoming ViewState objects are rendered back as row refreshes,
 * additions, removals, a confirmation dialog or a network snackbar. Row models are synced from
 * their views only on demand, so handleNextPageRequest and onSaveInstanceState call
 * updateDataFromView before reading them. Keyboard and focus are handled by hand after adds,
 * removals and autocomplete picks.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.simpleaddmeds

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.ktx.snackbar
import com.evvinex.caredroid.ktx.inflate
import com.evvinex.caredroid.ktx.px
import com.evvinex.caredroid.ktx.scrollTo
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.SimpleAddMed
import com.evvinex.caredroid.careapp.ui.view.CardViewExt
import com.evvinex.caredroid.careapp.ui.view.TextInputAutocompleteEditText
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.talmetec.amalia.core.ListViewState
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.ListViewDelegate
import com.talmetec.amalia.ui.ViewItem

class SimpleAddMedViewDelegate(lifecycleOwner: LifecycleOwner, rootView: View, listViewId: Int)
    : ListViewDelegate(lifecycleOwner, rootView, listViewId) {

    val scrollView: ScrollView = findViewById(R.id.module_onboarding_flow_simple_add_meds_scrollview)
    val addBtn: Button = findViewById(R.id.module_onboarding_flow_simple_add_meds_btn)

    init {
        addBtn.setOnClickListener { onAddMedicationClicked() }
    }

    /**
     * Shows the optional message first (0 means none). It then either scrolls the row's name field
     * into view with a 64 offset or asks the list child at position for focus. Position has to be
     * a valid row index in both modes.
     */
    private fun focusOnItem(position: Int = -1, scrollToItem: Boolean = false, messageRes: Int = 0) {
        if (messageRes != 0) {
            toast(messageRes)
        }
        if(scrollToItem) {
            scrollView.scrollTo(medViewItem[position].medicationName, (64).px)
        } else {
            listView.getChildAt(position).requestFocus()
        }
    }

    /**
     * Typed view of viewItems; the cast holds because createViewItem builds only
     * SimpleAddMedViewItem rows.
     */
    private val medViewItem: List<SimpleAddMedViewItem>
        get() = viewItems as List<SimpleAddMedViewItem>

    private fun onAddMedicationClicked() {
        // This is false when there are no rows, so an empty list goes straight to adding a row.
        val areLastItemNameBlank = medViewItem.lastOrNull()?.medicationName?.text?.isBlank() ?: false
        if (areLastItemNameBlank) {
            // A blank last row is not followed by another empty row; the user is sent back to it
            // with a message instead.
            focusOnItem(viewItems.size - 1, false, R.string.module_onboarding_flow_simple_add_meds_no_name)
        } else {
            pushEvent(SimpleAddMedViewEvent.AddMedication)
        }
        // Both branches end on the last row's name field. Only after an add is that field focused
        // with the keyboard shown, and in either case it is scrolled into view.
        val medicationName: TextInputAutocompleteEditText = medViewItem.last().medicationName
        if (!areLastItemNameBlank) {
            medicationName.requestFocus()
            ViewUtils.changeKeyboardVisibilityFromWindow(context, medicationName, true)
        }
        scrollView.scrollTo(medicationName, (64).px)
    }

    /** Called when the user dismisses the dialog and chose to add medications. */
    internal fun onDialogAddMedsClicked() {
        // With no rows this acts like the add button; otherwise it focuses the first existing row
        // instead of adding another.
        if (viewItems.isEmpty()) {
            onAddMedicationClicked()
        } else {
            focusOnItem(0)
        }
    }

    private fun showNoMedsAddedDialog() {
        // The dialog cannot be cancelled, so the user has to pick a button. DialogButtonListener
        // maps index 0 to adding meds and index 1 to Skip.
        AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle(R.string.module_onboarding_flow_simple_add_meds_dialog_title)
            .setMessage(R.string.module_onboarding_flow_simple_add_meds_dialog_message)
            .setPositiveButton(R.string.module_onboarding_flow_simple_add_meds_dialog_add_meds_btn,
                DialogButtonListener(0, this))
            .setNegativeButton(R.string.module_onboarding_flow_simple_add_meds_dialog_skip_btn,
                DialogButtonListener(1, this))
            .show()
    }

    /**
     * Requests the next page.
     * It forces every view item to update its data model from the view first, in case some
     * modifications haven't been collected from the view
     */
    fun handleNextPageRequest() {
        viewItems.forEach { it.updateDataFromView() }
        pushEvent(SimpleAddMedViewEvent.NextPage)
    }

    override fun onAutocompleteAction(item: ViewItem) {
        // Once a suggestion is picked, the keyboard is hidden for that row's name field.
        ViewUtils.changeKeyboardVisibilityFromWindow(
            context, (item as SimpleAddMedViewItem).medicationName, false)
    }

    /**
     * Hides the keyboard and takes focus off the field.
     */
    override fun onNextViewFocus(view: TextView) {
        ViewUtils.changeKeyboardVisibilityFromWindow(view.context, view, false)
        view.clearFocus()
    }

    /**
     * Saves the current medications into the bundle
     * Insures data is updated from view before reading the model data
     */
    fun onSaveInstanceState(bundle: Bundle) {
        // Each row is synced first, then its model is stored in row order under this key. With no
        // rows an empty array is stored.
        medViewItem
            .map {
                it.updateDataFromView()
                return@map it.medication
            }
            .toTypedArray()
            .also { bundle.putParcelableArray("simple_add_meds_bundle", it) }
    }

    override fun onViewItemRemoved(item: ViewItem, removedItemPos: Int) {
        if (viewItems.isEmpty()) {
            // With no row left to focus, only the keyboard is hidden.
            ViewUtils.changeKeyboardVisibilityFromWindow(context, rootView, false)
        } else {
            // Trying to focus on the item that just been "recycled"
            val nextFocusItemPos = Math.min(removedItemPos,  viewItems.size - 1)
            // Focus goes to the row now at the removed position, or to the new last row if the
            // last one was removed. For example, removing position 2 of 3 leaves 2 rows, and
            // min(2, 1) = 1.
            focusOnItem(nextFocusItemPos)
        }
    }

    override fun renderViewState(state: ViewState) {
        // ConfirmationRequired opens the no-medications dialog. The other states update rows
        // through the base class helpers.
        when(state) {
            is ListViewState.DataLoaded -> refreshViewItems(state.data)
            is ListViewState.ItemAdded -> addViewItem(state.data as SimpleAddMed)
            is ListViewState.ItemRemoved -> removeViewItem(state.viewItem)
            is ListViewState.ConfirmationRequired -> showNoMedsAddedDialog()
            is ListViewState.NetworkRequired -> rootView.snackbar(
                null, R.string.error_check_internet, -1)
        }
    }

    override fun createViewItem(item: Any): SimpleAddMedViewItem {
        // Each row gets a freshly inflated card bound to its model. The item has to be a
        // SimpleAddMed, or the cast below fails.
        val itemView = context.inflate(
            R.layout.item_simple_add_med) as CardViewExt
        return SimpleAddMedViewItem(this, itemView, item as SimpleAddMed)
    }
}
