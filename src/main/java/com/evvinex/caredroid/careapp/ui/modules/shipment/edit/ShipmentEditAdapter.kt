/*
 * Shows a shipment's medications as chips and, when canEditItems is true, lets the user mark each
 * one for a stop-fill. getView reuses or inflates a row, caches its ViewHolder as a view tag, then
 * styles the chip and sets its listeners. toggleChip copies the chip's checked state into the
 * medication's clientRequestedStopFill and restyles the chip. requestedChanges reads those flags
 * back from the data.
 */
package com.evvinex.caredroid.careapp.ui.modules.shipment.edit

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import com.evvinex.caredroid.ktx.createVectorTintedDrawable
import com.evvinex.caredroid.ktx.getCompatColor
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.shipment.ShipmentMedication
import com.evvinex.caredroid.careapp.ui.view.ChipExt
import com.evvinex.caredroid.careapp.ui.view.StaticListView

internal class ShipmentEditAdapter(context: Context, private var canEditItems: Boolean) : StaticListView.Adapter<ShipmentMedication>() {

    private val layoutInflater: LayoutInflater = CareDroidTheme.from(context)
    private val enabledTextColor = context.getCompatColor(R.color.pure_black)
    private val disabledTextColor = context.getCompatColor(R.color.grey_500)
    // Icons are created with the helper's default tint
    private val removeIcon: VectorDrawableCompat =
        context.createVectorTintedDrawable(R.drawable.icon_delete_input)
    private val undoIcon: VectorDrawableCompat =
        context.createVectorTintedDrawable(R.drawable.ic_undo_black_24dp)
    @ColorRes private val disabledColorResource = R.color.cz_chip_disabled
    @ColorRes private val enabledColorResource = R.color.cz_chip_selectable

    /**
     * Scans the current data on each read, so it reflects every toggle made since the last
     * updateShipment.
     */
    val requestedChanges: Boolean
        get() = data.any { it.clientRequestedStopFill }

    override fun getView(
        context: Context,
        convertView: View?,
        parent: ViewGroup?,
        medication: ShipmentMedication
    ): View {
        val view = convertView ?: layoutInflater.inflate(R.layout.list_item_edit_shipment_medications, parent, false)
        // The holder is stored under R.id.list_item_holder so a recycled convertView keeps its
        // looked-up chip.
        val holder = if (view.tag != null) {
            view.getTag(R.id.list_item_holder) as ViewHolder
        } else {
            ViewHolder(view).also { view.setTag(R.id.list_item_holder, it) }
        }
        applyChipStyle(holder.medicationChip, medication)
        // Listeners are reset on every bind so a recycled row acts on the medication it now shows,
        // not the one it held before.
        holder.medicationChip.setOnClickListener { toggleChip(holder.medicationChip, medication) }
        // Tapping the close icon acts like tapping the chip itself
        holder.medicationChip.setOnCloseIconClickListener { it.performClick() }
        return view
    }

    private fun applyChipStyle(chip: ChipExt, medication: ShipmentMedication) {
        chip.text = medication.displayName
        // Checkability, clickability and the close icon all follow canEditItems, so a read-only
        // list shows chips that cannot be toggled.
        chip.isCheckable = canEditItems
        chip.isChecked = medication.clientRequestedStopFill
        chip.isClickable = canEditItems
        chip.isCloseIconVisible = canEditItems

        if (canEditItems) {
            chip.setChipBackgroundColorResource(enabledColorResource)
            chip.setTextColor(enabledTextColor)
        } else if (!canEditItems) {
            chip.setChipBackgroundColorResource(disabledColorResource)
            chip.setTextColor(disabledTextColor)
        }

        // Only editable chips change decoration: a checked chip gets strikethrough and the undo
        // icon, while an unchecked one clears that bit and shows the remove icon.
        if (canEditItems) {
            if (medication.clientRequestedStopFill) {
                chip.paintFlags = chip.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                chip.closeIcon = undoIcon
            } else if (!medication.clientRequestedStopFill) {
                chip.paintFlags = chip.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                chip.closeIcon = removeIcon
            }
        }
    }

    fun toggleChip(chip: ChipExt, medication: ShipmentMedication) {
        // Reads the chip's checked state rather than negating the old flag, so the model matches
        // what the chip shows.
        medication.clientRequestedStopFill = chip.isChecked
        applyChipStyle(chip, medication)
    }

    fun updateShipment(medications: List<ShipmentMedication>) {
        data = medications
    }

    class ViewHolder(val root: View) {
        val medicationChip: ChipExt = root.findViewById<ChipExt>(R.id.list_item_shipment_edit_medication_chip)!!
    }
}
