/*
 * Shows one medical procedure as a recycler row and turns taps on that row into view events. The
 * item holds the procedure and hands it to the base class as its diff item. Each bind passes the
 * procedure to the ViewHolder, which stores it and fills the text views. Tapping the row, or the
 * popup's edit entry, pushes ProcedureClicked. The popup's delete entry pushes
 * ProcedureDeleteClicked. Both events carry the last bound procedure.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures.list

import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import com.evvinex.caredroid.ktx.applyText
import com.evvinex.caredroid.ktx.getCompatColor
import com.evvinex.caredroid.ktx.showPopupMenu
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.talmetec.amalia.ui.recyclerview.adapter.BaseRecyclerItem
import com.talmetec.amalia.ui.recyclerview.adapter.BaseRecyclerViewHolder
import com.talmetec.amalia.ui.recyclerview.diff.ChangePayload
import com.talmetec.amalia.ui.recyclerview.diff.DiffItem

/**
 * The procedure itself is the diff item, so the base class compares rows through it with whatever
 * comparison it applies.
 */
class MedicalProcedureViewItem(val medicalProcedure: MedicalProcedure) :
    BaseRecyclerItem<MedicalProcedureViewItem.ViewHolder>(
        diffItem = medicalProcedure
    ) {

    override val layoutRes = R.layout.list_item_medical_procedure

    override fun createViewHolder(itemView: View): BaseRecyclerViewHolder {
        return ViewHolder(itemView)
    }

    override fun bind(viewHolder: ViewHolder, payloads: MutableList<ChangePayload<DiffItem>>) {
        // Payloads are ignored, so every bind, full or partial, rewrites all fields from the held
        // procedure.
        viewHolder.bind(medicalProcedure)
    }

    class ViewHolder(view: View) : BaseRecyclerViewHolder(view) {

        private val name = itemView.findViewById<TextView>(R.id.list_item_medical_procedure_name)
        private val date = itemView.findViewById<TextView>(R.id.list_item_medical_procedure_date)
        private val facility =
            itemView.findViewById<TextView>(R.id.list_item_medical_procedure_facility)
        private val practitioner =
            itemView.findViewById<TextView>(R.id.list_item_medical_procedure_practitioner)
        private val notes = itemView.findViewById<TextView>(R.id.list_item_medical_procedure_notes)

        private val optionsBtn =
            itemView.findViewById<ImageButton>(R.id.list_item_medical_procedure_options_btn)

        // Colors the title of the popup menu's delete entry red.
        private val menuItemBuilder: (Menu) -> Unit = { menu: Menu ->
            menu.findItem(R.id.popup_menu_list_editor_delete).run {
                // Captures the delete entry's current title so the span covers exactly its
                // characters, from 0 to title.length; the spanned copy then replaces that title in
                // also.
                val title = title
                SpannableString(title).apply {
                    setSpan(
                        ForegroundColorSpan(
                            view.context.getCompatColor(R.color.cz_red_500)
                        ),
                        0,
                        title.length,
                        0
                    )
                }
            }.also {
                menu.findItem(R.id.popup_menu_list_editor_delete).title = it
            }
        }

        /**
         * The listeners are set once per holder and read procedure only when tapped, so they act
         * on whatever was bound last; bind must have run before any tap, since procedure is
         * lateinit.
         */
        init {
            optionsBtn.setOnClickListener {
                showPopupMenu()
            }
            view.setOnClickListener {
                onEditClicked()
            }
        }

        private fun showPopupMenu() {
            // Every menu click returns true and is treated as handled, including any id other than
            // delete and edit, which then does nothing.
            showPopupMenu(optionsBtn, R.menu.popup_menu_list_editor, menuItemBuilder, PopupMenu.OnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.popup_menu_list_editor_delete -> pushEvent(MedicalProceduresViewEvent.ProcedureDeleteClicked(procedure))
                    // Edit reuses the row-click path, so both push the same ProcedureClicked
                    // event.
                    R.id.popup_menu_list_editor_edit -> onEditClicked()
                }
                true
            })
        }

        /**
         * Assigned only in bind and read by the click handlers.
         */
        private lateinit var procedure: MedicalProcedure

        /**
         * Empty optional fields are hidden, so a row shows only what the procedure records.
         */
        fun bind(procedure: MedicalProcedure) {
            this.procedure = procedure
            applyText(name, procedure.name)
            applyText(date, procedure.getFormattedDateStrOrNull())
            applyText(facility, procedure.location)
            applyText(practitioner, procedure.practitioner)
            applyText(notes, procedure.notes)
        }

        private fun onEditClicked() {
            pushEvent(MedicalProceduresViewEvent.ProcedureClicked(procedure))
        }
    }
}
