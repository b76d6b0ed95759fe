package com.evvinex.caredroid.careapp.ui.common

import org.jsoup.Jsoup
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.LeadingMarginSpan
import android.widget.TextView

import com.evvinex.caredroid.ktx.dp2Px

import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.CareDroidPicasso
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.view.RuleSpan
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.lang.ref.WeakReference
import java.util.Stack

import org.xml.sax.XMLReader

/**
 * Html.TagHandler that adds list indentation, bullets, ordered numbering and horizontal rules to
 * Html.fromHtml output. It keeps per-parse state in stacks, so use a new instance for each parse,
 * as fromHtml does.
 */
class HtmlExt
/**
 * Creates a new instance
 * @param mContext The context used to compute the indents and to draw the rules
 */
constructor(private val mContext: Context) : Html.TagHandler {

    /** Reference to the list an item is in  */
    private val mLists = Stack<String>()

    /** Counter for ordered list  */
    private val mOlNextIndex = Stack<Int>()

    /** Pixels to indent a list item  */
    private val mIndent: Int

    /** Pixels to indents a list item with nested list  */
    private val mListItemIndent: Int

    /** BulletSpan  */
    private val mBullet: BulletSpan

    interface HtmlImageCallback {
        fun onHtmlImageLoaded()
    }

    /**
     * Marker span for an unordered list item
     */
    private class Ul

    /**
     * Marker span for an ordered list item
     */
    private class Ol

    // mIndent is the base unit for all list margins; nested items indent by multiples of
    // mListItemIndent, which is twice mIndent.
    init {

        // Get the pixels to indent of each list level
        mIndent = mContext.dp2Px(sIndentPixels)

        // Get the pixels to indent a list item with nested list
        mListItemIndent = mIndent * 2

        // Get the BulletSpan
        mBullet = BulletSpan(mIndent)
    }

    /**
     * Capture the list elements and provide indentation.
     */
    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {

        // An hr has no closing content, so only the opening tag writes anything: a newline if the
        // text before it does not end a line, then a space and a newline covered by a RuleSpan,
        // which gives the rule a line of its own.
        if (tag.equals("hr", ignoreCase = true)) {
            if (opening) {
                // The rule must start on a new line, or its paragraph span would start inside the
                // text before it.
                if (output.length > 0 && output[output.length - 1] != '\n') {
                    output.append("\n")
                }
                // Add a line holding a horizontal rule
                val length = output.length
                output.append(" \n")
                output.setSpan(RuleSpan(mContext), length, output.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        // mLists records the nesting of ul and ol, so an li can tell what kind of list it is in
        // and how deep it sits.
        if (tag.equals("ul", ignoreCase = true)) {
            // Push the list to the stack
            if (opening) {
                mLists.push(tag)
            } else {
                mLists.pop()
            }
        } else if (tag.equals("ol", ignoreCase = true)) {
            // Push the list to the stack and reset the ordered list index
            if (opening) {
                mLists.push(tag)
                // Each ol gets its own counter, so a nested ordered list starts again at 1 and the
                // outer numbering carries on after it closes.
                mOlNextIndex.push(1)
            } else {
                mLists.pop()
                mOlNextIndex.pop()
            }
        } else if (tag.equals("li", ignoreCase = true)) {
            // Mark the start of a list item
            if (opening) {
                // List item does not start in a new line
                var length = output.length
                // An item must start on a new line, or its marker and margin span would cover the
                // end of the text before it.
                if (length > 0 && output[length - 1] != '\n') {
                    output.append("\n")
                }

                // peek throws on an empty stack, so an li outside any ul or ol makes the parse
                // fail, and fromHtml then returns the fallback text.
                val parent = mLists.peek()
                if (parent.equals("ol", ignoreCase = true)) {
                    start(output, Ol())
                    val indexText = mOlNextIndex.peek().toString()
                    output.append(indexText)
                    output.append(". ")
                    // The top counter is replaced with the incremented value. For example 1
                    // becomes 2 after the first item's "1. " is written.
                    mOlNextIndex.push(mOlNextIndex.pop() + 1)
                } else if (parent.equals("ul", ignoreCase = true)) {
                    start(output, Ul())
                }
            } else {
                val parent = mLists.peek()
                if (parent.equals("ul", ignoreCase = true)) {
                    var length = output.length
                    if (length > 0 && output[length - 1] != '\n') {
                        output.append("\n")
                    }
                    var indentLevel = mIndent
                    if (mLists.size > 1) {
                        // For nested bullets, the bullet gap is shrunk to offset the leading
                        // margin added by LeadingMarginSpan.Standard.
                        indentLevel = mIndent - mBullet.getLeadingMargin(true)
                        if (mLists.size > 2) {
                            indentLevel -= (mLists.size - 2) * mListItemIndent
                        }
                    }
                    // The outer margin is (depth - 1) * mListItemIndent, so a top-level item has
                    // margin 0 and a second-level item gets 2 * mIndent.
                    end(output, Ul::class.java, LeadingMarginSpan.Standard((mLists.size - 1) * mListItemIndent), BulletSpan(indentLevel))
                } else if (parent.equals("ol", ignoreCase = true)) {
                    val length = output.length
                    if (length > 0 && output[length - 1] != '\n') {
                        output.append("\n")
                    }
                    // For depth 3 this gives 2*L - 1*L = L, where L is mListItemIndent. Any depth
                    // of 2 or more therefore ends with a margin of exactly one L.
                    var indentLevel = (mLists.size - 1) * mListItemIndent
                    if (mLists.size > 2) {
                        indentLevel -= (mLists.size - 2) * mListItemIndent
                    }
                    end(output, Ol::class.java, LeadingMarginSpan.Standard(indentLevel))
                }
            }
        }
    }

    /**
     * This custom [android.text.Html.ImageGetter] uses the [Picasso] library to download images.
     */
    private class PicassoImageGetter
    /**
     * Instantiate the image getter
     * @param textView View that the image should be loaded into.
     * *
     * @param fetchHtmlImages Specify if the HTML images need to be downloaded or not
     * *
     * @param htmlImagesPlaceHolder The drawable to use on the place holder
     */
    internal constructor(textView: TextView, fetchHtmlImages: Boolean, htmlImagesPlaceHolder: Drawable, maxWidth: Int, callback: HtmlImageCallback?) : Target, Html.ImageGetter {

        // The view and the callback are held weakly, so a pending Picasso load does not keep them
        // in memory.
        private val mViewWeakRef: WeakReference<TextView>

        private val mHtmlImageCallback: WeakReference<HtmlImageCallback>

        private val mFetchHtmlImages: Boolean

        private val mListDrawable: LevelListDrawable

        private val mHtmlImagesPlaceHolder: Drawable

        // Each fetched image gets a getter and LevelListDrawable of its own. Its level switches
        // from the placeholder (0) to the bitmap (1) once the load finishes.
        init {
            mViewWeakRef = WeakReference(textView)
            mHtmlImageCallback = WeakReference(callback)
            mFetchHtmlImages = fetchHtmlImages
            mHtmlImagesPlaceHolder = htmlImagesPlaceHolder

            // Level 0 shows the place holder until the image is loaded
            mListDrawable = LevelListDrawable()

            mListDrawable.addLevel(0, 0, mHtmlImagesPlaceHolder)
            // The bounds must be set now, because the text layout sizes the image from them before
            // any bitmap arrives.
            mListDrawable.setBounds(0, 0, mHtmlImagesPlaceHolder.intrinsicWidth, mHtmlImagesPlaceHolder.intrinsicHeight)
        }

        override fun getDrawable(source: String): Drawable {
            // When fetching is off, or the view is gone, the placeholder stays for good.
            if (mFetchHtmlImages) {
                val textView = mViewWeakRef.get()
                if (null != textView) {
                    // Each image gets its own target and drawable, so one load neither cancels nor
                    // replaces another.
                    val target = PicassoImageGetter(textView, true, mHtmlImagesPlaceHolder, Integer.MAX_VALUE, mHtmlImageCallback.get())
                    // Picasso holds its targets weakly, so each is held here until its load ends.
                    sPendingTargets.add(target)
                    val requestCreator = CareDroidPicasso.getRequestCreator(source)
                    requestCreator.transform(CareDroidPicasso.FitPhotoTransformation(textView.context, textView))
                    requestCreator.into(target)
                    return target.mListDrawable
                }
            }
            return mListDrawable
        }

        // If a load fails, the drawable stays at level 0, so the placeholder remains.
        override fun onBitmapFailed(errorDrawable: Drawable?) {
            sPendingTargets.remove(this)
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) { /* no op*/
        }

        // The bounds change to the bitmap size. The text is not laid out again here, so
        // onHtmlImageLoaded is how the owner learns it should refresh the view.
        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
            sPendingTargets.remove(this)
            mListDrawable.addLevel(1, 1, BitmapDrawable(bitmap))
            mListDrawable.setBounds(0, 0, bitmap.width, bitmap.height)
            mListDrawable.level = 1
            val callback = mHtmlImageCallback.get()
            callback?.onHtmlImageLoaded()
        }
    }

    companion object {

        /** Defines indent of each list level, in dp  */
        private val sIndentPixels = 8

        private val TAG = HtmlExt::class.java.simpleName

        /** The image targets whose loads are still running. */
        private val sPendingTargets = HashSet<Target>()

        /**
         * Spanned fromHtml(String source) replacement.
         * Parses the html without downloading its images; the place holder is shown in their place.
         * Lists and horizontal rules are handled by [HtmlExt].

         * @param context A context is needed to access resources
         * *
         * @param view A reference to a view where the images shall be replaced. This is needed by the [com.squareup.picasso.Target]
         * *
         * @param urlSource The html source as a String
         * *
         * @param drawable The drawable to use on the place holder
         * *
         * @return A spanned object, or the error message followed by the plain text if the html could not be parsed.
         */
        @JvmStatic
        fun fromHtml(context: Context, view: TextView, urlSource: String, drawable: Drawable): Spanned {
            // Images are not downloaded in this overload, and it passes no callback.
            return fromHtml(context, view, urlSource, false, drawable, Integer.MAX_VALUE, null)
        }

        /**
         * Spanned fromHtml(String source) replacement.
         * Parses the html and, if requested, downloads its images with Picasso.
         * Lists and horizontal rules are handled by [HtmlExt].

         * @param context A context is needed to access resources
         * *
         * @param view A reference to a view where the images shall be replaced. This is needed by the [com.squareup.picasso.Target]
         * *
         * @param urlSource The html source as a String
         * *
         * @param supportsScaledImages Specify if the HTML images need to be downloaded or not
         * *
         * @param imgPlaceHolderDrawable The drawable to use on the place holder
         * *
         * @param callback The callback to execute upon image downloaded (using Picasso)
         * *
         * @return A spanned object, or the error message followed by the plain text if the html could not be parsed.
         */
        @JvmStatic
        fun fromHtml(context: Context, view: TextView, urlSource: String,
                     supportsScaledImages: Boolean, imgPlaceHolderDrawable: Drawable,
                     callback: HtmlImageCallback?): Spanned {
            return fromHtml(context, view, urlSource, supportsScaledImages, imgPlaceHolderDrawable, Integer.MAX_VALUE, callback)
        }

        /**
         * Parses the html with a callback to know when images are loaded.
         * @param context The context to get the resources
         * *
         * @param view The TextView
         * *
         * @param urlSource The html source
         * *
         * @param supportsScaledImages Specify if the HTML images need to be downloaded or not
         * *
         * @param imgPlaceHolderDrawable The placeholder drawable
         * *
         * @param maxWidth Passed to the image getter, which does not use it
         * *
         * @param callback The callback to execute upon image downloaded (using Picasso)
         * *
         * @return The spanned html
         */
        @JvmStatic
        fun fromHtml(context: Context, view: TextView, urlSource: String,
                     supportsScaledImages: Boolean, imgPlaceHolderDrawable: Drawable,
                     maxWidth: Int, callback: HtmlImageCallback?): Spanned {
            try {
                // Any exception during parsing is reported, and the user gets an error message
                // instead of a crash.
                return Html.fromHtml(urlSource, PicassoImageGetter(view, supportsScaledImages, imgPlaceHolderDrawable, maxWidth, callback), HtmlExt(context))
            } catch (err: Exception) {
                CareDroidBugReport.report("Problem while parsing the html ($urlSource)", err)
                val destHtml = StringBuilder(context.getString(R.string.inbox_conversations_message_display_error))
                destHtml.append("\n\n")
                try {
                    // Fall back to the plain text of the html
                    val document = Jsoup.parse(urlSource) ?: throw NullPointerException()
                    // The text is trimmed of leading and trailing characters up to and including
                    // space, which covers control characters.
                    destHtml.append(document.text().trim { it <= ' ' })
                } catch (e: Exception) {
                    destHtml.append(urlSource)
                }

                return SpannableString(destHtml.toString())
            }

        }

        /**
         * Returns the top most element of a kind in a spanned object (html).
         * @param text the spanned object received
         * *
         * @param kind the element type to look for
         * *
         * @return the instance of the requested type if found, null otherwise
         */
        private fun <T> getLast(text: Spanned, kind: Class<T>): T? {
            // The spans come back in the order they were added, so the last one is the most
            // recently opened mark of that kind.
            val objs = text.getSpans(0, text.length, kind)
            return if (objs.isNotEmpty()) objs[objs.size - 1] else null
        }

        /**
         * Mark the opening tag by using private classes
         * @param text The spanned object received
         * *
         * @param mark The mark
         */
        private fun start(text: Editable, mark: Any) {
            val len = text.length
            // SPAN_MARK_MARK keeps a zero-width mark at the point where the item opened while text
            // is appended after it.
            text.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK)
        }

        /**
         * Sets spans in place of the last mark of the given kind.
         * @param text The spanned object received
         * *
         * @param kind The kind
         * *
         * @param replaces array of spans to replace with
         */
        private fun end(text: Editable, kind: Class<*>, vararg replaces: Any) {
            val len = text.length
            val obj = getLast(text, kind)
            val where = text.getSpanStart(obj)

            text.removeSpan(obj)

            // An empty item gets no spans, because a zero-length range would make no visible
            // change.
            if (where != len) {
                for (replace in replaces) {
                    text.setSpan(replace, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }

}
