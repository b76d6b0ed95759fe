/*
 * Binds a CardConfig to an inflated card layout and keeps its views in step with it. The
 * constructor applies the whole config, applyNewConfig re-applies only the fields that changed,
 * and a click on the card root or heading row toggles the expansion held in the config's
 * transientConfig, then collapses or restores the body, banner, custom content, headline and
 * buttons and notifies an optional external listener. promptOverlay plays the config's overlays in
 * order over the card. Each overlay is inflated into overlayRoot and circular-revealed from its
 * centre, then its headline, subheading and icon animate in together. When that set ends, the next
 * overlay follows, either at once or after a delay; after the last one, the done callback runs.
 * The private listener classes at the end of the file package the same reveal, fade and scale
 * steps as standalone Animator listeners.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewTreeObserver
import android.view.animation.Interpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.postDelayed
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.utils.getTagId
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.createVectorDrawable
import com.evvinex.caredroid.ktx.createVectorTintedDrawable
import com.evvinex.caredroid.ktx.getCompatColor
import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.show
import com.evvinex.caredroid.ktx.toSpannedHtml
import com.evvinex.caredroid.careapp.ui.view.RoundedFrameLayout
import com.squareup.picasso.Picasso
import com.talmetec.amalia.ui.ViewItem

/**
 * Duration in milliseconds of the circular reveal that opens each overlay.
 */
private const val OVERLAY_REVEAL_DURATION = 400L
/**
 * Duration in milliseconds of the headline and subheading fades and of the icon scale-in. It is
 * also the icon's start delay, so the icon starts only after the subheading fade has finished.
 */
private const val FADE_IN_DURATION = 400L

/**
 * The init block calls refresh, which reads the view properties declared above it. Kotlin runs
 * property initializers and init blocks in declaration order, so every view field must stay
 * declared before init.
 */
