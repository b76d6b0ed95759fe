/*
 * Binds OnboardingPreferenceItem values into rows of a StaticListView. getView inflates or reuses
 * a row and caches its child views in a ViewHolder stored under a keyed tag. It then fills the
 * title, optional description and main image, and rebuilds the sub-image strip. When
 * alignTextWhenSubImage is set, setData records the largest sub-image count, and getView pads
 * shorter rows with Space views so text starts at the same offset in every row. Clicks reach the
 * listener through a weak reference, so the adapter itself does not keep the listener alive.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import com.evvinex.caredroid.ktx.dp2Px

import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.view.StaticListView

import java.lang.ref.WeakReference

import kotlin.math.max

class OnboardingPreferenceListAdapter @JvmOverloads constructor(
        context: Context,
        listener: OnboardingPreferenceClickListener,
        val alignTextWhenSubImage: Boolean = false)
    : StaticListView.Adapter<OnboardingPreferenceItem>() {

    val layoutInflater: LayoutInflater = CareDroidTheme.from(context)
    val listenerRef = WeakReference(listener)
    val marginStart16 = context.dp2Px(16)
    /**
     * Stays zero unless setData ran with alignTextWhenSubImage true, and it only grows, since
     * setData takes the max with its current value.
     */
    var maxSubImageItemCount = 0

    override fun getView(context: Context,
                         convertView: View?,
                         parent: ViewGroup?,
                         data: OnboardingPreferenceItem): View {
        val view = convertView
                ?: layoutInflater.inflate(R.layout.list_item_onboarding_preference, parent, false)
        val holder: ViewHolder

        if (view.tag != null) {
            holder = view.getTag(R.id.list_item_holder) as ViewHolder
        } else {
            holder = ViewHolder(view)
            view.setTag(R.id.list_item_holder, holder)
        }

        holder.title.setText(data.title)
        // A zero id means there is no description, and GONE removes its space so the row collapses
        // instead of keeping a blank line.
        if (data.description != 0) {
            holder.description.setText(data.description)
            holder.description.visibility = View.VISIBLE
        } else {
            holder.description.visibility = View.GONE
        }
        holder.image.setImageResource(data.image)

        // Add Images if they are defined, sized like the main image
        with(holder.subImages) {
            // Cleared first, so a reused convertView keeps no images or spacers from earlier binds.
            removeAllViews()
            if (data.subImages.isEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                data.subImages.forEach { subImage ->
                    val imageView = ImageView(context)
                    imageView.layoutParams = LinearLayout.LayoutParams(holder.image.layoutParams)
                            .apply { this.marginStart = marginStart16 }
                    imageView.setImageResource(subImage)
                    holder.subImages.addView(imageView)
                }
            }
        }

        // To align text properly
        val aligningItemCount = maxSubImageItemCount - data.subImages.size
        // Example: with maxSubImageItemCount 3 and an item holding 1 sub-image, two spacers
        // follow, so its strip spans three slots like the widest row. An item with no sub-images
        // gets three spacers, and its strip is made visible again.
        if (aligningItemCount > 0) {
            holder.subImages.visibility = View.VISIBLE
            repeat(aligningItemCount) {
                val spacer = Space(context)
                spacer.layoutParams = LinearLayout.LayoutParams(holder.image.layoutParams)
                        .apply { this.marginStart = marginStart16 }
                holder.subImages.addView(spacer)
            }
        }

        // Set on every bind so a reused view reports the item it now shows, not the item it was
        // first bound to.
        view.setOnClickListener {
            val listener = listenerRef.get()
            // Null means the listener has been garbage collected, and the click is then ignored.
            if (listener != null) {
                listener.onPreferenceClicked(data)
            }
        }

        return view
    }

    override fun setData(vararg data: OnboardingPreferenceItem) {
        super.setData(*data)

        if (alignTextWhenSubImage) {
            data.forEach { item ->
                if (!item.subImages.isEmpty() && alignTextWhenSubImage) {
                    maxSubImageItemCount = max(maxSubImageItemCount, item.subImages.size)
                }
            }
        }
    }

    /**
     * Looks up the four child views once per inflated row so later binds can skip findViewById.
     */
    class ViewHolder(val root: View) {
        val title: TextView = root.findViewById(R.id.module_onboarding_flow_preference_title)
        val description: TextView = root.findViewById(R.id.module_onboarding_flow_preference_description)
        val image: ImageView = root.findViewById(R.id.module_onboarding_flow_preference_image)
        val subImages: LinearLayout = root.findViewById(R.id.module_onboarding_flow_preference_sub_images_root)
    }

    interface OnboardingPreferenceClickListener {
        fun onPreferenceClicked(item: OnboardingPreferenceItem)
    }
}
