/*
 * A toolbar view that shows a left button, a title, a subtitle, up to two menu icons and an
 * optional search icon, and can swap its standard content for a search area. XML attributes choose
 * the navigation type and whether search is enabled, and the content layout is inflated in init
 * before the view lookups run. Callers pass the module uri through provideDependencies and inflate
 * icons with applyMenu. Presenters are bound in onPresenterShouldBind. A PersonReady state from
 * the toolbar presenter loads the avatar through Picasso. Flinging the avatar animates it away,
 * loads the next person and asks the hosting activity to view that person.
 */
package com.evvinex.caredroid.careapp.ui.components.apptoolbar

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.util.SparseArray
import android.view.GestureDetector
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.annotation.MenuRes
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.obtainCurrentPersonViewModel

import com.evvinex.caredroid.CareDroidPicasso
import com.evvinex.caredroid.careapp.utils.activity
import com.evvinex.caredroid.ktx.applyText
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.getCompatColor
import com.evvinex.caredroid.ktx.inflate
import com.evvinex.caredroid.ktx.toast
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaFrameLayout
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.modules.ActivityAnimationOptions
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.evvinex.EvviNexModuleResult
import com.evvinex.caredroid.careapp.ui.modules.common.EvviNexViewDelegateInteractions
import com.evvinex.caredroid.careapp.ui.modules.search.SearchEvent
import com.evvinex.caredroid.careapp.ui.modules.search.SearchPresenter
import com.evvinex.caredroid.careapp.ui.modules.search.SearchState
import com.evvinex.caredroid.careapp.ui.modules.search.SearchViewDelegate
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.core.ViewState

/**
 * Also acts as a module view delegate, so navigation goes through the hosting activity's
 * ModuleCallback.
 */
class AppToolbar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) : AmaliaFrameLayout(context, attrs, defStyleAttr, defStyleRes), EvviNexViewDelegateInteractions {

    /**
     * Set by provideDependencies. It names the person for back navigation and gives the entity
     * name when switching to the next person, so it must be set before either happens.
     */
    override lateinit var uri: Uri

    private lateinit var toolBarPresenter: AppToolbarPresenter
    private lateinit var searchPresenter: SearchPresenter
    private lateinit var searchViewDelegate: SearchViewDelegate

    private lateinit var navigationType: AppToolbarNavigationType
    /**
     * Stays null until the first PersonReady state arrives, and avatar clicks are ignored until
     * then.
     */
    private var person: Person? = null
    /**
     * Person switching needs at least two ids here.
     */
    private var belovedIds: List<Long> = listOf()
    /**
     * Keyed by menu item id for findMenuButton. The search icon is not stored here.
     */
    private val menuCache: SparseArray<AppToolbarIconView> = SparseArray(2)
    private var searchEnabled = false

    var titleText: String? = null
        set(value) {
            field = value
            titleView.text = value
        }

    var subtitleText: String? = null
        set(value) {
            field = value
            applyText(subTitleView, value)
        }