class CardViewItem(cardConfig: CardConfig, cardViewRoot: View, val customContentLayout: Int? = null)
                                                                                : ViewItem(cardViewRoot) {

    /**
     * Inflates the card layout with a null parent, so any layout params on the layout's root tag
     * are not applied until a parent adds the view.
     */
    constructor(cardConfig: CardConfig, inflater: LayoutInflater, customContentLayout: Int? = null)
                                                        : this(
            cardConfig,
            inflater.inflate(R.layout.list_item_card_system, null),
            customContentLayout
    )

    /**
     * Receives user-driven toggles only. expanded is true when the expansion type after the toggle
     * is Show.
     */
    interface OnToggleExpansionListener {
        fun onExpansionToggled(expanded: Boolean)
    }

    /**
     * Only one external listener is held; each set call replaces the previous one.
     */
    private var externalToggleExpansionListener: OnToggleExpansionListener? = null

    /**
     * Replaced by refresh and refreshDiffs, and mutated in place through
     * transientConfig.toggleExpansionType. currentExpansion reads through this property, so it
     * always sees the latest value.
     */
    var cardConfig = cardConfig

    /**
     * Clickable and focusable only while applyExpansionButton's target type is Show. showOverlay
     * turns clicks off until applyExpansionButton runs again.
     */
    val cardRootClickable = findViewById<FrameLayout>(R.id.card_design_playground_clickable_root)
    val cardView = findViewById<CardView>(R.id.card_design_playground_root)
    val contentRoot = findViewById<LinearLayout>(R.id.card_design_playground_root_content)
    val headingRoot = findViewById<LinearLayout>(R.id.card_design_playground_heading_root)
    val subHeading = findViewById<TextView>(R.id.card_design_playground_subheading)
    val headline = findViewById<TextView>(R.id.card_design_playground_headline)
    val headlineRoot = findViewById<LinearLayout>(R.id.card_design_playground_headline_root)
    val expansionBtn = findViewById<TextView>(R.id.card_design_playground_header_expansion_btn)
    val icon = findViewById<ImageView>(R.id.card_design_playground_header_icon)
    val banner = findViewById<ImageView>(R.id.card_design_playground_banner)
    val bodyMain = findViewById<TextView>(R.id.card_design_playground_body_main)
    val btnDivider = findViewById<Space>(R.id.card_design_playground_btn_divider)
    val secondaryBtn = findViewById<TextView>(R.id.card_design_playground_secondary_btn)
    val primaryBtn = findViewById<TextView>(R.id.card_design_playground_primary_btn)
    val customContentRoot = findViewById<FrameLayout>(R.id.card_design_playground_custom_content_root)
    /**
     * Holds the overlay views added by showOverlay. Its corner radius is taken from the card type
     * in init.
     */
    val overlayRoot = findViewById<RoundedFrameLayout>(R.id.card_design_playground_overlay_root)

    /**
     * Both arrows are built once, tinted with the expansion colour of the card type passed at
     * construction. A later type change through applyNewConfig recolours the button text but
     * reuses these drawables.
     */
    private val downArrow: VectorDrawableCompat = getContext().createVectorTintedDrawable(
        ExpansionType.Show.drawableId,
        cardConfig.type.expansionStateColor

    )
    private val upArrow: VectorDrawableCompat = getContext().createVectorTintedDrawable(
        ExpansionType.Hide.drawableId,
        cardConfig.type.expansionStateColor
    )

    /**
     * A single instance is attached to both the card root and the heading row, or removed from
     * both, by applyExpansionClickListeners.
     */
    private val toggleExpansionListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            toggleExpansionState()
        }
    }

    /**
     * refresh fills every view from the config before the card is shown.
     */
    init {
        refresh(cardConfig)
        cardView.show()
        overlayRoot.cornerRadius = cardConfig.type.cornerRadius
    }

    /**
     * Uses CardConfig's equals, so passing a config equal to the current one changes nothing.
     */
    fun applyNewConfig(newCardConfig: CardConfig) {
        if (newCardConfig == cardConfig) return

        refreshDiffs(newCardConfig)
    }

    fun setOnToggleExpansionListener(listener: OnToggleExpansionListener) {
        externalToggleExpansionListener = listener
    }

    /**
     * Any views left over from an earlier prompt are removed first. With an empty overlay list it
     * returns without invoking promptIsOver. promptDuration is the pause after each overlay
     * finishes animating. A value of 0 or less moves on immediately.
     */
    fun promptOverlay(promptDuration: Long = 1000L,
                      promptIsOver: () -> Unit) {
        overlayRoot.removeAllViews()
        if (cardConfig.overlays.isEmpty()) return
        showOverlay(0, promptDuration, promptIsOver)
    }

    /**
     * Recursive through animator callbacks: it renders overlays[overlayIndex] and, once its
     * animations end, calls itself with overlayIndex + 1 until the last index, where it calls
     * done. Callers must pass an index inside the list; promptOverlay only starts at 0 when the
     * list is non-empty.
     */
    private fun showOverlay(
        overlayIndex: Int,
        endDelay: Long,
        done: () -> Unit
    ) {
        val overlay = cardConfig.overlays[overlayIndex]
        // Inflated without attaching to overlayRoot. The content root found inside the result is
        // what gets added below.
        val customContent = CareDroidTheme.from(getContext()).inflate(R.layout.list_item_card_system_overlay, overlayRoot, false)
        val contentRoot = customContent.findViewById<ConstraintLayout>(R.id.card_design_playground_overlay_content_root)
        val headlineView = contentRoot.findViewById<TextView>(R.id.card_design_playground_overlay_content_headline)
        val subheadlineView = contentRoot.findViewById<TextView>(R.id.card_design_playground_overlay_content_subheading)
        val iconView = contentRoot.findViewById<ImageView>(R.id.card_design_playground_overlay_content_icon)
        subheadlineView.text = overlay.subheader
        headlineView.text = overlay.headline
        // With no overlay icon, the image view keeps whatever the layout gives it.
        overlay.icon?.let {
            iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), it))
        }
        // Earlier overlays of the same prompt are not removed here, so each later overlay is added
        // on top of the previous ones.
        overlayRoot.addView(contentRoot)
        overlayRoot.show()
        // While an overlay is shown, the card root stops taking clicks and the overlay root
        // consumes them instead.
        cardRootClickable.isClickable = false
        overlayRoot.isClickable = true
        val revealColor = overlay.revealColorId
        // The reveal is only set up when the inflated content starts GONE or INVISIBLE. Otherwise
        // none of the animations or the chaining below run, so neither the next overlay nor done
        // is reached.
        if (contentRoot.visibility == View.GONE
            || contentRoot.visibility == View.INVISIBLE) {
            val observer = contentRoot.viewTreeObserver
            // The reveal needs the view's measured size, so it is started from the first pre-draw
            // after the content becomes visible.
            observer.addOnPreDrawListener (
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // If the view is detached by then, no animation starts, but the listener
                        // is still removed below, so the chain stops at this overlay.
                        if (ViewCompat.isAttachedToWindow(contentRoot)) {
                            val cx = contentRoot.measuredWidth / 2
                            val cy = contentRoot.measuredHeight / 2
                            // The radius reaches the corners. For example, a 300x200 view gives cx
                            // = 150, cy = 100 and radius = hypot(150, 100) ≈ 180.3, which covers
                            // the whole rectangle.
                            val finalRadius = Math.hypot(cx.toDouble(), cy.toDouble())
                                .toFloat()
                            ViewAnimationUtils.createCircularReveal(contentRoot, cx, cy, 0f, finalRadius)
                                .apply {
                                    startDelay = 0
                                    duration = OVERLAY_REVEAL_DURATION
                                    addListener(object : Animator.AnimatorListener {
                                        override fun onAnimationRepeat(animation: Animator?) { }

                                        override fun onAnimationEnd(animation: Animator?) { }

                                        override fun onAnimationCancel(animation: Animator?) { }

                                        // The overlay colour is applied as the reveal begins, so
                                        // the growing circle shows that colour.
                                        override fun onAnimationStart(animation: Animator?) {
                                            contentRoot.context.let {
                                                contentRoot.setBackgroundColor(it.getCompatColor(revealColor))
                                            }
                                        }

                                    })
                                    addListener(object: Animator.AnimatorListener {
                                        override fun onAnimationRepeat(animation: Animator?) { }

                                        // The text and icon animations are only created once the
                                        // reveal has ended.
                                        override fun onAnimationEnd(animation: Animator?) {
                                            // Headline alpha goes from 0 to 1 over 400 ms after a
                                            // 200 ms delay, ending 600 ms after the reveal. The
                                            // alpha is written by the update listener rather than
                                            // through an animated property.
                                            val headlineFadeIn = ValueAnimator.ofFloat(0f, 1f).apply {
                                                setTarget(this)
                                                duration = FADE_IN_DURATION
                                                startDelay = 200
                                                addUpdateListener {
                                                    headlineView.alpha = it.animatedFraction
                                                }
                                                addListener(object : Animator.AnimatorListener {
                                                    override fun onAnimationRepeat(animation: Animator?) { }

                                                    override fun onAnimationEnd(animation: Animator?) { }

                                                    override fun onAnimationCancel(animation: Animator?) { }

                                                    // The headline is made visible when this animator
                                                    // reports its start.
                                                    override fun onAnimationStart(animation: Animator?) {
                                                        headlineView.applyVisibility(true)
                                                    }

                                                })
                                                addListener(object : Animator.AnimatorListener {
                                                    override fun onAnimationRepeat(animation: Animator?) {
                                                    }

                                                    override fun onAnimationEnd(animation: Animator?) {
                                                    }

                                                    override fun onAnimationCancel(animation: Animator?) {
                                                    }

                                                    override fun onAnimationStart(animation: Animator?) {
                                                    }
                                                })
                                            }
                                            // The subheading fades with no delay, ending 400 ms
                                            // after the reveal.
                                            val subheadingFadeIn = ValueAnimator.ofFloat(0f, 1f).apply {
                                                setTarget(this)
                                                duration = FADE_IN_DURATION
                                                startDelay = 0
                                                addUpdateListener {
                                                    subheadlineView.alpha = it.animatedFraction
                                                }
                                                addListener(object : Animator.AnimatorListener {
                                                    override fun onAnimationRepeat(animation: Animator?) { }

                                                    override fun onAnimationEnd(animation: Animator?) { }

                                                    override fun onAnimationCancel(animation: Animator?) { }

                                                    override fun onAnimationStart(animation: Animator?) {
                                                        subheadlineView.applyVisibility(true)
                                                    }

                                                })
                                                addListener(object : Animator.AnimatorListener {
                                                    override fun onAnimationRepeat(animation: Animator?) {
                                                    }

                                                    override fun onAnimationEnd(animation: Animator?) {
                                                    }

                                                    override fun onAnimationCancel(animation: Animator?) {
                                                    }

                                                    override fun onAnimationStart(animation: Animator?) {
                                                    }
                                                })
                                            }
                                            // A tension of 4 makes the icon grow past full size
                                            // before settling back to 1.
                                            val iconInterp = OvershootInterpolator(4f)
                                            // Scales the icon from 0 to 1 with a 400 ms delay, so
                                            // it ends at 800 ms, the last of the three. The set
                                            // below therefore ends about 800 ms after the reveal.
                                            val iconFadeIn = ObjectAnimator.ofPropertyValuesHolder(
                                                iconView,
                                                PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                                                PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
                                            ).apply {
                                                duration = FADE_IN_DURATION
                                                startDelay = FADE_IN_DURATION
                                                interpolator = iconInterp
                                                // Its completion lambda is empty; this listener only
                                                // makes the icon visible on start.
                                                addListener(
                                                    ScaleInShowListener(
                                                        iconView,
                                                        duration,
                                                        startDelay,
                                                        iconInterp
                                                    ) {  }
                                                )
                                                addListener(object : Animator.AnimatorListener {
                                                    override fun onAnimationRepeat(animation: Animator?) {
                                                    }

                                                    override fun onAnimationEnd(animation: Animator?) {
                                                    }

                                                    override fun onAnimationCancel(animation: Animator?) {
                                                    }

                                                    override fun onAnimationStart(animation: Animator?) {
                                                    }
                                                })
                                            }
                                            AnimatorSet().apply {
                                                playTogether(
                                                    headlineFadeIn,
                                                    subheadingFadeIn,
                                                    iconFadeIn
                                                )
                                                // Once shown, move on to the next overlay or report the end of the prompt
                                                addListener(object : Animator.AnimatorListener {
                                                    override fun onAnimationRepeat(animation: Animator?) { }

                                                    // Example with three overlays: indices 0 and 1
                                                    // recurse to the next index, and index 2 equals size
                                                    // - 1, so it calls done. size is read from
                                                    // cardConfig when the set ends, so a config applied
                                                    // mid-prompt changes which index counts as last.
                                                    override fun onAnimationEnd(animation: Animator?) {
                                                        if (endDelay > 0) {
                                                            // A no-argument Handler posts to the looper of the
                                                            // thread running this callback. The core-ktx
                                                            // postDelayed takes the delay first and a token
                                                            // second.
                                                            with (Handler()) {
                                                                postDelayed(endDelay, this@apply.getTagId()) {
                                                                    if (overlayIndex == cardConfig.overlays.size - 1) {
                                                                        done()
                                                                    } else {
                                                                        showOverlay(
                                                                            overlayIndex + 1,
                                                                            endDelay,
                                                                            done
                                                                        )
                                                                    }
                                                                }
                                                            }


                                                        } else {
                                                            if (overlayIndex == cardConfig.overlays.size - 1) {
                                                                done()
                                                            } else {
                                                                showOverlay(
                                                                    overlayIndex + 1,
                                                                    endDelay,
                                                                    done
                                                                )
                                                            }
                                                        }
                                                    }

                                                    override fun onAnimationCancel(animation: Animator?) { }

                                                    override fun onAnimationStart(animation: Animator?) { }

                                                })
                                                start()
                                            }
                                        }

                                        override fun onAnimationCancel(animation: Animator?) { }

                                        override fun onAnimationStart(animation: Animator?) { }

                                    })
                                }.start()
                        }
                        // The listener removes itself after the first pre-draw so the reveal
                        // starts only once. A ViewTreeObserver that is no longer alive cannot be
                        // used, so removal then goes through the view's current observer.
                        val listener = this
                        with (observer) {
                            if (isAlive) removeOnPreDrawListener(listener)
                            else contentRoot.viewTreeObserver.removeOnPreDrawListener(listener) }
                        // Returning true lets the pending frame draw.
                        return true
                    }
                }
            )
            // Making the content visible after registering the listener triggers the layout and
            // pre-draw pass that starts the reveal.
            contentRoot.applyVisibility(true)
        }
    }

    /**
     * The config is stored first because every apply method reads this.cardConfig rather than the
     * parameter. applyExpansionClickListeners runs last, after the button state has been set for
     * the current expansion.
     */
    private fun refresh(cardConfig: CardConfig) {
        this.cardConfig = cardConfig
        applyExpansionButton(currentExpansion.type.complement)
        applyCardViewType(this.cardConfig.type)
        applyCustomContent()
        applySubheading()
        applyHeadline()
        applyBanner()
        applyBody()
        applyIcon()
        applyButtons()
        applyExpansionClickListeners()
    }

    // Re-applies only the parts of the card whose configuration changed
    private fun refreshDiffs(newConfig: CardConfig) {
        // Snapshot of the previous config, used for the field comparisons below. Overlay changes
        // trigger nothing here, since only showOverlay reads them. When both banner ids change,
        // applyBanner runs twice.
        val oldConfig = cardConfig.copy()
        cardConfig = newConfig

        // A type change affects both the expansion button's colour and the card's elevation,
        // radius and colours.
        if (oldConfig.type != newConfig.type) {
            applyExpansionButton(currentExpansion.type.complement)
        }
        if (oldConfig.type != newConfig.type) {
            applyCardViewType(cardConfig.type)
        }
        if (oldConfig.subheading != newConfig.subheading) {
            applySubheading()
        }
        if (oldConfig.headline != newConfig.headline) {
            applyHeadline()
        }
        if (oldConfig.bannerId != newConfig.bannerId) {
            applyBanner()
        }
        if (oldConfig.bannerVectorId != newConfig.bannerVectorId) {
            applyBanner()
        }
        if (oldConfig.body != newConfig.body) {
            applyBody()
        }
        if (oldConfig.icon != newConfig.icon) {
            applyIcon()
        }
        if (oldConfig.buttons != newConfig.buttons) {
            applyButtons()
        }
        // The expansion button, the collapsible parts and the click listeners depend on the
        // expansion type, which lives in transientConfig, so they are only re-applied when that
        // changes.
        if (oldConfig.transientConfig != newConfig.transientConfig) {
            applyExpansionButton(currentExpansion.type.complement)
            animatePendingExpansionState()
            applyExpansionClickListeners()
        }
    }

    /**
     * Hidden when the card is collapsed and the expansion supports Body. Otherwise its visibility
     * follows whether a body exists, and the text is parsed as compact HTML. With a null body the
     * old text is left in place.
     */
    private fun applyBody() {
        if (canCollapseItem(CardItem.Body)) {
            bodyMain.hide()
        } else {
            bodyMain.applyVisibility(cardConfig.body != null)
            cardConfig.body?.let {
                bodyMain.text = it.toSpannedHtml(HtmlCompat.FROM_HTML_MODE_COMPACT)
            }
        }
    }

    /**
     * The drawable becomes the view's background, not its image, and is tinted only when tintId is
     * set. When the icon or its id is null, the previous background stays and visibility is
     * applied with false.
     */
    private fun applyIcon() {
        cardConfig.icon?.let {
            it.id?.let { resId ->
                val wrappedDrawable =
                        getContext().createVectorDrawable(resId)
                it.tintId?.let { tintId ->
                    wrappedDrawable.setTint(getContext().getCompatColor(tintId))
                }
                icon.background = wrappedDrawable
            }
        }
        icon.applyVisibility(cardConfig.icon?.id != null)
    }

    /**
     * A null subheading is written as empty text as well as having its visibility applied with
     * false.
     */
    private fun applySubheading() {
        subHeading.applyVisibility(cardConfig.subheading != null)
        subHeading.text = cardConfig.subheading ?: ""
    }

    private fun applyHeadline() {
        // The whole headline row is hidden when collapsed. Otherwise the row is shown and the
        // headline text view changes visibility.
        if (canCollapseItem(CardItem.Headline)) {
            headlineRoot.hide()
        } else {
            headlineRoot.show()
            headline.applyVisibility(cardConfig.headline != null)
            headline.text = cardConfig.headline ?: ""
        }
    }

    /**
     * Re-applies the five collapsible items against the current expansion type. It is called after
     * a toggle and when transientConfig changes; nothing is animated here.
     */
    private fun animatePendingExpansionState() {
        applyBody()
        applyBanner()
        applyCustomContent()
        applyHeadline()
        applyButtons()
    }

    /**
     * A bannerId of 0 is skipped. When both ids are set, the vector resource is applied
     * immediately, while the Picasso load into the same view completes on its own schedule.
     */
    private fun applyBanner() {
        if (canCollapseItem(CardItem.Banner)) {
            banner.hide()
        } else {
            banner.applyVisibility(cardConfig.hasBanner())
            cardConfig.bannerId?.let {
                if (it != 0) {
                    Picasso.with(banner.context)
                            .load(it)
                            .into(banner)
                }
            }
            cardConfig.bannerVectorId?.let { banner.setImageResource(it) }
        }
    }

    /**
     * Example: a Show target makes the root and heading clickable and shows the Show text with the
     * down arrow. A Hide target leaves only the heading clickable and shows the up arrow. None
     * disables both and makes the button INVISIBLE, so it still takes up its layout space.
     */
    private fun applyExpansionButton(targetExpansionType: ExpansionType) {
        val clickableState = targetExpansionType == ExpansionType.Show
        val showExpansionBtn = targetExpansionType != ExpansionType.None
        cardRootClickable.isClickable = clickableState
        cardRootClickable.isFocusable = clickableState
        headingRoot.isFocusable = showExpansionBtn
        headingRoot.isClickable = showExpansionBtn
        if (targetExpansionType == ExpansionType.None) {
            expansionBtn.visibility = View.INVISIBLE
        } else {
            expansionBtn.show()
            expansionBtn.setTextColor(getContext().getCompatColor(cardConfig.type.expansionStateColor))
            expansionBtn.setText(targetExpansionType.textId)
            expansionBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getDrawable(targetExpansionType), null)
        }
    }

    /**
     * The with receiver is the Boolean itself. A None expansion removes the toggle listener from
     * both views; any other type installs it on both.
     */
    private fun applyExpansionClickListeners()  = with (currentExpansion.type == ExpansionType.None) {
            if (this) {
                cardRootClickable.setOnClickListener(null)
                headingRoot.setOnClickListener(null)
            } else if (!this) {
                cardRootClickable.setOnClickListener(toggleExpansionListener)
                headingRoot.setOnClickListener(toggleExpansionListener)
            }
        }

    /**
     * The divider shows only when both buttons exist. Each button's icon is passed as a start-side
     * drawable resource, with 0 for the other sides.
     */
    private fun applyButtons() {
        if (canCollapseItem(CardItem.Buttons)) {
            primaryBtn.hide()
            secondaryBtn.hide()
            btnDivider.hide()
        } else {
            btnDivider.applyVisibility(cardConfig.primaryButton != null
                    && cardConfig.secondaryButton != null)

            primaryBtn.applyVisibility(cardConfig.primaryButton != null)
            cardConfig.primaryButton?.let {
                primaryBtn.text = it.text
                primaryBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(it.icon, 0, 0, 0)
            }

            secondaryBtn.applyVisibility(cardConfig.secondaryButton != null)
            cardConfig.secondaryButton?.let {
                secondaryBtn.text = it.text
                secondaryBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(it.icon, 0, 0, 0)
            }
        }
    }

    /**
     * Content padding is zeroed so the card's children reach its edges. The remaining values come
     * straight from the type.
     */
    private fun applyCardViewType(type: CardType) {
        cardView.setContentPadding(0, 0, 0, 0)
        cardView.cardElevation = type.elevation
        cardView.radius = type.cornerRadius
        cardView.setCardBackgroundColor(getContext().getCompatColor(type.backgroundColor))

        subHeading.setTextColor(getContext().getCompatColor(type.subheadingColor))
    }

    /**
     * A getter, so it is re-evaluated on every access and follows both config replacement and
     * in-place toggles.
     */
    private val currentExpansion get() = cardConfig.transientConfig.expansion

    /**
     * Chooses an arrow by drawableId, so any type other than Show or Hide throws.
     * applyExpansionButton calls it only after filtering out None.
     */
    private fun getDrawable(targetType: ExpansionType) = when (targetType.drawableId) {
        ExpansionType.Show.drawableId -> downArrow
        ExpansionType.Hide.drawableId -> upArrow
        else -> throw IllegalStateException("Unknown drawable id")
    }

    /**
     * Only toggles visibility; whatever is inside customContentRoot is not managed here.
     */
    private fun applyCustomContent() {
        if (canCollapseItem(CardItem.CustomContent)) {
            customContentRoot.hide()
        } else {
            customContentRoot.show()
        }
    }

    /**
     * An item collapses only when the card is in Hide and the current expansion lists that item.
     * For example, a Hide expansion that does not support Buttons leaves the buttons showing.
     */
    private fun canCollapseItem(item: CardItem): Boolean {
        return isCollapsed() && currentExpansion.supports(item)
    }

    private fun isCollapsed() = currentExpansion.type == ExpansionType.Hide

    /**
     * The order matters. The button is first set from the type before the toggle. The type is then
     * flipped in place inside cardConfig.transientConfig, the collapsible items are re-applied
     * against the new type, and finally the external listener is told.
     */
    private fun toggleExpansionState() {
        applyExpansionButton(currentExpansion.type)
        cardConfig.transientConfig.toggleExpansionType()
        animatePendingExpansionState()
        notifyExpansionToggled()
    }

    /**
     * Reports true when the type after the toggle is Show.
     */
    private fun notifyExpansionToggled() {
        externalToggleExpansionListener?.onExpansionToggled(currentExpansion.type == ExpansionType.Show )
    }
}

