/*
 * Builds the Conditions card's editable list, where each condition is a row with an autocomplete
 * field and a remove button, placed in a container above an add button. Rendered state maps
 * condition ids to text, and rows are made only for ids not already shown. Typing pushes a
 * ConditionChanged event and removing pushes RemoveCondition, both keyed by the row id, so the
 * state owner learns of edits through events while this delegate owns the views. Each row's views
 * carry their ConditionView as a tag, so shared listeners can find their row. Text watchers are
 * removed when a row is removed and when the view detaches.
 */
package com.evvinex.caredroid.careapp.ui.cards.conditions

import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.utils.activity
import com.evvinex.caredroid.ktx.inflate
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BoldArrayAdapter
import com.evvinex.caredroid.careapp.ui.view.PillButton
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.evvinex.caredroid.ktx.ViewTextWatcher
import com.talmetec.amalia.core.ViewState
import java.util.UUID

class ConditionsCardCustomViewDelegate(lifecycleOwner: LifecycleOwner,
                                       view: View) : BaseCaredroidViewDelegate(lifecycleOwner, view),
        View.OnFocusChangeListener,
        TextView.OnEditorActionListener {

    /**
     * Rows in display order, kept in step with the container's children by the add and remove
     * methods.
     */
    private val conditionViews = ArrayList<ConditionView>()
    private val container: LinearLayout
    private var autoCompleteAdapter: BoldArrayAdapter<String>
    private val ctaAddConditionView: PillButton

    init {
        view.context.inflate(R.layout.card_conditions_custom_content, view as ViewGroup, true)

        container = findViewById(R.id.card_conditions_custom_content_container)
        // One adapter is shared by all rows and filled from the conditions string array resource.
        autoCompleteAdapter = BoldArrayAdapter(context, android.R.layout.simple_list_item_1,
                context.resources.getStringArray(R.array.conditions_list))
        ctaAddConditionView = findViewById(R.id.card_conditions_custom_content_cta_add_condition)
        // No id is passed here, so the blank-row check applies and the new row gets a random id.
        ctaAddConditionView.setOnClickListener { addConditionView() }
    }

    /*
     * Add customized edit fields for the Conditions card
     */
    private fun addConditionView(conditionId: String? = null, conditionText: String = "") {
        // A new row is added from the button only when no existing row has empty text, so at most
        // one blank row is added by the user at a time; rows coming from state are always added.
        if (conditionId != null || !conditionsOneIsEmpty()) {
            val itemView = newConditionView(conditionId, conditionText)
            conditionViews.add(itemView)
            container.addView(itemView.rootView)
        }
    }

    /**
     * Refresh the card custom views
     */
    private fun conditionsChanged(conditions: Map<String, String>) {
        // Only ids missing from the rows are added, and existing rows keep their text; rows whose
        // ids are gone from the map are not removed here. For example, rows {a} with state {a, b}
        // adds only b.
        conditions.keys.filterNot { isConditionViewExists(it) }.forEach {
            addConditionView(it, conditions.getValue(it))
        }
    }

    /**
     * With no rows this is false, so the first click always adds a row.
     */
    private fun conditionsOneIsEmpty(): Boolean {
        return conditionViews.any { it.editView.text.isNullOrEmpty() }
    }

    /**
     * The cast relies on the tag set by setConditionViewAsTag; a view without that tag would fail
     * here.
     */
    private fun getConditionViewFromTag(view: View): ConditionView = view.getTag(R.id.list_item_value) as ConditionView

    private fun isConditionViewExists(conditionID: String) = conditionViews.any { it.id == conditionID }

    private fun newConditionView(conditionId: String?, conditionText: String = ""): ConditionView {
        // A null id means a user-added row, which gets a random UUID so its events have a unique
        // key.
        val itemView = ConditionView(conditionId ?: UUID.randomUUID().toString())
        itemView.rootView = CareDroidTheme.from(context).inflate(R.layout.card_conditions_item, null) as LinearLayout
        setConditionViewAsTag(itemView.rootView, itemView)
        itemView.editView = itemView.rootView.findViewById(R.id.card_conditions_item_edit)
        setConditionViewAsTag(itemView.editView, itemView)
        // The text is set before the watcher is attached, so filling a row from state pushes no
        // ConditionChanged event.
        itemView.editView.setText(conditionText)
        itemView.editView.setAdapter(autoCompleteAdapter)
        itemView.editView.onFocusChangeListener = this
        itemView.editView.setOnEditorActionListener(this)
        // The row is looked up through the edit view's tag so the event carries that row's id.
        itemView.watcher = ViewTextWatcher(itemView.editView, { view: EditText, text: Editable ->
            pushEvent(ConditionsCardViewEvent.ConditionChanged(getConditionViewFromTag(view).id, text.toString()))
        })
        itemView.editView.addTextChangedListener(itemView.watcher)
        itemView.removeView = itemView.rootView.findViewById(R.id.card_conditions_item_remove_bton)
        setConditionViewAsTag(itemView.removeView, itemView)
        itemView.removeView.setOnClickListener {
            removeConditionView(itemView)
        }
        return itemView
    }

    private fun removeConditionView(itemView: ConditionView) {
        // The watcher is removed first so the removed row pushes no further change events.
        itemView.editView.removeTextChangedListener(itemView.watcher)
        conditionViews.remove(itemView)
        container.removeView(itemView.rootView)
        pushEvent(ConditionsCardViewEvent.RemoveCondition(itemView.id))
    }

    private fun setConditionViewAsTag(view: View, itemView: ConditionView) = view.setTag(R.id.list_item_value, itemView)

    /*
     * TextView.OnEditorActionListener
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Go or Done on the keyboard acts like the add button, so it adds a row only when no row
        // is empty.
        return if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
            ctaAddConditionView.performClick()
            true
        } else {
            false
        }
    }

    /*
     * View.OnFocusChangeListener
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // The keyboard is not shown by this call; the window pans while a field has focus and
        // resizes otherwise.
        rootView.activity().window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        or if (hasFocus) WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN else WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
    }

    override fun onViewDetached() {
        super.onViewDetached()

        // Watchers are dropped so no events follow detach, but the rows stay in the list.
        conditionViews.forEach {
            it.editView.removeTextChangedListener(it.watcher)
        }
        // Close keyboard if needed
        ViewUtils.closeKeyboardWithDelay(rootView.activity(), 300)
    }

    /**
     * Any other state type is ignored.
     */
    override fun renderViewState(state: ViewState) {
        when (state) {
            is ConditionsCardViewState.ConditionsState -> conditionsChanged(state.conditions)
        }
    }

    /**
     * Holds one row's views; the lateinit fields are all set in newConditionView before the row is
     * used.
     */
    class ConditionView(val id: String) {

        lateinit var rootView: LinearLayout
        lateinit var editView: AutoCompleteTextView
        lateinit var removeView: AppCompatImageButton
        lateinit var watcher: ViewTextWatcher

    }

}
