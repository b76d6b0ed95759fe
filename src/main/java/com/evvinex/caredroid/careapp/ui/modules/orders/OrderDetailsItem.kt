/*
 * Renders one Order as a FastAdapter list row. The item holds the order and reports a shared type
 * id and the layout. Its ViewHolder looks up the row's text views once and fills them in bindView.
 * Medications are joined into one multi-line string, with a fixed text when the list has no items.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Order
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseFastAdapterViewHolder
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.evvinex.caredroid.careapp.utils.ListProcessor
import com.mikepenz.fastadapter.items.AbstractItem
import org.joda.time.DateTime

class OrderDetailsItem(val order: Order) : AbstractItem<OrderDetailsItem, OrderDetailsItem.ViewHolder>() {

    override fun getType(): Int {
        return TYPE_ID
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    override fun getLayoutRes(): Int {
        return R.layout.list_item_order
    }

    class ViewHolder(view: View) : BaseFastAdapterViewHolder<OrderDetailsItem>(view) {

        /**
         * The !! makes the holder fail at construction if the layout lacks this id; the last two
         * lookups are kept nullable instead.
         */
        val completeTxt: TextView = view.findViewById<TextView>(R.id.list_item_order_complete_txt)!!
        val name: TextView = view.findViewById<TextView>(R.id.list_item_order_person_name)!!
        val offerName: TextView = view.findViewById<TextView>(R.id.list_item_order_offer_name)!!
        val orderId: TextView = view.findViewById<TextView>(R.id.list_item_order_id)!!
        val orderDate: TextView = view.findViewById<TextView>(R.id.list_item_order_date)!!
        val medicationList: TextView? = view.findViewById(R.id.list_item_order_medications)
        val status: TextView? = view.findViewById(R.id.list_item_order_status_txt)

        override fun bindView(item: OrderDetailsItem, payloads: List<Any>) {
            val order = item.order

            completeTxt.text = if (order.mComplete) "Complete" else "Not complete"
            medicationList!!.text = formatOrderMedications(order)
            name.text = "${order.mFirstName} ${order.mLastName}"
            orderId.text = order.id
            // mUpdatedAt is parsed as a Joda date-time string, which throws on text it cannot
            // parse, and is then formatted for display.
            orderDate.text = DateUtils.formatFullDateWithTime(DateTime.parse(order.mUpdatedAt))
            offerName.text = order.offerName
            status!!.text = order.mOrderState
        }

        private fun formatOrderMedications(order: Order): String {
            val sb = StringBuilder()
            if (ListProcessor.hasItems(order.mMedicationList)) {
                for (medication in order.mMedicationList) {
                    sb.append(medication.name)
                    // A null or empty dosage adds nothing, so no stray space follows the name.
                    if (!TextUtils.isEmpty(medication.dosage)) {
                        sb.append(" ").append(medication.dosage)
                    }
                    sb.append("\n")
                }

                // Drops the newline the loop appended after the last medication, e.g. Aspirin with
                // dosage 100mg and Ibuprofen with no dosage give "Aspirin 100mg\nIbuprofen".
                sb.setLength(sb.length - 1)
                return sb.toString()
            } else {
                return "Medication list empty"
            }
        }
    }

    companion object {
        /**
         * Created once in the companion, so every item of this class reports the same view type.
         */
        val TYPE_ID = Authorities.createItemId()
    }
}