/**
 * Makes the view visible when the animator reports its start. The remaining constructor values are
 * only stored.
 */
private class ScaleInShowListener(val view: View,
                                  val duration: Long,
                                  val startDelay: Long,
                                  val interpolator: Interpolator,
                                  val scaleInDone: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) { }

    override fun onAnimationEnd(animation: Animator?) { }

    override fun onAnimationCancel(animation: Animator?) { }

    override fun onAnimationStart(animation: Animator?) {
        view.applyVisibility(true)
    }

}

/**
 * Runs scaleInDone when the animator ends; a cancel does not run it.
 */
private class ScaleInDoneListener(val view: View,
                                  val duration: Long,
                                  val startDelay: Long,
                                  val interpolator: Interpolator,
                                  val scaleInDone: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) { }

    override fun onAnimationEnd(animation: Animator?) { scaleInDone() }

    override fun onAnimationCancel(animation: Animator?) { }

    override fun onAnimationStart(animation: Animator?) { }

}

/**
 * Standalone form of the reveal in showOverlay. On the first pre-draw it reveals revealView from
 * its centre, with the radius reaching the corners, and sets the colour on start. It runs
 * circularRevealDone on end, then removes itself, falling back to rootView's current observer when
 * the saved one is no longer alive.
 */
private class CircularRevealPreDrawListener(val rootView: View,
                                            val observer: ViewTreeObserver,
                                            val revealView: View,
                                            val startDelay: Long,
                                            val duration: Long,
                                            @ColorRes val revealColorRes: Int,
                                            val circularRevealDone: () -> Unit)
                                                                : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        if (ViewCompat.isAttachedToWindow(revealView)) {
            val cx = revealView.measuredWidth / 2
            val cy = revealView.measuredHeight / 2
            val finalRadius = Math.hypot(cx.toDouble(), cy.toDouble())
                    .toFloat()
            ViewAnimationUtils.createCircularReveal(revealView, cx, cy, 0f, finalRadius)
                .apply {
                    startDelay = this@CircularRevealPreDrawListener.startDelay
                    duration = this@CircularRevealPreDrawListener.duration
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) { }

                        override fun onAnimationEnd(animation: Animator?) { }

                        override fun onAnimationCancel(animation: Animator?) { }

                        override fun onAnimationStart(animation: Animator?) {
                            revealView.context.let {
                                revealView.setBackgroundColor(
                                    it.getCompatColor(
                                        revealColorRes
                                    )
                                )
                            }
                        }
                    })
                    addListener(object: Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) { }

                        override fun onAnimationEnd(animation: Animator?) { circularRevealDone() }

                        override fun onAnimationCancel(animation: Animator?) { }

                        override fun onAnimationStart(animation: Animator?) { }

                    })
                }.start()
        }
        with (observer) {
            if (isAlive) removeOnPreDrawListener(this@CircularRevealPreDrawListener)
            else rootView.viewTreeObserver.removeOnPreDrawListener(this@CircularRevealPreDrawListener) }
        return true
    }
}

