/*
 * Runs a multi-step order wizard inside a ViewPager. Positions 0 to size-1 show the wizard model's
 * current page sequence, and position size is the review page. The model reports page-tree and
 * data changes through ModelCallbacks; each report recomputes the adapter's cut-off so only pages
 * up to the first required unfinished page can be reached, then refreshes the bottom bar. Next and
 * back taps are offered first to the current page fragment when it implements WizardPageListener,
 * and otherwise move the pager. Analytics go through trackOfferInteraction under a per-flow token
 * that survives saved state. Subclasses supply the model, analytics values and leave-flow
 * handling.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.LockableViewPager;
import com.evvinex.caredroid.careapp.utils.DialUtils;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.PairCompat;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.evvinex.caredroid.pods.wizardpager.model.AbstractWizardModel;
import com.evvinex.caredroid.pods.wizardpager.model.ModelCallbacks;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.ui.PageAnalyticsCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.StepPagerStrip;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPageListener;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPagerAdapter;

import java.util.List;

import org.json.JSONObject;

public abstract class BaseOrderFragment extends BaseFragment implements ModuleCallback, ModelCallbacks, PageAnalyticsCallback,
        PageFragmentCallback, WizardPagerAdapter.PagerAdapterCallbacks {

    // ------------------------------------------>
    // Static
    // ------------------------------------------>

    public static final String KEY_WIZARD_MODEL_DATA        = "model";

    public static final String TAG                          = BaseOrderFragment.class.getCanonicalName();

    /**
     * Keeps the offer-complete flag across recreation, so the completion event is not sent again
     * after a rotation.
     */
    private static final String KEY_OFFER_COMPLETE_TRACKED = Authorities.createKeyConst(TAG, "offerComplete");
    /**
     * The token is saved so events from a recreated fragment keep using the same event keys.
     */
    private static final String KEY_ANALYTICS_TOKEN        = Authorities.createKeyConst(TAG, "analyticsToken");

    // ------------------------------------------>
    // Instance
    // ------------------------------------------>

    protected AbstractWizardModel mWizardModel;
    WizardPagerAdapter mPagerAdapter;
    List<Page>                  mCurrentPageSequence;
    /**
     * Becomes true once the review position is selected. From then on, Next and strip taps jump
     * straight back to review instead of stepping forward.
     */
    boolean                     mEditingAfterReview;
    /**
     * When true, the next page-selected event from the strip or the pager is swallowed and the
     * flag is cleared.
     */
    boolean                     mConsumePageSelectedEvent;
    protected boolean                     mHasMedications;
    protected boolean                     mIsNewPatient;

    @BindView(R.id.module_order_refill_by_page_bottom_button_container)
    LinearLayout mBottomButtonContainer;
    @BindView(R.id.module_order_refill_by_page_next_button)
    Button mNextButton;
    @BindView(R.id.module_order_refill_by_page_pager)
    LockableViewPager mPager;
    @BindView(R.id.module_order_refill_by_page_prev_button)
    Button mPrevButton;
    @BindView(R.id.module_order_refill_by_page_pager_strip)
    StepPagerStrip mStepPagerStrip;
    @BindView(R.id.module_order_refill_by_page_toolbar)
    protected Toolbar mToolbar;

    private String mAnalyticToken;

    private boolean mOfferCompleteTracked;

    protected ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    // ------------------------------------------>
    // Fragment Lifecycle
    // ------------------------------------------>

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The subclass must return a non-null model here, since its sequence is read straight
        // away.
        mWizardModel = getWizardModel();
        mCurrentPageSequence = mWizardModel.getCurrentPageSequence();
        // Only an empty token is replaced. A saved token wins over the fresh UTC time, so a
        // restored flow keeps its original event keys.
        if (TextUtils.isEmpty(mAnalyticToken)) {
            final String analyticToken = TimeUtils.getTimeNowUTCStr();
            if (savedInstanceState != null) {
                mAnalyticToken = savedInstanceState.getString(KEY_ANALYTICS_TOKEN, analyticToken);
            } else {
                mAnalyticToken = analyticToken;
            }
        }

        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mToolbar is used right after this call, so the bound views must already be in place when
        // super returns.
        final View root = super.onCreateView(inflater, container, savedInstanceState);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonPressed();
            }
        });

        // The model is loaded from saved state before registering as its listener, so the load
        // does not trigger callbacks into views not yet set up.
        if (savedInstanceState != null) {
            mWizardModel.load(savedInstanceState.getBundle(KEY_WIZARD_MODEL_DATA));
            mOfferCompleteTracked = savedInstanceState.getBoolean(KEY_OFFER_COMPLETE_TRACKED, false);
        }
        mWizardModel.registerListener(this);

        mPagerAdapter = new WizardPagerAdapter(getChildFragmentManager(), this);
        // Keeping as many offscreen pages as there are wizard pages keeps every page fragment
        // alive, so page state is not rebuilt while swiping.
        mPager.setOffscreenPageLimit(mWizardModel.getCurrentPageSequence().size());

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position equal to the sequence size is the review page. Example: with 3 pages,
                // position 3 is review, and Next there leaves the flow.
                if (mPager.getCurrentItem() == mCurrentPageSequence.size()) {
                    onExitAsked(null);

                    // New patients are also sent to the dialer with the completion phone URI after
                    // the exit request.
                    if (mIsNewPatient) {
                        trackPageAnalyticsAction("Done", "Confirm pharmacy order phone call");
                        final Intent intent = IntentUtils.createDialerIntent(Uri.parse(getString(R.string.module_order_refill_complete_phone_uri)));
                        startActivity(intent);
                    }
                } else {
                    if (mEditingAfterReview) {
                        // While editing after review, Next skips the remaining pages and returns
                        // to the adapter's last item.
                        mPager.setCurrentItem(mPagerAdapter.getCount() - 1);
                    } else {
                        final Fragment current = mPagerAdapter.getCurrentItem();
                        // The page gets first refusal. Only a false return from its
                        // onNextButtonClicked runs the default advance.
                        if (current != null && current instanceof WizardPageListener) {
                            boolean handled = ((WizardPageListener) current).onNextButtonClicked();
                            if (!handled) {
                                onNextButtonClicked();
                            }
                        } else {
                            onNextButtonClicked();
                        }
                    }
                }
            }
        });

        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No bounds check is done here. The prev button is hidden at position 0 and on
                // review, so the decrement is not reachable from those positions.
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        });

        return root;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_order_refill;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initializePager();
    }

    private void initializePager() {
        mPager.setAdapter(mPagerAdapter);
        // Strip taps past the adapter's end are clamped to its last item. Example: with a cut-off
        // limiting the adapter to 2 items, tapping step 4 moves to position 1.
        mStepPagerStrip.setOnPageSelectedListener(new StepPagerStrip.OnPageSelectedListener() {
            @Override
            public void onPageStripSelected(int position) {
                if (!mConsumePageSelectedEvent) {
                    position = Math.min(mPagerAdapter.getCount() - 1, position);
                    if (mEditingAfterReview) {
                        mPager.setCurrentItem(mPagerAdapter.getCount() - 1);
                    } else {
                        mPager.setCurrentItem(position);
                    }
                } else {
                    mConsumePageSelectedEvent = false;
                }
            }
        });
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The strip is updated before the consume check, so it tracks the pager even when
                // the event is swallowed.
                mStepPagerStrip.setCurrentPage(position);
                if (mConsumePageSelectedEvent) {
                    mConsumePageSelectedEvent = false;
                    return;
                }

                // Reaching the review position marks that the user has seen review, so later
                // Next taps return there directly.
                mEditingAfterReview = position == mCurrentPageSequence.size();
                updateBottomBar();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Runs after the adapter is attached, so the strip count and cut-off reflect the restored
        // or fresh model before the first bottom-bar update.
        onPageTreeChanged();
        updateBottomBar();
    }

    protected void onNextButtonClicked() {
        onPreMoveToNextPage();
    }

    /**
     * Final so every advance goes through the page's onMoveToNextPage check. A true return means
     * the page moved on or blocked by itself, and the pager is not touched.
     */
    protected final void onPreMoveToNextPage() {
        boolean skipMoving = false;
        // A page that returns true has handled the move itself
        final Fragment current = mPagerAdapter.getCurrentItem();
        if (current != null && current instanceof WizardPageListener) {
            skipMoving = ((WizardPageListener) current).onMoveToNextPage();
        }
        if (!skipMoving) {
            moveToNextPage();
        }
    }

    @Override
    public final void moveToNextPage() {
        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
    }

    @Override
    public boolean onBackButtonPressed() {
        // Always consumes back. Away from review it asks for confirmation, and on review it exits
        // directly.
        if (mPager.getCurrentItem() != mCurrentPageSequence.size()) {
            showCancelDialog();
        } else {
            onExitAsked(null);
        }
        return true;
    }

    // ------------------------------------------>
    // Implements
    // ------------------------------------------>


    @Override
    public void setPageLocked(boolean isLocked) {
        // Locks swiping and strip taps together, so neither can leave the review page once
        // updateBottomBar locks it there.
        mPager.setLocked(isLocked);
        mStepPagerStrip.setEnabled(!isLocked);
    }

    @Override
    public void onModuleActionAsked(Uri uri) {
        mCallback.onModuleActionAsked(uri);

    }

    @Override
    public void onPageTreeChanged() {
        mCurrentPageSequence = mWizardModel.getCurrentPageSequence();
        // The strip shows one more step than there are pages, for the review position.
        mStepPagerStrip.setPageCount(mCurrentPageSequence.size() + 1); // + 1 =
        // review
        if (recalculateCutOffPage()) {
            // The adapter is refreshed only when the cut-off actually moved, which avoids
            // rebuilding pages on every change.
            mPagerAdapter.notifyDataSetChanged();
        }
        updateBottomBar();
    }

    @Override
    public void onPageDataChanged(Page page) {
        // Only required pages affect the cut-off, so data changes on optional pages just refresh
        // the bottom bar.
        if (page.isRequired()) {
            if (recalculateCutOffPage()) {
                mPagerAdapter.notifyDataSetChanged();
            }
        }
        updateBottomBar();
    }

    final void updateBottomBar() {
        int position = mPager.getCurrentItem();
        // Review position: tracking runs on every call here, while the offer-complete event is
        // guarded inside trackReviewPageAnalytics.
        if (position == mCurrentPageSequence.size()) {

            trackReviewPageAnalytics();
            mNextButton.setText(mIsNewPatient?R.string.module_order_refill_complete_done_experience_new_patient:R.string.module_order_refill_complete_done_experience_repeat_patient);
            mNextButton.setTextColor(Color.WHITE);
            mNextButton.setBackgroundColor(CareDroidTheme.getInstance().getColorAccent());
            mNextButton.setEnabled(true);
            mPrevButton.setVisibility(View.INVISIBLE);
            setPageLocked(true);
            if (shouldHideReviewPageBottomBar()) {
                mBottomButtonContainer.setVisibility(View.GONE);
            }
        } else {
            // Position must be below the sequence size here; any position beyond review would
            // throw from get.
            Page page = mCurrentPageSequence.get(position);
            trackOfferInteraction(page.getAnalyticName());
            // Button text priority is the page's string resource, then the page's literal text,
            // then Review or Next depending on mEditingAfterReview.
            if (page.getNextButtonStringRes() != 0) {
                mNextButton.setText(page.getNextButtonStringRes());
            } else if (!TextUtils.isEmpty(page.getNextButtonText())) {
                mNextButton.setText(page.getNextButtonText());
            } else {
                mNextButton.setText(mEditingAfterReview ? R.string.pods_wizard_review : R.string.pods_wizard_next);
            }
            boolean next_button_enabled = page.isNextButtonEnabled();
            mNextButton.setTextColor(next_button_enabled ? CareDroidTheme.getInstance().getColorAccent() : getResources().getColor(R.color.grey_500));
            mNextButton.setBackgroundColor(Color.TRANSPARENT);
            mNextButton.setEnabled(next_button_enabled);
            // Prev is hidden on the first page, so it never steps below position 0.
            mPrevButton.setVisibility(position <= 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    protected boolean shouldHideReviewPageBottomBar() {
        return false;
    }

    private void trackReviewPageAnalytics() {
        trackOfferInteraction(getReviewFragmentAnalyticsPageValue());
        // The flag, restored from saved state, limits trackOfferComplete to one call per flow.
        if (!mOfferCompleteTracked) {
            mOfferCompleteTracked = true;
            trackOfferComplete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here, not in onDestroyView, matches the registration made in onCreateView
        // for as long as the model is held.
        mWizardModel.unregisterListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(KEY_WIZARD_MODEL_DATA, mWizardModel.save());
        outState.putBoolean(KEY_OFFER_COMPLETE_TRACKED, mOfferCompleteTracked);
        outState.putString(KEY_ANALYTICS_TOKEN, mAnalyticToken);
    }

    @Override
    public Page onGetPage(String key) {
        return mWizardModel.findByKey(key);
    }

    protected void trackOfferComplete() {

        final String valueScreen = getReviewFragmentAnalyticsPageValue();
        // Only these two exact review values send an event. Any other review value sends nothing.
        boolean is_out_pharmacy = TextUtils.equals(valueScreen, "Sorry Charlie");
        boolean isTransferOrderPlaced = TextUtils.equals(valueScreen, "Done");

        if (is_out_pharmacy) {
            Analytics.getInstance().trackOfferUnavailableExternal();
        } else if (isTransferOrderPlaced) {
            Analytics.getInstance().trackOfferCompletedExternal();
        }
    }

    public void setCallback(ModuleCallback callback) {
        mCallback = (callback == null) ? ModuleCallback.Fallback.INSTANCE
                : callback;
    }

    // ------------------------------------------>
    // Abstract
    // ------------------------------------------>

    protected abstract AbstractWizardModel getWizardModel();

    protected abstract void onLeaveFlowClicked();

    protected abstract String getReviewFragmentAnalyticsPageValue();

    protected abstract String getAnalyticsOfferName();

    protected abstract String getAnalyticsOfferType();

    protected abstract void getOfferInteractionAdditionalsProperties(String pageName, String action, JSONObject oProperties);

    public abstract int getPreviouslyOrderedMedsCount();

    /**
     * Returns null unless a subclass overrides it.
     */
    @Override
    public Fragment getReviewFragment() {
        return null;
    }

    // ------------------------------------------>
    // Utils
    // ------------------------------------------>

    /**
     * Set the page cut off value (index of last validated page to display). For example, if you have a sequence A-B -C with page A valid, page B not
     * completed, page C not completed and you want to display only page A-B, then you set the cut off page to 1 corresponding to page B. Of course you
     * have to make sure that page B is valide or data is complete for page set with index less than 1.
     */
    private boolean recalculateCutOffPage() {
        // Returns whether the cut-off changed. The cut-off is the index of the first required,
        // incomplete page, or size + 1 when none is blocking. Example: pages A, B, C with B
        // required and incomplete gives cut-off 1. If all are complete, cut-off is 4, which leaves
        // the review position reachable.
        boolean changed = false;
        int cutoff = mCurrentPageSequence.size() + 1;
        for (int i = 0; i < mCurrentPageSequence.size(); i++) {
            Page page = mCurrentPageSequence.get(i);
            if (page.isRequired() && !page.isCompleted()) {
                cutoff = i;
                break;
            }
        }

        if (mPagerAdapter.getCutOffPage() != cutoff) {
            mPagerAdapter.setCutOffPage(cutoff);
            changed = true;
        }
        return changed;
    }

    @Override
    public List<Page> getCurrentPageSequence() {
        return mCurrentPageSequence;
    }

    public Fragment getCurrentFragment() {
        return mPagerAdapter.getCurrentItem();
    }

    @Override
    public void onPageChanged(Fragment oldFragment, Fragment newFragment) {

    }

    // ------------------------------------------>
    // Private Methods
    // ------------------------------------------>

    private void showCancelDialog() {
         new AlertDialog.Builder(getActivity()).setTitle(R.string.module_order_refill_dialog_cancel_title)
                .setMessage(R.string.module_order_refill_dialog_cancel_message)
                .setNegativeButton(R.string.module_order_refill_dialog_cancel_call_us, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        trackOfferInteraction("Abandoned offer panel", "Call me clicked");
                        DialUtils.dialAdmin(getBaseActivity());
                    }
                })
                 .setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {

                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         trackOfferInteraction("Abandoned offer panel", "Not clicked");
                     }
                 })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        trackOfferInteraction("Abandoned offer panel", "Yes clicked");
                        onLeaveFlowClicked();
                    }
                }).show();
        trackOfferInteraction("Abandoned offer panel", "Page viewed");
    }

    @Override
    public void trackPageAnalyticsAction(String page, String action) {
        trackPageAnalyticsAction(page, action, null);
    }
    @Override
    public void trackPageAnalyticsAction(String page, String action, JSONObject properties) {
        trackOfferInteraction(page, action, properties);
    }

    private void trackOfferInteraction(String screenName) {
        trackOfferInteraction(screenName, null, null);
    }

    final void trackOfferInteraction(String screenName, String interaction) {
        trackOfferInteraction(screenName, interaction, null);
    }

    private void trackOfferInteraction(String screenName, String interaction, JSONObject properties) {
        // A caller-supplied object is filled in place rather than copied, so the caller sees the
        // added properties.
        JSONObject oProperties = properties;
        if (oProperties == null) {
            oProperties = new JSONObject();
        }
        Analytics.put(oProperties, "Offer type", getAnalyticsOfferType());
        final String offerName = getAnalyticsOfferName();
        if (!TextUtils.isEmpty(offerName)) {
            Analytics.put(oProperties, "Offer name", offerName);
        }
        final int previouslyOrderedMedCount = getPreviouslyOrderedMedsCount();
        // Any previously ordered medication marks the user as an existing patient. A count of zero
        // or less means a new patient.
        final String offerStatus = previouslyOrderedMedCount > 0 ? "Existing patient lead" : "New patient lead";
        Analytics.put(oProperties, "Med count", previouslyOrderedMedCount);
        Analytics.put(oProperties, "Offer status", offerStatus);

        // The subclass hook runs before Page and the flow-type tweak are written.
        getOfferInteractionAdditionalsProperties(screenName, interaction, oProperties);
        Analytics.put(oProperties, "Page", screenName);
        Analytics.put(oProperties, "Test: Pharmacy Flow Type", Analytics.sTweakPharmacyFlowType.get());

        // UTM pairs from an optional "ciuri" parcelable argument are added as properties when
        // present.
        final Uri ciUri = (Uri) ModuleUri.getParcelableArguments(getUri(), "ciuri");
        if (ciUri != null) {
            final List<PairCompat<String, String>> utmProperties = ModuleCiUri.getUtmProperties(ciUri);
            if (utmProperties != null && !utmProperties.isEmpty()) {
                for (PairCompat<String, String> p : utmProperties) {
                    Analytics.put(oProperties, p.first, p.second);
                }
            }
        }

        // The screen and interaction are joined without a separator. Example: "Abandoned offer
        // panel" with "Yes clicked" yields the key "Abandoned offer panelYes clicked@" followed by
        // the token. Repeats within a flow share a key, while a new token gives new keys.
        String eventName = screenName;
        if (!TextUtils.isEmpty(interaction)) {
            Analytics.put(oProperties, "Action", interaction);
            eventName += interaction;
        }
        Analytics.getInstance().trackEventOnce(String.format("%s@%s", eventName, mAnalyticToken), "Offer interaction", oProperties);
    }
        /**
         * Records each backgrounding of the flow under the current offer name, without using the
         * per-flow token key.
         */
        @Override
        public void onAppBackgrounded() {
            super.onAppBackgrounded();
            final Analytics anaInstance = Analytics.getInstance();
            anaInstance.trackEvent(Analytics.builder()
                    .trace()
                    .name("Offer flow backgrounded")
                    .customProperty("Offer name", getAnalyticsOfferName()).build());
        }

}
