package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.CareDroidPicasso.getRequestCreator
import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.inflate
import com.evvinex.caredroid.ktx.show

/**
 * Up to 4 images fit: one in the left column and three stacked in the right.
 */
const val MAX_DISPLAYABLE = 4

class QuiltedImagesLayout : LinearLayout
{

    private val leftContainer: LinearLayout
    private val rightContainer: LinearLayout
    private val viewContainerLayoutParams: LayoutParams

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context,
            attrs, defStyleAttr)

    init
    {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        leftContainer = LinearLayout(context)
        leftContainer.orientation = VERTICAL
        val leftParams = LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
        leftParams.weight = 1f

        rightContainer = LinearLayout(context)
        rightContainer.orientation = VERTICAL
        val rightParams = LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.weight = 1f

        // One shared params object is reused by every item, so all rows of a column get equal
        // weight 1 and split its height evenly.
        viewContainerLayoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
        viewContainerLayoutParams.weight = 1f

        leftContainer.layoutParams = leftParams
        rightContainer.layoutParams = rightParams

        addView(leftContainer)
        addView(rightContainer)
    }

    /**
     * Listener implemented in order to be notified when user clicks a quilted image view.
     */
    interface OnImageClickListener
    {
        fun onQuiltedImageClicked(imageUrl: String?)
    }

    var onImageClickListener: OnImageClickListener? = null

    // With 3 or more images the left column takes two thirds of the width, otherwise half.
    private fun addImages(imageUrls: List<String?>)
    {
        // Main layout has two container, left one has a weight of 2 if at least 3 images are passed, 1 otherwise.
        if (imageUrls.size >= 3)
        {
            leftContainer.layoutParams = LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                weight = 2f
            }
        }
        else
        {
            leftContainer.layoutParams = LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                weight = 1f
            }
        }

        // Images are added either to the left container or to the right one.
        imageUrls.take(MAX_DISPLAYABLE).forEachIndexed { index, imageUrl ->

            val imageView = context.inflate(R.layout.view_quilted_images_layout_item) as FrameLayout
            val image = imageView.findViewById<ImageView>(R.id.quilted_images_layout_item_image)

            // Setting layouts params to fill available space.
            imageView.layoutParams = viewContainerLayoutParams

            // Only the first image goes left; indices 1 to 3 stack on the right.
            if (index == 0) // first one goes to left container.
            {
                leftContainer.addView(imageView)
            }
            else
            {
                // Adding item to right container.
                rightContainer.addView(imageView)

                // Only the fourth tile carries the overflow mask; with fewer images no tile has it
                // shown.
                if (index == MAX_DISPLAYABLE - 1)
                {
                    // This adds a mask view if more than MAX_DISPLAYABLE images are passed.
                    val itemMask = imageView.findViewById<FrameLayout>(R.id.quilted_images_layout_item_mask)
                    val maskText = imageView.findViewById<TextView>(R.id.quilted_images_layout_mask_text)

                    if (imageUrls.size > MAX_DISPLAYABLE)
                    {
                        // The count includes the masked tile itself: 6 urls give "+3", covering
                        // the fourth, fifth and sixth images.
                        maskText.text = "+${imageUrls.size - MAX_DISPLAYABLE + 1}"
                        itemMask.show()
                    }
                    else
                    {
                        itemMask.hide()
                    }
                }
            }

            // Clicks are bound only when a listener is already set, so set onImageClickListener
            // before setImages.
            onImageClickListener?.let { listener ->
                image.apply {
                    isEnabled = true
                    setOnClickListener { listener.onQuiltedImageClicked(imageUrl) }
                }
            } ?: image.apply { isEnabled = false }

            // A null url still takes a slot and shows the placeholder.
            if (imageUrl != null)
            {
                getRequestCreator(imageUrl)?.apply {
                    placeholder(R.drawable.ic_image_placeholder)
                    into(image, null)
                }
            }
            else
            {
                image.setImageResource(R.drawable.ic_image_placeholder)
            }
        }
    }

    /**
     * Sets images ([imageUrls]). Maximum of [MAX_DISPLAYABLE] are displayed.
     *
     * @param imageUrls Urls of images. If an url is null, image won't be supplied but a place holder will still be displayed.
     */
    fun setImages(imageUrls: List<String?>)
    {
        // First of all clearing all views.
        leftContainer.removeAllViews()
        rightContainer.removeAllViews()

        // With one image the right column is hidden so the left column fills the width; an empty
        // list leaves both columns empty.
        if (imageUrls.size == 1)
        {
            rightContainer.hide()
        }
        else
        {
            rightContainer.show()
        }

        addImages(imageUrls)
    }
}