/**
 * After the set ends, runs done either immediately or, when endDelay is positive, through a
 * Handler on the current thread's looper, posted with the set's tag id as token.
 */
private class PlayTogetherEndListener(val animatorSet: AnimatorSet,
                                      val endDelay: Long,
                                      val done: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) { }

    override fun onAnimationEnd(animation: Animator?) {
        if (endDelay > 0) {
            with (Handler()) {
                postDelayed(endDelay, animatorSet.getTagId()) {
                    done()
                }
            }

        } else {
            done()
        }
    }

    override fun onAnimationCancel(animation: Animator?) { }

    override fun onAnimationStart(animation: Animator?) { }
}

/**
 * Calls fadeInDone only when the animator ends, not when it is cancelled.
 */
private class FadeInDoneListener2(val view: View,
                                       val duration: Long,
                                       val startDelay: Long,
                                       val fadeInDone: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) { }

    override fun onAnimationEnd(animation: Animator?) { fadeInDone() }

    override fun onAnimationCancel(animation: Animator?) { }

    override fun onAnimationStart(animation: Animator?) { }

}

/**
 * Makes the view visible when the animator reports its start; the other values are only stored.
 */
private class FadeInShowListener2(val view: View,
                          val duration: Long,
                          val startDelay: Long,
                          val fadeInDone: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) { }

    override fun onAnimationEnd(animation: Animator?) { }

    override fun onAnimationCancel(animation: Animator?) { }

    override fun onAnimationStart(animation: Animator?) {
        view.applyVisibility(true)
    }

}

