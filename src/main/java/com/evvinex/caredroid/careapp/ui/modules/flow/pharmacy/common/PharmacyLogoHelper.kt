/*
 * Shows a pharmacy logo in an ImageView: a bundled drawable at its natural width, otherwise a
 * fallback drawable loaded through Picasso and stretched to the parent's width, otherwise the view
 * is hidden.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common

import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.evvinex.caredroid.CareDroidPicasso
import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.show

fun applyLogo(logo: ImageView, @DrawableRes logoResId: Int?, @DrawableRes fallbackResId: Int?) {
    // The view is made visible first, so one hidden by an earlier call reappears; only the last
    // branch hides it again.
    logo.show()
    logo.apply {
        when {
            logoResId != null -> {
                adjustViewBounds = false
                setImageResource(logoResId)
                // Assigning layoutParams back, not just mutating them, makes the view lay out
                // again with the new width.
                layoutParams = layoutParams.apply { width = ViewGroup.LayoutParams.WRAP_CONTENT }
            }

            fallbackResId != null -> {
                adjustViewBounds = true
                layoutParams = layoutParams.apply { width = ViewGroup.LayoutParams.MATCH_PARENT }
                CareDroidPicasso.with(context)
                        .load(fallbackResId)
                        .into(this, null)
            }

            else -> hide()
        }
    }
}
