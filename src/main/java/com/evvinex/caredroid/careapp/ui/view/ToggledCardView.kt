/*
 * A card whose inner layout background switches between two colours to show a selected or
 * unselected state, with a text label and an icon. The constructor reads the selected colour and
 * subtitle from the ToggledCardView styleable attributes, keeps the card's current background
 * colour as the unselected one, then inflates the content layout into the card and binds its three
 * child views. Both colours are captured once, so later background changes do not alter the
 * unselected colour.
 */
package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R

class ToggledCardView: CardView {

    private var selectedColour: Int = 0
    private var unselectedColour: Int = 0

    lateinit var rootLayout: LinearLayout
    lateinit var description: TextView
    lateinit var icon: ImageView

    private var subtitle: String? = null
    private var cardSelected: Boolean = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, R.attr.cardViewStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Without attrs both colours stay 0, which is fully transparent, and the subtitle stays
        // null.
        if(attrs != null) {
            // Attributes are read by position: 0 for the selected colour, 1 for the subtitle.
            val aStyle = context.obtainStyledAttributes(attrs, R.styleable.ToggledCardView, 0, 0)
            subtitle = aStyle.getString(1)
            unselectedColour = cardBackgroundColor.defaultColor
            selectedColour = aStyle.getColor(0,
                    ContextCompat.getColor(context, R.color.royal_blue_500_alpha_15))
            aStyle.recycle()
        }

        // The lateinit views are bound only here; any lookup whose id is missing from the layout
        // fails.
        inflateView(R.layout.include_toggled_card_view).apply {
            rootLayout = this.findViewById(R.id.include_toggled_card_view_root)
            description = this.findViewById(R.id.include_toggled_card_view_txt)
            icon = this.findViewById(R.id.include_toggled_card_view_img)
        }

        // Shows the subtitle from XML, or an empty label when none was given.
        applyText(subtitle)
    }

    fun toggleSelectedState(selected: Boolean) {
        cardSelected = selected

        if(cardSelected) {
            rootLayout.setBackgroundColor(selectedColour)
        }

        else if(!cardSelected) {
            rootLayout.setBackgroundColor(unselectedColour)
        }
    }

    fun applyImage(drawableId: Int) {
        icon.setImageResource(drawableId)
    }

    fun applyText(text: String?) {
        description.text = text ?: ""
    }

    fun applyText(textId: Int) {
        description.setText(textId)
    }

    fun inflateView(layoutId: Int): View {
        return CareDroidTheme.from(context).inflate(layoutId, this, true)
    }
}