/**
 * Sets alpha to the animator's current fraction, which always runs from 0 to 1 whatever values the
 * animator was built with.
 */
private class FadeInAlphaUpdateListener2(val view: View,
                                  val duration: Long,
                                  val startDelay: Long,
                                  val fadeInDone: () -> Unit) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.alpha = animation.animatedFraction
    }

}

/**
 * Calls fadeInDone only when the animator ends, not when it is cancelled.
 */
private class FadeInDoneListener1(val view: View,
                                  val duration: Long,
                                  val startDelay: Long,
                                  val fadeInDone: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) { }

    override fun onAnimationEnd(animation: Animator?) { fadeInDone() }

    override fun onAnimationCancel(animation: Animator?) { }

    override fun onAnimationStart(animation: Animator?) { }

}

/**
 * Makes the view visible when the animator reports its start; the other values are only stored.
 */
private class FadeInShowListener1(val view: View,
                          val duration: Long,
                          val startDelay: Long,
                          val fadeInDone: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) { }

    override fun onAnimationEnd(animation: Animator?) { }

    override fun onAnimationCancel(animation: Animator?) { }

    override fun onAnimationStart(animation: Animator?) {
        view.applyVisibility(true)
    }

}

/**
 * Sets alpha to the animator's current fraction, so the view fades from transparent to opaque as
 * the animation runs.
 */
private class FadeInAlphaUpdateListener1(val view: View,
                                  val duration: Long,
                                  val startDelay: Long,
                                  val fadeInDone: () -> Unit) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.alpha = animation.animatedFraction
    }

}
