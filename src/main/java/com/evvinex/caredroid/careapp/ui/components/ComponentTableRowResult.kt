/*
 * A table row view that inflates its own layout into itself, then offers setters for an icon, an
 * HTML body text, and a date whose visibility can be toggled.
 */
package com.evvinex.caredroid.careapp.ui.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Html
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes

import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.utils.ViewUtils

class ComponentTableRowResult @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Runs before the view lookups below because Kotlin executes init blocks and property
     * initializers in source order, and those lookups need the inflated children.
     */
    init {
        CareDroidTheme.from(context).inflate(R.layout.component_table_row_result, this)
    }

    private val iconView: ImageView = findViewById(R.id.component_table_row_result_icon)
    private val bodyView: TextView = findViewById(R.id.component_table_row_result_body)
    private val dateView: TextView = findViewById(R.id.component_table_row_result_date)

    fun setDate(date: String) {
        dateView.text = date
    }

    fun setDateTimeVisibility(visibility: Boolean) {
        ViewUtils.toggleVisibility(visibility, dateView)
    }

    fun setIcon(@DrawableRes iconResId: Int) {
        iconView.setBackgroundResource(iconResId)
    }

    /**
     * Parses the string as HTML, so tags become styling rather than literal text.
     */
    fun setSpannedBody(text: String) {
        bodyView.text = Html.fromHtml(text)
    }

    /**
     * Only a given drawable is tinted with the theme primary color; the resource overload sets it
     * untinted, and null clears the icon.
     */
    fun setIcon(icon: Drawable?) {
        if (icon != null) {
            icon.setTint(CareDroidTheme.getInstance().primaryColor)
        }
        iconView.background = icon
    }
}
