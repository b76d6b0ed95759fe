package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.CareDroidPicasso.loadPicture
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.inflate

/**
 * Vertical [LinearLayout] used to display preview images.
 */
class PreviewImagesLayout : LinearLayout
{

    /**
     * Holds widgets related to a particular preview image
     */
    class ViewHolder(var url: String, val container: ConstraintLayout,
            val image: ImageView,
            val progress: FrameLayout
    )

    /**
     * Implemented by class interested in knowing when an image has been removed
     */
    interface OnImageRemovedListener
    {
        /**
         * Called when image has been removed by user
         *
         * @param url image url
         */
        fun onImageRemoved(url: String)
    }

    // Keyed by url so each url gets at most one row; replaceUrl moves the holder to its new key,
    // so the key and ViewHolder.url always match.
    private val viewMap = mutableMapOf<String, ViewHolder>()

    /**
     * Listener that will be notified when an image is removed
     */
    var onImageRemovedListener: OnImageRemovedListener? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context,
            attrs, defStyleAttr)

    init
    {
        orientation = VERTICAL
    }

    /**
     * Adds a view and loads previews
     *
     * @param url image url
     */
    fun addImage(url: String)
    {
        // A url already present is ignored, so adding the same url twice leaves a single preview.
        if (viewMap[url] == null)
        {
            // Inflated detached so the container is only added once it is fully wired, at the end
            // of this block.
            val container = context.inflate(R.layout.view_preview_images, this,
                    attachToRoot = false) as ConstraintLayout
            val preview = container.findViewById<ImageView>(R.id.preview_image)
            val progress = container.findViewById<FrameLayout>(
                    R.id.preview_image_progress)
            val viewHolder = ViewHolder(url, container, preview, progress)
            viewMap[url] = viewHolder

            // The holder is registered before loading, so showProgress for this url works while
            // the picture is still loading.
            loadPicture(url, preview)

            val deletePreview = container.findViewById<ImageButton>(
                    R.id.preview_image_delete)
            // Reads viewHolder.url at click time rather than the url parameter, so a row whose url
            // was replaced removes under its current key.
            deletePreview.setOnClickListener { removeImage(viewHolder.url) }

            addView(container)
        }
    }

    /**
     * @return Images urls which are currently set in this layout but not currently showing progress.
     */
    fun getUrlsNotShowingProgress(): List<String>
    {
        // isShown is also false while this layout or an ancestor is not visible, so every url
        // lands here when the layout is hidden.
        return viewMap.values.filter { it.progress.isShown.not() }.map { it.url }
    }

    /**
     * @return Images urls which are currently set in this layout and which showing progress.
     */
    fun getUrlsShowingProgress(): List<String>
    {
        return viewMap.values.filter { it.progress.isShown }.map { it.url }
    }

    /**
     * @return Image urls currently set
     */
    fun getUrls(): List<String>
    {
        return viewMap.values.map { it.url }
    }

    /**
     * Shows progress over a particular image view
     *
     * @param url      url
     * @param show     if true then show progress, hide it otherwise
     */
    fun showProgress(url: String, show: Boolean = true)
    {
        // An unknown url is silently ignored.
        viewMap[url]?.progress?.apply {
            applyVisibility(show)
        }
    }

    /**
     * Hides progress over a particular image view
     *
     * @param url      url
     */
    fun hideProgress(url: String)
    {
        showProgress(url, false)
    }

    /**
     * Removes an image from the layout
     *
     * @param url      url
     */
    fun removeImage(url: String)
    {
        val viewHolder = viewMap[url]

        if (viewHolder != null)
        {
            // The map entry is dropped before the listener is called, so getUrls inside the
            // callback no longer includes this url.
            viewMap.remove(url)
            removeView(viewHolder.container)
            onImageRemovedListener?.onImageRemoved(url)
        }
    }

    /**
     * Replaces an image's url in the layout and reloads its picture.
     *
     * @param oldUrl
     * @param newUrl
     */
    fun replaceUrl(oldUrl: String, newUrl: String)
    {
        val viewHolder = viewMap[oldUrl]

        if (viewHolder != null)
        {
            // If newUrl was already a key, its former holder is overwritten in the map but its row
            // stays on screen.
            viewMap.remove(oldUrl)
            viewHolder.url = newUrl
            viewMap[newUrl] = viewHolder
            loadPicture(newUrl, viewHolder.image)
        }
    }
}
