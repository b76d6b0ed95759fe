/*
 * Shows a set of photos in a swipeable pager, driven by a JSON parameter string carried in the
 * launching intent. createOpenPhotoViewIntent turns a Parameters object into JSON and URL-encodes
 * it into the intent. onCreate decodes and parses it back, builds a PhotoPagerAdapter over its uri
 * list, selects the requested photo and keeps the toolbar title in step with the page. Flags in
 * Parameters also set the toolbar and status bar colours and whether the share button appears.
 * Toolbar navigation and share clicks go to ActionClickListener, which reads the pager and adapter
 * back from this activity.
 */
package com.evvinex.caredroid.careapp.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import com.evvinex.caredroid.CareDroidPicasso
import com.evvinex.caredroid.careapp.utils.getTagId
import com.evvinex.caredroid.ktx.inflate
import com.evvinex.caredroid.ktx.toJson
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import butterknife.BindView

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ActivityAnimationOptions
import com.evvinex.caredroid.careapp.ui.view.LockableDrawerLayout
import com.evvinex.caredroid.careapp.ui.view.LockableViewPager
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.github.chrisbanes.photoview.PhotoView
import com.google.gson.annotations.SerializedName

class PhotoViewActivity : BaseActivity() {

    /**
     * Options for the viewer, read and written by Gson under the annotated names. uris is the only
     * value the constructor needs, and each setter returns the same object, so calls can be
     * chained.
     */
    class Parameters(@SerializedName("uris") val uris: List<String>) {

        @SerializedName("share_button")
        var mShareButton: Boolean = false

        @SerializedName("transparent_toolbar")
        var mTransparentToolbar: Boolean = false

        /**
         * When set, the viewer opens on the first uri that equals this string.
         */
        @SerializedName("selected_url")
        var mSelectedUrl: String? = null

        /**
         * @param toolbarTransparent if true sets the toolbar to transparent
         */
        fun setToolbarTransparent(toolbarTransparent: Boolean): PhotoViewActivity.Parameters {
            mTransparentToolbar = toolbarTransparent
            return this
        }

        /**
         * @param shareButton if true sets the share action button to visible
         */
        fun setShareButton(shareButton: Boolean): PhotoViewActivity.Parameters {
            mShareButton = shareButton
            return this
        }

        fun setSelectedUrl(selectedUrl: String?): PhotoViewActivity.Parameters {
            this.mSelectedUrl = selectedUrl
            return this
        }

        /**
         * Produces the plain, unencoded JSON form; the !! throws if toJson gives null.
         */
        fun toActionParameters(): String {
            return toJson()!!
        }

        companion object {

            @JvmStatic
            fun create(uri: String): PhotoViewActivity.Parameters {
                return PhotoViewActivity.Parameters(listOf(uri))
            }

            @JvmStatic
            fun create(uris: List<String>): PhotoViewActivity.Parameters {
                return PhotoViewActivity.Parameters(uris)
            }

            @JvmStatic
            fun fromActionParameters(actionParameters: String?): PhotoViewActivity.Parameters {
                val gson = GsonFactory.getCacheFactory()
                // Undoes the Uri.encode that createOpenPhotoViewIntent applies, before Gson parses
                // the JSON with the cache factory's instance.
                val parameters = android.net.Uri.decode(actionParameters)
                return gson.fromJson(parameters, PhotoViewActivity.Parameters::class.java)
            }
        }
    }

    /**
     * Creates one PhotoView per page. The view itself is the page key, so isViewFromObject
     * compares by identity and destroyItem removes that same view from the container.
     */
    class PhotoPagerAdapter(val uris: List<String>) : PagerAdapter() {

        override fun getCount(): Int {
            return uris.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val context = container.context
            val photoView = context.inflate(R.layout.item_photo_view) as PhotoView
            // Loads the image at uris[position] into the new view, with no completion callback.
            CareDroidPicasso.getRequestCreator(uris[position]).into(photoView, null)

            container.addView(photoView)

            return photoView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }
    }

    @BindView(R.id.activity_photo_pager) lateinit var viewPager: LockableViewPager
    @BindView(R.id.activity_photo_drawer_layout) lateinit var drawerRoot: LockableDrawerLayout
    @BindView(R.id.activity_photo_toolbar) lateinit var toolbar: Toolbar
    @BindView(R.id.activity_share_button) lateinit var shareButtonView: ImageView

    /**
     * ActionClickListener reads this to find the current photo. It is assigned only when the
     * parameters hold at least one uri.
     */
    internal lateinit var pagerAdapter: PhotoViewActivity.PhotoPagerAdapter
    lateinit var parameters: PhotoViewActivity.Parameters

    /**
     * Animations to play when the activity closes, taken from the launching intent.
     */
    private var returnActivityAnimationOptions: ActivityAnimationOptions? = null

