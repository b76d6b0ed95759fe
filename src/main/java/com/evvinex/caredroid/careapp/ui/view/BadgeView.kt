/*
 * Shows a badge as the image of an ImageView, either by following a BadgeViewModel's LiveData or
 * by direct calls. register binds one reusable observer to badgeLiveData for the given lifecycle,
 * and each value it receives goes through setBadge. setBadge picks a counter or label drawable, or
 * clears the image on null.
 */
package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BadgeViewModel

class BadgeView : ImageView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * One observer instance is kept for the view, so every registration hands LiveData the same
     * object.
     */
    private val observer = object : Observer<Badge?> {
        override fun onChanged(badge: Badge?) {
            setBadge(badge)
        }
    }

    fun register(lifecycleOwner: LifecycleOwner, viewModel: BadgeViewModel) {
        viewModel.badgeLiveData.observe(lifecycleOwner, observer)
    }

    fun setBadge(badge: Badge?) {
        // A badge that matches none of these branches leaves the current image as it is.
        when {
            badge == null -> {
                setImageDrawable(null)
            }
            badge is CounterBadge -> {
                setCount(badge.count)
            }
            badge is LabelBadge -> {
                setLabel(badge.label)
            }
        }
    }

    /**
     * Any count of zero or below clears the image; for example, a count of 3 builds a type 1
     * drawable showing 3.
     */
    fun setCount(count: Int) {
        val drawable: Drawable?

        if (count > 0) {

            drawable = BadgeDrawable.Builder()
                .type(1)
                .number(count)
                .build()

        } else {

            drawable = null
        }
        setImageDrawable(drawable)
    }

    /**
     * When isPresent reports false for the label, the image is cleared instead of showing an empty
     * badge.
     */
    fun setLabel(label: String?) {

        val drawable: Drawable?

        if (label.isPresent()) {

            drawable = BadgeDrawable.Builder()
                .type(2)
                .text1(label)
                .build()
        } else {

            drawable = null
        }

        setImageDrawable(drawable)
    }
}
