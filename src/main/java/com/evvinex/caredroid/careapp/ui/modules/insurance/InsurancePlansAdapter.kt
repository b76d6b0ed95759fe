/*
 * Binds insurance plans to list rows: each row shows the plan label, a provider name or
 * description, and a front-card thumbnail loaded through Picasso. Rows keep their child views in a
 * ViewHolder stored as a keyed view tag, and each bind resets the thumbnail's size, centering and
 * margins.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.evvinex.caredroid.CareDroidPicasso

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseArrayAdapter
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanCameraHost

class InsurancePlansAdapter(context: Context) : BaseArrayAdapter<InsurancePlan>(context) {

    /**
     * The thumbnail is a third of the card scan size in each dimension; for example, a
     * 900-pixel-wide card gives a preview width of 297 pixels.
     */
    val previewSizeWidth: Int = (CardScanCameraHost.getCardSizeWidth(context) * 0.33f).toInt()
    val previewSizeHeight: Int = (CardScanCameraHost.getCardSizeHeight(context) * 0.33f).toInt()

    /**
     * Converts 16 dp to pixels, so at density 2.0 the margin is 32.
     */
    val margin: Int = (16 * context.resources.displayMetrics.density).toInt()

    override fun getView(plan: InsurancePlan, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: inflate(R.layout.list_item_insurance_plan)
        val holder = if (view.tag != null) {
            view.getTag(R.id.list_item_holder) as ViewHolder
        } else {
            ViewHolder(view).apply { view.setTag(R.id.list_item_holder, this) }
        }
        // New layout params are built on every bind, so the thumbnail is vertically centered with
        // equal margins on all four sides.
        val layoutParams = RelativeLayout.LayoutParams(previewSizeWidth, previewSizeHeight).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
            setMargins(margin, margin, margin, margin)
        }
        // When the plan has no front image URI, no image load is started and the image is cleared.
        plan.getFrontImageUri(context)?.let {
            CareDroidPicasso.with(context).load(it).into(holder.mCardImage, null)
        } ?: holder.mCardImage.setImageDrawable(null)
        holder.mCardImage.layoutParams = layoutParams
        holder.mCardLabel.text = plan.label
        // The provider name takes precedence, and the description is shown only when the provider
        // name is null.
        holder.mDescription.text = plan.insuranceProviderName ?: plan.description

        return view;
    }

    //region Static
    class ViewHolder(view: View) {
        var mCardLabel: TextView = view.findViewById(R.id.list_item_insurance_plan_label)
        var mDescription: TextView = view.findViewById(R.id.list_item_insurance_plan_description)
        var mCardImage: ImageView = view.findViewById(R.id.list_item_insurance_plan_image)
    }
    //endregion

}
