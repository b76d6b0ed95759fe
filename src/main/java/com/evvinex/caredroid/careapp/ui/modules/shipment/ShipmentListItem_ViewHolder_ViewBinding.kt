/*
 * Connects a ShipmentListItem.ViewHolder to its layout: the constructor finds each required view
 * by id, casts it to the field's type and assigns it to the holder, and gives the show-all view a
 * debounced click listener that calls showAllClicked. unbind drops the holder reference and
 * removes that listener, and it may run only once; a second call throws IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.shipment

import android.view.View
import android.widget.Button
import android.widget.TextView

import butterknife.Unbinder
import butterknife.internal.DebouncingOnClickListener
import butterknife.internal.Utils

import com.evvinex.caredroid.careapp.R

class `ShipmentListItem$ViewHolder_ViewBinding`(target: ShipmentListItem.ViewHolder, view: View) : Unbinder {
  var target: ShipmentListItem.ViewHolder? = target

  /**
   * Kept only so unbind can remove the click listener set below.
   */
  private var view7f0a0a0f: View? = null

  init {
    target!!.headerTitle = Utils.findRequiredViewAsType(view, R.id.shipment_header_title, "field 'headerTitle'", TextView::class.java)
    target!!.medications = Utils.findRequiredViewAsType(view, R.id.shipment_medications, "field 'medications'", TextView::class.java)
    // Looked up untyped first because this one view both fills showAll and receives the click
    // listener.
    val showAllView = Utils.findRequiredView(view, R.id.shipment_medications_show_all, "field 'showAll' and method 'showAllClicked'")
    target!!.showAll = Utils.castView(showAllView, R.id.shipment_medications_show_all, "field 'showAll'", TextView::class.java)
    view7f0a0a0f = showAllView
    // DebouncingOnClickListener ignores repeat clicks that come in before it re-enables, so a
    // quick double tap calls showAllClicked once.
    showAllView.setOnClickListener(object : DebouncingOnClickListener() {
      override fun doClick(v: View) {
        target!!.showAllClicked()
      }
    })
    target!!.trackPackage = Utils.findRequiredViewAsType(view, R.id.shipment_track_package, "field 'trackPackage'", TextView::class.java)
    target!!.firstDose = Utils.findRequiredViewAsType(view, R.id.shipment_first_dose, "field 'firstDose'", TextView::class.java)
    target!!.shippingAddress = Utils.findRequiredViewAsType(view, R.id.shipment_address, "field 'shippingAddress'", TextView::class.java)
    target!!.headerBackground = Utils.findRequiredView(view, R.id.shipment_header_background, "field 'headerBackground'")
    target.editBtn = Utils.findRequiredViewAsType(view, R.id.shipment_edit_btn, "field 'editBtn'", Button::class.java)
  }

  override fun unbind() {
    // A null target means unbind has already run.
    val target = this.target ?: throw IllegalStateException("Bindings already cleared.")

    this.target = null

    // Detaching the listener stops clicks from reaching a holder that is no longer bound.
    view7f0a0a0f!!.setOnClickListener(null)
    view7f0a0a0f = null
  }
}
