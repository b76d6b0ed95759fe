package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * [FrameLayout] which objective is to display rounded corners to its child views.
 */
class RoundedFrameLayout : FrameLayout
{
    private val tempRect = RectF()

    private val path: Path = Path()

    // Setting the radius redraws so the new clip takes effect.
    var cornerRadius = 0f
        set(value)
        {
            field = value
            invalidate()
        }

    constructor(context: Context) : super(context)
    {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs,
            defStyle)
    {
        init(context, attrs, defStyle)
    }

    private fun init(context: Context?, attrs: AttributeSet?, defStyle: Int)
    {
        // Enables onDraw so the clip is applied.
        setWillNotDraw(false)
    }

    // Clipping in onDraw happens before children are drawn, so child content is cut to the rounded
    // rectangle.
    override fun onDraw(canvas: Canvas)
    {
        // Resets path before redraw
        path.reset()

        // The path is rebuilt on every draw so it follows the current size.
        tempRect.set(0f, 0f, width.toFloat(), height.toFloat())

        // Adds a round rect to the path with corner radius
        path.addRoundRect(tempRect,
                floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius, cornerRadius), Path.Direction.CW)

        // Clips drawing to the rounded rect
        canvas.clipPath(path)
    }
}
