package com.talmetec.amalia.ui.recyclerview

import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps [spacing] dp around the rows: on both sides and below each row, and above the first.
 */
class SpaceItemOffsetDecoration(context: Context, spacing: Int) : RecyclerView.ItemDecoration() {

    private val spacingPx: Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, spacing.toFloat(), context.resources.displayMetrics
    ).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val top = if (parent.getChildAdapterPosition(view) == 0) spacingPx else 0
        outRect.set(spacingPx, top, spacingPx, spacingPx)
    }
}
