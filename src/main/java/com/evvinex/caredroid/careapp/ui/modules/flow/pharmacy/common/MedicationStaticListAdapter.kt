/*
 * Adapter that shows medications as checkbox rows in a StaticListView and records their checked
 * state in a map keyed by uniqueId. Checkbox toggles, row clicks and the bulk select calls all go
 * through setSelected, and the bulk calls redraw only when some state actually changed. Replacing
 * data through setData first drops selections whose ids are absent from the new list, so
 * selectedMedications and isAllMedicationSelected only reflect current items.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import com.evvinex.caredroid.ktx.applyText

import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.MedicationList
import com.evvinex.caredroid.careapp.ui.view.StaticListView

import java.lang.ref.WeakReference

@Suppress("UNUSED")
open class MedicationStaticListAdapter @JvmOverloads constructor(context: Context, listener: MedicationSelectedListener? = null) : StaticListView.Adapter<Medication>() {

    interface MedicationSelectedListener {
        fun onMedicationSelectionChanged(selected: Boolean, medication: Medication)
    }

    /**
     * Maps uniqueId to checked state. Entries can be false, so the map size is not the selected
     * count.
     */
    val selectedMedicationCache: MutableMap<String, Boolean> = mutableMapOf()
    /**
     * Held weakly, so the adapter does not keep the listener alive, and callbacks silently stop
     * once it is collected.
     */
    private val listenerRef: WeakReference<MedicationSelectedListener> = WeakReference(listener)

    val layoutInflater: LayoutInflater = CareDroidTheme.from(context)

    override fun setData(data: MutableList<Medication>) {
        // Pruning compares against the incoming list, so an id present in both the old and new
        // data keeps its selection.
        removeObsoleteSelectedMedication(data)
        super.setData(data)
    }

    fun formatDisplayName(medication: Medication): String {
        // A null dosage leaves a trailing space that trim removes, e.g. name "Aspirin" with no
        // dosage gives "Aspirin".
        return "${medication.name} ${medication.dosage ?: ""}".trim()
    }

    fun unselectAllMedications() {
        setSelectedMedications(data, false)
    }

    fun selectAllMedications() {
        setSelectedMedications(data)
    }

    fun isAllMedicationSelected(): Boolean {
        // Compares the number of true entries with the data size. The isNotEmpty check makes empty
        // data report false even though 0 equals 0.
        return selectedMedicationCache.values.count { it } == data.size && selectedMedicationCache.isNotEmpty()
    }

    @JvmOverloads
    fun setSelectedMedications(medications: List<Medication>, selected: Boolean = true) {
        var changedItemCount = 0
        medications.forEach { if (setSelected(it, selected)) changedItemCount++ }
        // Skips the redraw when nothing flipped, e.g. when selecting an already fully selected
        // list.
        if (changedItemCount > 0) {
            notifyDataSetChanged()
        }
    }

    private fun removeObsoleteSelectedMedication(data: List<Medication>) {
        val allIds = data.map { uniqueId(it) }.toSet()
        val obsoleteIds = selectedMedicationCache.keys.filter { !allIds.contains(it) }
        obsoleteIds.forEach { selectedMedicationCache.remove(it) }
    }

    val selectedMedications: MedicationList get() {
        return MedicationList().apply {
            addAll(data.filter { isSelected(it) })
        }
    }

    fun isSelected(item: Medication): Boolean {
        return selectedMedicationCache[uniqueId(item)] ?: false
    }

    /**
     * Select or unselect a [Medication] and return true if the selected state has been modified (was different before applied).
     * If you want to update view after several calls to this method, here is an example:
     *
     *  ```
     * var selectionChanged = false
     * for (medication in medications) {
     *     selectionChanged = setSelected(medication, selected) || selectionChanged
     * }
     * if (selectionChanged) {
     *     notifyDataSetChanged()
     * }
     *  ```
     */
    private fun setSelected(item: Medication, selected: Boolean): Boolean {
        // Computed before the write, because isSelected reads the same map entry that the next
        // line overwrites.
        val stateChanged = isSelected(item) != selected
        selectedMedicationCache[uniqueId(item)] = selected
        return stateChanged
    }

    /**
     * Falls back to clientRefId when id is null.
     */
    fun uniqueId(medication: Medication) = medication.id ?: medication.clientRefId

    override fun getView(context: Context, view: View?, parent: ViewGroup?, item: Medication): View {
        val convertView = view ?: layoutInflater.inflate(R.layout.list_item_delivery_med_name, parent, false)

        val holder = if (convertView.tag != null) {
            convertView.getTag(R.id.list_item_holder) as ViewHolder
        } else {
            ViewHolder(convertView).also { convertView.setTag(R.id.list_item_holder, it) }
        }

        with(holder) {
            applyText(name, formatDisplayName(item))
            // Detaching the listener first stops the programmatic isChecked below from firing a
            // callback bound to a previous item.
            checkbox.setOnCheckedChangeListener(null)
            checkbox.isChecked = isSelected(item)
            checkbox.setOnCheckedChangeListener { _, checked ->
                setSelected(item, checked)
                listenerRef.get()?.onMedicationSelectionChanged(checked, item)
            }
            root.setOnClickListener {
                // Toggling the checkbox fires its change listener, so a row click updates
                // selection and notifies the listener exactly as a direct tap does.
                checkbox.isChecked = !checkbox.isChecked
            }
        }

        return convertView
    }

    class ViewHolder(@JvmField val root: View) {
        @JvmField val name = root.findViewById<TextView>(R.id.med_text)
        @JvmField val checkbox = root.findViewById<CheckBox>(R.id.med_checkbox)
    }

}
