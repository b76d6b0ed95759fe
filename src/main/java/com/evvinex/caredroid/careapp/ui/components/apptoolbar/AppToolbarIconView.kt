/*
 * A toolbar icon made of an image button with a badge, built by inflating a layout into this
 * constraint layout. It exposes setters for the image and for the badge, either as a count or as a
 * text label.
 */
package com.evvinex.caredroid.careapp.ui.components.apptoolbar

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageButton

import androidx.constraintlayout.widget.ConstraintLayout
import com.evvinex.caredroid.ktx.inflate

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.view.BadgeView

class AppToolbarIconView : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Must stay above the lookups below: initializers run in source order, and the children exist
     * only after inflation.
     */
    init {
        context.inflate(R.layout.view_app_toolbar_icon, this, true)
    }

    var imageButton = findViewById<ImageButton>(R.id.app_toolbar_icon_image)
        private set
    private val badge = findViewById<BadgeView>(R.id.app_toolbar_icon_badge)

    fun setBadge(count: Int) {
        badge.setCount(count)
    }

    fun setIcon(drawable: Drawable?) {
        imageButton.setImageDrawable(drawable)
    }

    fun setBadge(label: String?) {
        badge.setLabel(label)
    }
}
