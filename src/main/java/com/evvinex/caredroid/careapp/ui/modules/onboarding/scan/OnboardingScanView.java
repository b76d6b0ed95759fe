/*
 * Runs a card-scanning onboarding wizard as a fragment. The wizard model builds its pages from a
 * CardsCompletion read from the module URI. A WizardPagerAdapter shows those pages in a lockable
 * ViewPager, and a step strip mirrors the position with one extra review step after the last page.
 * The model calls back onPageTreeChanged and onPageDataChanged, which refresh the page list, the
 * adapter cut-off and the bottom buttons. onAttach must build the model before onCreateView
 * restores it and registers this listener; scanner bus events advance pages, and exits go to the
 * ModuleCallback taken from the parent fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.scan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindColor;
import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsCompletion;
import com.evvinex.caredroid.careapp.ui.modules.onboarding.common.OnboardingEvent;
import com.evvinex.caredroid.careapp.ui.view.LockableViewPager;
import com.evvinex.caredroid.careapp.ui.view.StepPagerStrip;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.evvinex.caredroid.pods.wizardpager.model.AbstractWizardModel;
import com.evvinex.caredroid.pods.wizardpager.model.ModelCallbacks;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.ui.PageAnalyticsCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPagerAdapter;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.json.JSONObject;

public class OnboardingScanView extends BaseFragment implements ModuleCallback, ModelCallbacks,
                                                                PageAnalyticsCallback,
                                                                PageFragmentCallback,
                                                                WizardPagerAdapter.PagerAdapterCallbacks {

    public static final String TAG = OnboardingScanView.class.getCanonicalName();
    /**
     * Key under which the module URI must carry the CardsCompletion parcelable; onAttach throws
     * IllegalArgumentException when it is absent.
     */
    public static final String KEY_CARDS_SCAN_COMPLETION = Authorities.createKeyConst(TAG, "onboarding.scan.cards_completion");
    /**
     * Saved-state key for mAnalyticToken, so a recreated fragment keeps building the same
     * analytics event keys.
     */
    private static final String KEY_ANALYTICS_TOKEN = Authorities.createKeyConst(TAG, "analyticsToken");
    /**
     * Saved-state key for the bundle produced by mWizardModel.save() and read back by load() in
     * onCreateView.
     */
    private static final String KEY_WIZARD_MODEL_DATA = "onboarding_scan_model";

    /**
     * Loader id released in onDestroyView.
     */
    private static final int CARDS_LOADER_ID = Authorities.createLoaderId(TAG, "cards.loaderId");

    private AbstractWizardModel mWizardModel;
    /**
     * Cached page list from the model. A pager index equal to its size means the review step, and
     * several methods test for exactly that.
     */
    private List<Page> mCurrentPageSequence;
    private WizardPagerAdapter mPagerAdapter;
    /**
     * Never null: setCallback swaps null for Fallback.INSTANCE, so call sites skip null checks.
     */
    private ModuleCallback mCallback = Fallback.INSTANCE;
    /**
     * UTC timestamp text appended to every analytics event key as "name@token", tying tracked
     * events to one run of this wizard.
     */
    private String mAnalyticToken;

    @BindView(R.id.module_onboarding_scan_pager)
    LockableViewPager mPager;

    @BindView(R.id.module_onboarding_scan_pager_strip)
    StepPagerStrip mStepPagerStrip;

    @BindView(R.id.module_onboarding_scan_bton_prev)
    Button mPrevButton;

    @BindView(R.id.module_onboarding_scan_bton_next)
    Button mNextButton;

    /**
     * Text colour of the next button while the current page does not allow moving on.
     */
    @BindColor(R.color.grey_500)
    int mDisabledColor;

    /**
     * setRetainInstance(true) keeps this instance, and so mAnalyticToken, across configuration
     * changes; this is why onCreate only fills the token when it is still empty.
     */
    public static OnboardingScanView newInstance(Uri uri) {
        OnboardingScanView fragment = new OnboardingScanView();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_scan;
    }

    public void setCallback(ModuleCallback callback) {
        this.mCallback = callback == null ? Fallback.INSTANCE : callback;
    }

    /**
     * Builds a fresh wizard model on each attach from the URI arguments, so the model and page
     * list exist before onCreateView uses them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        final CardsCompletion cardsCompletion = (CardsCompletion) ModuleUri.getParcelableArguments(getUri(), KEY_CARDS_SCAN_COMPLETION);

        if (cardsCompletion == null) {
            throw new IllegalArgumentException("You should provide the cards completion as a parcelable argument (key: " + KEY_CARDS_SCAN_COMPLETION + ")");
        }

        mWizardModel = new OnboardingScanWizardModel(getActivity(), getUri(), cardsCompletion);

        mCurrentPageSequence = mWizardModel.getCurrentPageSequence();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance already holds a token. Otherwise the saved one is restored, and a
        // new timestamp is used on a first start or when none was saved.
        if (TextUtils.isEmpty(mAnalyticToken)) {
            final String timestamp = TimeUtils.getTimeNowUTCStr();
            mAnalyticToken = savedInstanceState != null ? savedInstanceState.getString(KEY_ANALYTICS_TOKEN, timestamp) : timestamp;
        }

        // The parent fragment must implement ModuleCallback, or the cast throws
        // ClassCastException; having no parent yields the Fallback callback.
        this.setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        
        // Saved page data is loaded before the listener and adapter are set up, so the first
        // onPageTreeChanged below sees restored state.
        if (savedInstanceState != null) {
            mWizardModel.load(savedInstanceState.getBundle(KEY_WIZARD_MODEL_DATA));
        }
        mWizardModel.registerListener(this);

        mPagerAdapter = new WizardPagerAdapter(getChildFragmentManager(), this);

        // Sets an offscreen limit equal to the page count so every wizard page fragment stays
        // alive while paging and keeps its state.
        mPager.setOffscreenPageLimit(mWizardModel.getCurrentPageSequence().size());

        mPager.setAdapter(mPagerAdapter);
        mStepPagerStrip.setOnPageSelectedListener(new StepPagerStrip.OnPageSelectedListener() {
            @Override
            public void onPageStripSelected(final int position) {
                // The strip has size + 1 steps while the adapter may expose fewer items, so a
                // tapped step is clamped to the last adapter position.
                final int posi = Math.min(mPagerAdapter.getCount() - 1, position);
                if (mPager.getCurrentItem() != posi) {
                    mPager.setCurrentItem(posi);
                }
            }
        });

        // Keeps the strip highlight and the bottom buttons in step with swipes and programmatic
        // page moves.
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                mStepPagerStrip.setCurrentPage(position);
                updateBottomBar();
            }
        });

        // Called once directly to set the strip count, the adapter cut-off and the buttons for the
        // initial page sequence.
        onPageTreeChanged();

        updateBottomBar();

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the review step the button reads Done and closes the module; otherwise it
                // advances one page.
                if (mPager.getCurrentItem() == mCurrentPageSequence.size()) {
                    onExitAsked(null);
                } else {
                    moveToNextPage();
                }
            }
        });

        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous button is invisible on the first page and on the review step, so in
                // practice this only runs from index 1 onward.
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        getLoaderManager().destroyLoader(CARDS_LOADER_ID);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(KEY_WIZARD_MODEL_DATA, mWizardModel.save());
        outState.putString(KEY_ANALYTICS_TOKEN, mAnalyticToken);
    }

    @Override
    public boolean onBackButtonPressed() {
        // Inside the wizard, back asks for confirmation first; on the review step it closes at
        // once. Returning true always consumes the back press.
        if (mPager.getCurrentItem() != mCurrentPageSequence.size()) {
            showCancelDialog();
        } else {
            onExitAsked(null);
        }
        return true;
    }

    @Override
    public Fragment getReviewFragment() {
        // Fragment that the adapter shows at the extra review position.
        return OnboardingScanReview.newInstance(getUri());
    }

    @Override
    public Page onGetPage(final String key) {
        return mWizardModel.findByKey(key);
    }

    @Override
    public final void moveToNextPage() {
        // No bounds check here; ViewPager clamps the requested item to the adapter's range.
        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
    }

    @Override
    public void onExitAsked(final Uri processedUri) {
        // Asks the parent to close the module and send its result for the person in the module
        // URI; back and Done pass a null result URI.
        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseSend()
                .withModuleResultUri(processedUri)
                .forPerson(getUri())
                .on("onboarding_scan")
                .build());
    }

    @Subscribe
    public void onScannerInfoReceived(final ScannerEvent event) {
        // The Handler binds to the looper of the calling thread, and the 1.5 s delay lets the
        // scanner's result settle before the page moves. By then the view may be gone, so
        // ensureView and the pager checks run inside the runnable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ensureView() && event != null && !event.mScannerResults.isEmpty()) {
                    // Only the first result is read, and only CARD_SCAN results act.
                    final ScannerResult scannerResult = event.mScannerResults.get(0);
                    switch (scannerResult.mType) {
                        case CARD_SCAN: {
                            // The index check excludes the review step, which has no Page.
                            if (mPager != null && mCurrentPageSequence != null && mPager.getCurrentItem() < mCurrentPageSequence.size()) {
                                // The page is read before moveToNextPage, so both analytics events
                                // name the page that was scanned and not the next one.
                                final Page currentPage = mCurrentPageSequence.get(mPager.getCurrentItem());
                                if (!scannerResult.mSessionCancelled) {
                                    moveToNextPage();
                                    trackPageAnalyticsAction(currentPage.getAnalyticName(), "Scan succeeded");
                                } else {
                                    trackPageAnalyticsAction(currentPage.getAnalyticName(), "Scan canceled");
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }, 1500L);
    }

    @Override
    public void setPageLocked(boolean locked) {
        // Locking stops swiping and strip taps together; the buttons still move pages
        // programmatically.
        mPager.setLocked(locked);
        mStepPagerStrip.setEnabled(!locked);
    }

    @Override
    public List<Page> getCurrentPageSequence() {
        return mCurrentPageSequence;
    }

    @Override
    public void onPageDataChanged(final Page page) {
        // Only a required page can change the cut-off, so data changes on other pages just refresh
        // the buttons.
        if (page.isRequired()) {
            if (recalculateCutOffPage()) {
                mPagerAdapter.notifyDataSetChanged();
            }
        }

        updateBottomBar();
    }

    @Override
    public void onPageTreeChanged() {
        mCurrentPageSequence = mWizardModel.getCurrentPageSequence();
        // The strip has one more step than the page list so the review step is shown.
        mStepPagerStrip.setPageCount(mCurrentPageSequence.size() + 1); // + 1 = review step
        if (recalculateCutOffPage()) {
            mPagerAdapter.notifyDataSetChanged();
        }
        updateBottomBar();
    }

    @Override
    public void onPageChanged(final Fragment fragment, final Fragment oldFragment) {
        // Nothing to do here
    }

    @Override
    public void onModuleActionAsked(final Uri uri) {
        // Passes child actions straight through to the parent callback.
        mCallback.onModuleActionAsked(uri);
    }

    private void showCancelDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.module_onboarding_dialog_cancel_title)
                .setMessage(R.string.module_onboarding_dialog_cancel_message)
                .setPositiveButton(R.string.module_onboarding_dialog_cancel_nok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        trackPageAnalyticsAction("Abandoned onboarding panel", "Continue onboarding");
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.module_onboarding_dialog_cancel_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        trackPageAnalyticsAction("Abandoned onboarding panel", "Cancel onboarding");
                        onExitAsked(null);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void updateBottomBar() {
        // Reaching the review step posts OnboardingEvent.done() and locks paging each time this
        // branch runs, so the user can only press Done or back.
        if (mPager.getCurrentItem() == mCurrentPageSequence.size()) {
            mNextButton.setText(R.string.pods_wizard_done);
            mNextButton.setTextColor(Color.WHITE);
            mNextButton.setBackgroundColor(CareDroidTheme.getInstance().getPrimaryColor());
            mNextButton.setEnabled(true);

            mPrevButton.setVisibility(View.INVISIBLE);

            EventProvider.get().post(OnboardingEvent.done());
            setPageLocked(true);
        } else {
            Page page = mCurrentPageSequence.get(mPager.getCurrentItem());
            // Logs a page view keyed by page name and token each time the bar refreshes on a
            // wizard page.
            trackOnboardingScanInteraction(page.getAnalyticName());
            // A string resource id of 0 means the page sets no custom label, so the default Next
            // text is used.
            if (page.getNextButtonStringRes() != 0) {
                mNextButton.setText(page.getNextButtonStringRes());
            } else {
                mNextButton.setText(R.string.pods_wizard_next);
            }

            // The page decides whether it can be left; a disabled button is also greyed.
            final boolean next = page.isNextButtonEnabled();
            mNextButton.setTextColor(next ? CareDroidTheme.getInstance().getPrimaryColor() : mDisabledColor);
            mNextButton.setBackgroundColor(Color.TRANSPARENT);
            mNextButton.setEnabled(next);

            mPrevButton.setVisibility(mPager.getCurrentItem() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Finds the first required, incomplete page and makes it the adapter cut-off; it returns true
     * only when the cut-off changed, so callers refresh the adapter then. Example: with pages
     * [required+completed, required+incomplete, optional], the cut-off is 1. With three pages and
     * none blocking, it is 3 + 1 = 4, one past the review position.
     */
    private boolean recalculateCutOffPage() {
        // Cut off the pager adapter at first required page that isn't completed
        int cutOffPage = mCurrentPageSequence.size() + 1;
        for (int i = 0; i < mCurrentPageSequence.size(); i++) {
            Page page = mCurrentPageSequence.get(i);
            if (page.isRequired() && !page.isCompleted()) {
                cutOffPage = i;
                break;
            }
        }

        if (mPagerAdapter.getCutOffPage() != cutOffPage) {
            mPagerAdapter.setCutOffPage(cutOffPage);
            return true;
        }
        return false;
    }

    /**
     * Send an event for a step of the onboarding scan
     *
     * @param page       Page of the onboarding scan
     */
    private void trackOnboardingScanInteraction(String page) {
        final JSONObject attributes = new JSONObject();
        Analytics.put(attributes, "Onboarding type", "Insurance/ID cards");
        Analytics.put(attributes, "Page", page);
        // The event key is "page@token", for example "Insurance@" plus the token.
        Analytics.getInstance()
                .trackEventOnce(String.format("%s@%s", page, mAnalyticToken), "Onboarding profile view", attributes);
    }

    /**
     * Send an event for a step of the onboarding scan
     *
     * @param page       Page of the onboarding scan
     * @param action     Action tracked on the page
     * @param attributes Attributes of the analytics
     */
    @Override
    public void trackPageAnalyticsAction(final String page, final String action, final JSONObject attributes) {
        // A caller's attributes object is filled in place with the three fixed keys; null gets a
        // new object.
        final JSONObject attrs = attributes != null ? attributes : new JSONObject();
        Analytics.put(attrs, "Onboarding type", "Insurance/ID cards");
        Analytics.put(attrs, "Page", page);
        Analytics.put(attrs, "Action", action);
        // This key is built from the action and the token, not the page, so the same action on two
        // pages gives the same key.
        Analytics.getInstance()
                .trackEventOnce(String.format("%s@%s", action, mAnalyticToken), "Onboarding profile action", attrs);
    }

    @Override
    public void trackPageAnalyticsAction(final String page, final String action) {
        // Convenience form with no extra attributes.
        trackPageAnalyticsAction(page, action, null);
    }

}
