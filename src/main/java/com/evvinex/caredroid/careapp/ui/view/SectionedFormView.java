/*
 * Wraps a form in a RelativeLayout whose child section, named by a styled attribute id, can be
 * shown or hidden with an arrow button. Styled attributes are read at construction.
 * onFinishInflate then looks up the section and the optional primary view and, unless the arrow is
 * disabled, adds the arrow aligned to the bottom end of the primary view. Each arrow click starts
 * a rotation, slides the section in or removes it based on the state from before the click, and
 * reports to the listener. The state flag itself flips only when the rotation ends.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.utils.SimpleAnimationListener;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

public class SectionedFormView extends RelativeLayout {

    /**
     * Sentinel for an id attribute that was not set; onFinishInflate throws when the section id
     * still holds it.
     */
    public static final int INVALID_ID = -1;
    // Form elements
    public LinearLayout mCollapsibleSections;
    public ImageView mExpansionArrowBtn;
    /**
     * Id of the LinearLayout that is shown or hidden; onFinishInflate requires it.
     */
    public int mCollapsibleSectionId = INVALID_ID;
    /**
     * Id of the view whose bottom edge the arrow aligns with; a set id also marks that a primary
     * view exists.
     */
    public int mCollapsiblePrimaryId;
    // Form states
    public boolean mIsExpansionArrowDown = false;
    /**
     * When true, the arrow is removed after its first click, so the section can be toggled only
     * once.
     */
    public boolean mSingleExpansion;
    /**
     * When true, no arrow is added and animateExpansionArrow returns at once.
     */
    public boolean mDisableExpansionArrow;
    public View mCollapsiblePrimaryView;
    public ScrollView mScrollView;
    public SectionInteractionListener mListener;
    public String mAnalyticsField;
    public boolean mHasPrimaryViewToCollapse;

    public SectionedFormView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    @TargetApi(21)
    public SectionedFormView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public SectionedFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public SectionedFormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    private void addExpansionArrow() {
        // The layout is inflated without attaching it, so its own params can be copied and
        // extended with RelativeLayout rules before addView.
        final View rootView = CareDroidTheme.from(getContext()).inflate(R.layout.sectioned_form_view_expansion_btn, this, false);

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rootView.getLayoutParams());
        // End and right are both added so the arrow stays on the trailing side whether or not the
        // platform resolves the RTL-aware rule.
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, mCollapsiblePrimaryId);

        mExpansionArrowBtn = (ImageView) rootView.findViewById(R.id.module_contact_edit_phone_section_expand_btn);
        mExpansionArrowBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onExpandClick();
            }
        });

        // The icon is set from the styled start state before the arrow is attached.
        setExpansionArrowState(mIsExpansionArrowDown);
        addView(rootView, params);
    }

    private void animateExpansionArrow() {
        if (mDisableExpansionArrow) {
            return;
        }
        // The button stays disabled while it rotates, so a second click cannot start another
        // animation before the state flips.
        mExpansionArrowBtn.setEnabled(false);

        // A down arrow, meaning a hidden section, turns from 0 to 180 degrees; otherwise it turns
        // back from 180 to 0.
        final int animRes = mIsExpansionArrowDown ? R.anim.rotate_0_180 : R.anim.rotate_180_0;
        final Animation anim = AnimationUtils.loadAnimation(mExpansionArrowBtn.getContext(), animRes);
        anim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag flips only for the animation started here, but the button is re-enabled
                // in either case.
                if (anim == animation) {
                    setExpansionArrowState(!mIsExpansionArrowDown);
                }
                mExpansionArrowBtn.setEnabled(true);
            }
        });
        mExpansionArrowBtn.startAnimation(anim);
    }

    /**
     * @return the {@link ScrollView} which contains this.
     */
    private ScrollView getScrollView() {
        // The first ScrollView found is cached, so later calls skip the walk.
        if (mScrollView != null) {
            return mScrollView;
        }
        ViewParent parent = getParent();
        // The walk climbs through ViewGroup parents and stops at the first parent that is not one,
        // returning null if no ScrollView encloses this view.
        while (parent != null && parent instanceof ViewGroup) {
            if (parent instanceof ScrollView) {
                mScrollView = (ScrollView) parent;
                return mScrollView;
            }
            parent = parent.getParent();
        }
        return null;
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // In the layout editor no attributes are read and all fields keep their defaults.
        if (!isInEditMode()) {
            final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CZSectionedFormView, defStyle, defStyleRes);
            if (ta != null) {
                // Indices follow the order of the CZSectionedFormView styleable array.
                mCollapsibleSectionId = ta.getResourceId(1, INVALID_ID);
                mCollapsiblePrimaryId = ta.getResourceId(0, INVALID_ID);
                mIsExpansionArrowDown = ta.getBoolean(4, false);
                mSingleExpansion = ta.getBoolean(3, false);
                mDisableExpansionArrow = ta.getBoolean(2, false);
                ta.recycle();
            }
        }
    }

    public void onExpandClick() {
        animateExpansionArrow();

        // The flag still holds the state from before this click, because animateExpansionArrow
        // flips it only when its rotation ends. True means the section is hidden, so it slides in
        // using its current height and the enclosing ScrollView.
        if (mIsExpansionArrowDown) {
            ViewUtils.EditorAnimator.sInstance.slideAndFadeIn(mCollapsibleSections, mCollapsibleSections.getHeight(), getScrollView());
            mListener.onExpanded(mAnalyticsField);
        } else {
            ViewUtils.EditorAnimator.sInstance.removeEditorView(mCollapsibleSections, false);
            mListener.onCollapsed(mAnalyticsField);
        }

        // With single expansion, the arrow is removed after its first use if it is still showing.
        if (mSingleExpansion && mExpansionArrowBtn != null && mExpansionArrowBtn.getVisibility() == VISIBLE) {
            ViewUtils.EditorAnimator.sInstance.removeEditorView(mExpansionArrowBtn, true);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        if (mCollapsibleSectionId == INVALID_ID) {
            throw new IllegalStateException("You must specify a layout id for the collapsible section. See attribute: collapsible_section_id");
        }

        mCollapsibleSections = (LinearLayout) findViewById(mCollapsibleSectionId);
        // A start state of arrow down means the section begins hidden.
        if (mIsExpansionArrowDown) {
            mCollapsibleSections.setVisibility(GONE);
        }
        // The primary view is optional; with no id, the flag stays false and the view stays null.
        if (mCollapsiblePrimaryId != INVALID_ID) {
            mHasPrimaryViewToCollapse = true;
            mCollapsiblePrimaryView = findViewById(mCollapsiblePrimaryId);
        }

        if (!mDisableExpansionArrow) {
            addExpansionArrow();
        }
    }

    public void setAnalyticsField(String analyticsField) {
        mAnalyticsField = analyticsField;
    }

    public void setExpansionArrowState(boolean isExpanded) {
        // True shows the expand-more icon, marking the section as collapsed and ready to open.
        mExpansionArrowBtn.setImageResource(isExpanded ? R.drawable.ic_expand_more_grey_24dp : R.drawable.ic_expand_less_grey_24dp);
        mIsExpansionArrowDown = isExpanded;
    }

    public void setListener(SectionInteractionListener listener) {
        // A null listener is replaced by the no-op Fallback, so onExpandClick can call it without
        // a null check.
        mListener = (listener == null ? SectionInteractionListener.Fallback.INSTANCE : listener);
    }

    public interface SectionInteractionListener {
        void onCollapsed(String section);

        void onExpanded(String section);

        /**
         * Shared no-op listener whose callbacks ignore the section name.
         */
        final class Fallback implements SectionInteractionListener {
            public static final SectionInteractionListener INSTANCE = new Fallback();

            @Override
            public void onCollapsed(String section) {
            }

            @Override
            public void onExpanded(String section) {
            }
        }

    }
}