    /**
     * Attributes are read only when the view is inflated from XML. The defaults are AVATAR
     * navigation and search disabled.
     */
    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AppToolbar)
            // Styleable indices: 1 = navigation type, 0 = search enabled
            navigationType = AppToolbarNavigationType.values()[typedArray.getInt(1, AppToolbarNavigationType.AVATAR.ordinal)]
            searchEnabled = typedArray.getBoolean(0, false)
            typedArray.recycle()
        }
        // Must run here, because the findViewById properties below are initialized after this
        // block in declaration order.
        context.inflate(R.layout.app_toolbar_content, this, true)
        setTag(APP_TOOLBAR_TAG_KEY, true)
    }

    /**
     * Vertical movement is checked first. For a fling 150px down and 150px right, only the
     * vertical transition runs. Upward or leftward flings give negative distances, fall outside
     * 100..1000, and are ignored.
     */
    private val verticalSwipeGestureListener = object : GestureDetector.SimpleOnGestureListener() {

        val minScroll = 100f
        val maxScroll = 1000f

        override fun onFling(e1: MotionEvent, e2: MotionEvent,
                             xSpeed: Float, ySpeed: Float): Boolean {
            val verticalScroll = e2.y - e1.y
            val horizontalScroll = e2.x - e1.x

            if (verticalScroll >= minScroll && verticalScroll <= maxScroll) {
                startPersonTransition(true)
            } else if (horizontalScroll >= minScroll && horizontalScroll <= maxScroll) {
                startPersonTransition(false)
            }
            return true
        }
    }
    /**
     * Declared after the listener so that the listener is already initialized when the detector is
     * built.
     */
    private val gestureDetector = GestureDetector(context, verticalSwipeGestureListener)

    /**
     * Kept in a field because Picasso holds a Target only weakly, so a local object could be
     * collected before the bitmap arrives.
     */
    private val personBitmapCallback = object : Target {
        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            val bitmapDrawable = BitmapDrawable(resources, bitmap)
            applyPersonAvatar(bitmapDrawable)
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) { /* NOOP */
        }

        // Falls back to the person's color, or to colorPrimary if no person is set yet.
        override fun onBitmapFailed(errorDrawable: Drawable?) {
            val color = person?.careGiverSettings?.androidColor ?: context.getCompatColor(R.color.colorPrimary)
            applyDefaultPersonAvatar(color)
        }
    }

    val toolbarStandardContent: ViewGroup = findViewById(R.id.app_toolbar_layout_standard_content)
    val leftToolbarBtn: ImageButton = findViewById(R.id.app_toolbar_layout_left_btn)
    val leftToolbarBtnRoot: FrameLayout = findViewById(R.id.app_toolbar_layout_left_btn_root)
    val titleView: TextView = findViewById(R.id.app_toolbar_layout_title)
    val subTitleView: TextView = findViewById(R.id.app_toolbar_layout_subtitle)
    val menuLayout: LinearLayout = findViewById(R.id.app_toolbar_layout_menu_layout)
    val toolbarSearchAnchor: ViewGroup = findViewById(R.id.app_toolbar_layout_search_anchor)

    /**
     * Throws ClassCastException if the hosting activity does not implement ModuleCallback.
     */
    override val moduleCallback: ModuleCallback
        get() = activity() as ModuleCallback

    /**
     * Explicitly picks the interface's default implementation of navigateTo.
     */
    override fun navigateTo(uri: Uri) = super<EvviNexViewDelegateInteractions>.navigateTo(uri)

    @SuppressLint("ClickableViewAccessibility")
    override fun onFinishInflate() {
        super.onFinishInflate()

        // The same button either opens the person's edit action or goes back, depending on the
        // navigation type read from the attributes.
        leftToolbarBtnRoot.setOnClickListener {
            when (navigationType) {
                AppToolbarNavigationType.AVATAR -> onPersonAvatarClicked()
                AppToolbarNavigationType.BACK -> onBackClicked()
            }
        }

        // Returning the detector's result leaves the touch unconsumed when the detector does not
        // handle it, so the click listener above still fires on taps.
        leftToolbarBtnRoot.setOnTouchListener { v, event -> gestureDetector.onTouchEvent(event) }

        applyStandardOptions()
    }

    /********************************************************************************
     *
     * Initialization
     *
     */

    fun provideDependencies(uri: Uri) {
        this.uri = uri
        val config = ModulesProvider.getInstance().get(uri)
        titleText = config.title
    }

    @JvmOverloads
    fun applyMenu(@MenuRes menuRes: Int, listener: AppToolbarMenuItemClickListener? = null) {
        val menu = parseMenu(menuRes)

        // Add optional search button
        if (searchEnabled) {
            // Added before the parsed items. It does not count toward MAX_MENU_ITEMS, so up to
            // three icons can appear.
            val searchView = context.inflate(R.layout.app_toolbar_menu_item, menuLayout, false) as AppToolbarIconView
            searchView.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_search))
            searchView.imageButton.setOnClickListener {
                applySearchMode(true)
            }
            menuLayout.addView(searchView)
        }

        // Inflate menu
        for (index in 0 until menu.size()) {
            val item = menu.getItem(index)
            val menuView = context.inflate(R.layout.app_toolbar_menu_item, menuLayout, false) as AppToolbarIconView
            menuView.setIcon(item.icon)
            menuView.imageButton.setOnClickListener {
                listener?.onMenuItemClicked(menuView, item.itemId)
            }
            menuView.applyVisibility(item.isVisible)
            menuLayout.addView(menuView)
            menuCache.put(item.itemId, menuView)
        }
    }

    @Throws(IllegalStateException::class)
    fun findMenuButton(@IdRes menuId: Int): AppToolbarIconView = menuCache[menuId] ?: throw IllegalStateException("Unknown menu id, did you pass the right menuRes?")

    /**
     * The toolbar presenter is built with the navigation type and sends its states to
     * onAppToolbarStateReceived. The search delegate and presenter exist only when search is
     * enabled. The search icon's tap needs searchPresenter, so binding must happen before that
     * tap.
     */
    override fun onPresenterShouldBind(lifecycleOwner: LifecycleOwner) {
        toolBarPresenter = presenterProvider(presenterLifecycleOwner) { AppToolbarPresenter(navigationType) }.value
        toolBarPresenter.bind(lifecycleOwner, ::onAppToolbarStateReceived)

        if (searchEnabled) {
            // Search view
            searchViewDelegate = SearchViewDelegate(lifecycleOwner, toolbarSearchAnchor).apply {
                moduleCallback = activity() as ModuleCallback
                propagateEventsTo(::onSearchEventReceived)
            }
            // Presenter
            searchPresenter = presenterProvider(presenterLifecycleOwner) { SearchPresenter() }.value
            searchPresenter.bind(searchViewDelegate)
        }
    }

    /********************************************************************************
     *
     * Menu
     *
     */

    private fun parseMenu(@MenuRes menuRes: Int): Menu {
        // The PopupMenu and its throwaway FrameLayout anchor serve only to get a Menu and an
        // inflater for the resource. For example, a menu resource with three items throws.
        val menuBuilder = PopupMenu(context, FrameLayout(context)).apply {
            menuInflater.inflate(menuRes, menu)
        }
        val menu = menuBuilder.menu
        if (menu.size() > MAX_MENU_ITEMS) {
            throw IllegalStateException("Max $MAX_MENU_ITEMS toolbar menu items allowed.")
        }
        return menu
    }


    /********************************************************************************
     *
     * Person
     *
     */

    private fun refreshPerson(person: Person, belovedIds: List<Long>) {
        // Stored for later avatar clicks and swipe transitions.
        this.person = person
        this.belovedIds = belovedIds

        val contact = person.contact
        val avatarMedium = contact.avatarMedium
        if (avatarMedium != null) {
            // A circle-cropped bitmap goes to personBitmapCallback. Without an avatar, the default
            // icon is tinted with the caregiver color instead.
            CareDroidPicasso.getRequestCreator(avatarMedium).apply {
                transform(CareDroidPicasso.AvatarCircleTransform())
            }.into(personBitmapCallback)
        } else {
            val settings = person.careGiverSettings
            applyDefaultPersonAvatar(settings.androidColor)
        }
    }

    private fun applyPersonAvatar(bitmapDrawable: Drawable) {
        // Clears the foreground image so the avatar set as background is visible.
        leftToolbarBtn.setImageResource(android.R.color.transparent)
        leftToolbarBtn.background = bitmapDrawable
    }

    private fun applyDefaultPersonAvatar(backgroundColor: Int) {
        with(leftToolbarBtn) {
            background = null
            setImageResource(R.drawable.icon_profile)
            // SRC_ATOP tints only the icon's drawn pixels with the color.
            setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP)
        }
    }

    private fun startPersonTransition(isVerticalTransition: Boolean) {
        // With zero or one id there is no other person to switch to.
        if (belovedIds.size < 2) return

        // The fade to 0.25 ends after 200ms and then loads the next person, while the slide still
        // runs for 300ms in total.
        val alphaAnim = ObjectAnimator.ofFloat(leftToolbarBtn, "alpha", 0.25f).apply {
            duration = 200
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) { /* NOOP */ }

                override fun onAnimationEnd(animator: Animator) {
                    loadNextPerson()
                }

                override fun onAnimationCancel(animator: Animator) { /* NOOP */ }
                override fun onAnimationStart(animator: Animator) { /* NOOP */ }
            })
        }

        val translateProperty = if (isVerticalTransition) "translationY" else "translationX"
        // Slides the button by its own edge position. For example, y = 16 and height = 48 moves it
        // to translationY 64.
        val directionDistance = if (isVerticalTransition) leftToolbarBtn.y + leftToolbarBtn.height else leftToolbarBtn.x + leftToolbarBtn.width
        val translateAnim = ObjectAnimator.ofFloat(leftToolbarBtn, translateProperty, directionDistance).apply {
            duration = 300
        }

        AnimatorSet().apply {
            playTogether(translateAnim, alphaAnim)
        }.start()
    }

    /********************************************************************************
     *
     * Event handlers
     *
     */

    private fun onSearchEventReceived(it: ViewEvent) {
        // Only SearchClosed is handled; other search events are ignored.
        when (it) {
            is SearchEvent.SearchClosed -> {
                applySearchMode(false)
            }
        }
    }

    /**
     * Shows either the search anchor or the standard content, never both. Entering search also
     * pushes SearchStart to the search presenter.
     */
    private fun applySearchMode(searchMode: Boolean) {
        when {
            !searchMode -> {
                toolbarSearchAnchor.visibility = View.GONE
                toolbarStandardContent.visibility = View.VISIBLE
            }
            searchMode -> {
                toolbarSearchAnchor.visibility = View.VISIBLE
                toolbarStandardContent.visibility = View.GONE
                searchPresenter.pushState(SearchState.SearchStart)
            }
        }
    }

    private fun onBackClicked() {
        // Builds a cancelled-edit action for the person named by this toolbar's uri.
        val backUri = ModuleUri.performActionEditCloseCancelled()
                .forPerson(uri)
                .on(uri)
                .build()
        navigateTo(backUri)
    }

    private fun onPersonAvatarClicked() {
        // Does nothing until a person has arrived from the presenter.
        val person = this.person ?: return
        // The zero enter and return animation options are passed to the activity transition.
        val uri = ModuleUri.performActionEdit()
                .withEnterActivityOptions(ActivityAnimationOptions.create(0, 0))
                .withReturnActivityOptions(ActivityAnimationOptions.create(0, 0))
                .forPerson(person.localId)
                .on("evvinex")
                .build()
        navigateTo(uri)
    }

    private fun loadNextPerson() {
        val viewModel = obtainCurrentPersonViewModel()
        // The callback may arrive after the view is detached, so the work is skipped then.
        viewModel.loadNextPerson { person ->
            if (isAttachedToWindow()) {
                val nextPersonFirstName = person.contact.bestFitName
                context.toast(context.getString(R.string.app_toolbar_layout_switching_profile, nextPersonFirstName))
                // The inner uri carries a select-person result for everyone. The outer view action
                // for that person on the current entity wraps it and is handed to the activity.
                val actionViewPersonUri = ModuleUri.perform(EvviNexModuleResult.action)
                        .withParcelableArgument(EvviNexModuleResult.action, EvviNexModuleResult.selectPerson(person.localId, true))
                        .forEveryone()
                        .build()
                val uri = ModuleUri.performActionView()
                        .withModuleResultUri(actionViewPersonUri)
                        .forPerson(person.localId)
                        .on(ModuleUri.getEntityName(this.uri))
                        .build()
                moduleCallback.onModuleActionAsked(uri)
            }
        }
    }

    private fun onAppToolbarStateReceived(viewState: ViewState) {
        // Only PersonReady is acted on.
        when (viewState) {
            is AppToolbarState.PersonReady -> refreshPerson(viewState.person, viewState.belovedIds)
        }
    }

    private fun applyStandardOptions() {
        // Goes through the setter, so the subtitle view is cleared too.
        subtitleText = null
        when (navigationType) {
            // AVATAR mode leaves the button alone until refreshPerson supplies an image.
            AppToolbarNavigationType.BACK -> {
                leftToolbarBtn.setImageResource(R.drawable.icon_back)
            }
            else -> { /* NOOP */
            }
        }
    }

    companion object {
        /**
         * Counts only items parsed from the menu resource, not the search icon.
         */
        private const val MAX_MENU_ITEMS = 2
        /**
         * Key under which init marks this view with the tag true.
         */
        val APP_TOOLBAR_TAG_KEY = 1333226389
    }
}