    override fun finish() {
        super.finish()
        if (returnActivityAnimationOptions != null) {
            // Applied after super.finish, so these animations replace the default closing
            // transition.
            overridePendingTransition(returnActivityAnimationOptions!!.enterAnimResId,
                    returnActivityAnimationOptions!!.exitAnimResId)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arguments = intent.extras!!
        // Throws if the intent carried no extras; the parameters string is URL-decoded and then
        // parsed as JSON. An intent built without parameters has none, and shows no photo.
        parameters = arguments.getString(PhotoViewActivity.KEY_PARAMETERS)?.let { PhotoViewActivity.Parameters.fromActionParameters(it) } ?: PhotoViewActivity.Parameters(emptyList())
        // The return animations come as a bundle that holds a parcelable under the same key.
        val activityOptionsBundle = intent.getBundleExtra(BaseActivity.EXTRA_RETURN_ACTIVITY_OPTIONS)
        if (activityOptionsBundle != null) {
            returnActivityAnimationOptions = activityOptionsBundle.getParcelable(BaseActivity.EXTRA_RETURN_ACTIVITY_OPTIONS)
        }

        // With no uris there is nothing to show, so the activity closes before any view setup and
        // pagerAdapter stays unassigned.
        if (parameters.uris.isEmpty()) {
            finish()
            return
        }

        // activity layout
        drawerRoot.isLocked = true

        // initialize viewpager/toolbar
        pagerAdapter = PhotoViewActivity.PhotoPagerAdapter(parameters.uris)
        // The adapter is attached before the selection below, because the pager can only move to a
        // page it holds.
        viewPager.adapter = pagerAdapter
        val selectedUrl = parameters.mSelectedUrl
        if (selectedUrl != null) {
            viewPager.currentItem = parameters.uris.indexOf(selectedUrl)
        }

        // The title uses a one-based position; for example, page index 0 of 3 uris passes 1 and 3
        // to the format string.
        toolbar.title = getString(R.string.photo_view_toolbar, viewPager.currentItem + 1, parameters.uris.size)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Recomputed on every page change, so the count follows swipes.
                toolbar.title = getString(R.string.photo_view_toolbar, position + 1, parameters.uris.size)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}
        })

        if (parameters.mTransparentToolbar) {
            // A fully transparent color, so the photo shows through the toolbar.
            toolbar.setBackgroundColor(Color.TRANSPARENT)
        }

        if (parameters.mShareButton) {
            shareButtonView.visibility = View.VISIBLE
            // The button stays in its layout state unless the parameters ask for it; when shown,
            // it shares the current photo.
            shareButtonView.setOnClickListener(ActionClickListener(SHARE_BUTTON_KIND, this))
        }

        // The navigation icon closes the viewer through the activity's back handling.
        toolbar.setNavigationOnClickListener(ActionClickListener(DRAWER_BUTTON_KIND, this))
    }

    /**
     * Session login and logout events get no handling on this screen.
     */
    override fun onSessionLoginStarted() {}

    override fun onSessionLoginFinished() {}

    override fun onSessionLoginFailed(e: CareDroidException) {}

    override fun onSessionLogoutStarted() {}

    override fun onSessionLogoutFinished() {}

    override fun onSessionLogoutFailed(e: CareDroidException) {}

    override fun getLayoutId(): Int {
        return R.layout.activity_photo_view
    }

    override fun onSetupTheme(theme: CareDroidTheme.Theme) {
        super.onSetupTheme(theme)
        // The status bar takes black when the toolbar is transparent, and otherwise the theme's
        // primary colour, each passed through scaleColor with factor 0.8.
        drawerRoot.setStatusBarBackgroundColor(ViewUtils.scaleColor(if (parameters.mTransparentToolbar) Color.BLACK else CareDroidTheme.getInstance().primaryColor, 0.8f, false))
    }

    companion object {

        private val TAG = getTagId()
        /**
         * Extra name for the encoded parameters, built from this class's tag.
         */
        val KEY_PARAMETERS = Authorities.createKeyConst(TAG, "parameters")
        /**
         * These values must match the kinds ActionClickListener switches on: 0 shares and 1 goes
         * back.
         */
        private val SHARE_BUTTON_KIND = 0
        private val DRAWER_BUTTON_KIND = 1

        @JvmStatic
        @JvmOverloads
        fun createOpenPhotoViewIntent(context: Context, uri: Uri, parameters: PhotoViewActivity.Parameters?, returnActivityOptions: Bundle? = null): Intent {
            val result = Intent(context, PhotoViewActivity::class.java)
            // The uri is stored under the fragment uri key, and onCreate here does not read it.
            result.putExtra(BaseFragment.KEY_FRAGMENT_URI_ARG, uri)
            result.putExtra(BaseActivity.EXTRA_RETURN_ACTIVITY_OPTIONS, returnActivityOptions)
            // Without parameters no extra is written, so onCreate then has no parameters string to
            // parse and closes, as with no photos. They are encoded as in a module uri, since
            // onCreate decodes them.
            if (parameters != null)
                result.putExtra(PhotoViewActivity.KEY_PARAMETERS, Uri.encode(parameters.toActionParameters()))
            return result
        }
    }
}
