/*
 * Draws a ribbon graphic with centred text straddling the bottom edge of each visible RecyclerView
 * item whose adapter view type equals viewId. The text paint is set up once in init, and every
 * onDrawOver pass reuses the same paint and drawable. Subclasses can override getRibbonText to
 * vary the label per adapter position; when it returns a label for which isPresent() is false,
 * that item gets no ribbon.
 */
package com.evvinex.caredroid.careapp.ui.modules.drugstore

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.ktx.createVectorDrawable
import com.evvinex.caredroid.ktx.getFont
import com.evvinex.caredroid.ktx.isPresent

open class RibbonDecoration(context: Context, private val viewId: Int, private val text: String) : RecyclerView.ItemDecoration() {

    private val ribbonDrawable = context.createVectorDrawable(R.drawable.flow_retail_ribbon)
    private val paint: Paint = Paint()

    init {
        paint.typeface = context.getFont(0)
        paint.textSize = context.resources.getDimension(R.dimen.text_size_body1)
        paint.color = ContextCompat.getColor(context, android.R.color.white)
        paint.flags = Paint.ANTI_ALIAS_FLAG
    }

    /**
     * The default gives the constructor's text to every matching position; overrides receive the
     * adapter and position so they can build a per-item label.
     */
    open fun getRibbonText(viewAdapter: RecyclerView.Adapter<*>, viewAdapterIndex: Int): String = text

    /**
     * Runs after the children have been drawn, so the ribbon paints on top of the item content.
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        // An adapter must be attached to the RecyclerView before drawing; a null adapter throws
        // here.
        val viewAdapter: RecyclerView.Adapter<*> = parent.adapter!!
        val childViewCount = parent.childCount
        for (i in 0 until childViewCount) {
            val view = parent.getChildAt(i)

            // Views being removed or not yet bound report a negative position, and the range check
            // below skips them.
            val viewAdapterIndex = parent.getChildAdapterPosition(view)
            if (viewAdapterIndex >= 0 && viewAdapterIndex < viewAdapter.itemCount) {
                if (viewAdapter.getItemViewType(viewAdapterIndex) == viewId) {
                    val bounds = Rect()
                    val text = getRibbonText(viewAdapter, viewAdapterIndex)
                    if (text.isPresent()) {
                        paint.getTextBounds(text, 0, text.length, bounds)

                        // Center the text horizontally and draw the ribbon slightly larger than the text
                        val textX = (c.width / 2.0f) - (bounds.width() / 2.0f) - (bounds.left.toFloat())
                        // The baseline sits half the text height below the item's bottom, so the
                        // text overlaps the item edge.
                        val textY = (view.bottom.toFloat()) + (bounds.height() / 2.0f)
                        // The ribbon extends a third of the text width past each side, for example
                        // textX 100 and width 90 give left 70 and right 220, and runs from 2px
                        // above text height over the edge to 12px below.
                        ribbonDrawable.setBounds(textX.toInt() - (bounds.width() / 3), view.bottom - bounds.height() - 2, textX.toInt() + bounds.width() + (bounds.width() / 3), (view.bottom + bounds.height()) + 12)
                        ribbonDrawable.draw(c)
                        c.drawText(text, textX, textY, paint)
                    }
                }
            }
        }
    }
}
