/*
 * Lists medications as checkable rows, keeping each choice in the selection cache by unique id and
 * passing every change to a listener. The listener is held weakly, so the adapter never keeps it
 * alive, and requiresUpdate lets callers skip a refresh when the new list has the same ids.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.evvinex.caredroid.ktx.applyText
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Medication
import java.lang.ref.WeakReference

class PrescriptionInfoStaticListAdapter(
        context: Context,
        listener: MedicationSelectedListener
) : MedicationStaticListAdapter(context) {

    private val listenerRef: WeakReference<MedicationSelectedListener> = WeakReference(listener)

    /**
     * Compares by id sets: current [a, b] against new [b, a] gives false, against [a, c] gives
     * true, and any size difference gives true; current [a, b] against new [a, a] also gives
     * false, since both ids are found.
     */
    fun requiresUpdate(newMedication: List<Medication>): Boolean {
        return with(data) {
            if (size == newMedication.size) {
                val listKeys = map { uniqueId(it) }.toSet()
                newMedication.any { !listKeys.contains(uniqueId(it)) }
            } else true
        }
    }

    override fun getView(context: Context, convertView: View?, parent: ViewGroup?, medication: Medication): View {
        val view = convertView ?: layoutInflater.inflate(R.layout.list_item_order_prescription_info, parent, false)
        val holder = if (view.tag != null) {
            view.getTag(R.id.list_item_holder) as ViewHolder
        } else {
            ViewHolder(view).also { view.setTag(R.id.list_item_holder, it) }
        }

        with(holder) {
            // The old listener is removed first so setting the state of a reused row does not fire
            // the callback for the medication it showed before.
            checkbox.setOnCheckedChangeListener(null)
            checkbox.isChecked = isSelected(medication)
            checkbox.setOnCheckedChangeListener { _, isChecked ->
                selectedMedicationCache[uniqueId(medication)] = isChecked
                // Once the listener has been collected only the cache is updated.
                listenerRef.get()?.onMedicationSelectionChanged(isChecked, medication)
            }
            // Tapping anywhere on the row flips the checkbox, which then runs the listener above.
            root.setOnClickListener { checkbox.isChecked = checkbox.isChecked.not() }

            applyText(checkbox, formatDisplayName(medication))
        }

        return view
    }

    private class ViewHolder(val root: View) {
        val checkbox: CheckBox = root.findViewById(R.id.list_item_order_prescription_info_checkbox)
        val doctorInfo: TextView = root.findViewById(R.id.list_item_order_prescription_info_doctor_info)
        val pharmacyInfo: TextView = root.findViewById(R.id.list_item_order_prescription_info_pharmacy_info)
    }

    interface MedicationSelectedListener {
        fun onMedicationSelectionChanged(isChecked: Boolean, item: Medication)
    }
}
