/*
 * Review page of the card-scan onboarding step. It loads the person's non-deleted cards, works out
 * which of the insurance and driver-license scans are done, and sets the title and subtitle to
 * match. The card query is prepared in onCreate from the fragment URI, the loader starts in
 * onViewCreated and stops in onDestroyView, and each load result goes through refreshView. When
 * nothing is scanned, the subtitle gets a bold, clickable zone that exits the wizard to an
 * insurance view. An OnboardingEvent sets mDone and reloads, after which a no-cards state is
 * tracked once per analytics token.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.scan;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.dao.CardDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsCompletion;
import com.evvinex.caredroid.careapp.ui.modules.onboarding.common.OnboardingEvent;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.evvinex.caredroid.pods.wizardpager.ui.PageAnalyticsCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

public class OnboardingScanReview extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

    private static final int CARDS_LOADER_ID = Authorities.createLoaderId(TAG, "cards.loaderId");

    /**
     * Bundle key that keeps the analytics token across fragment recreation.
     */
    private static final String KEY_ANALYTICS_TOKEN = Authorities.createKeyConst(TAG, "analyticsToken");

    @BindView(R.id.module_onboarding_scan_page_review_title)
    TextView mTitle;

    @BindView(R.id.module_onboarding_scan_page_review_sub_title)
    SpannableTextView mSubTitle;

    private CardsCompletion mCardsCompletion;

    private ModuleCallback mCallback;
    private PreparedQuery<Card> mInsuranceCardsQuery;
    private PageFragmentCallback mPageFragmentCallback;
    /**
     * Set only by an OnboardingEvent; until then, refreshView updates the view but sends no
     * analytics.
     */
    private boolean mDone;
    /**
     * Joined into the event key so that trackEventOnce counts once per token; it survives
     * recreation through the saved state.
     */
    private String mAnalyticToken;
    private PageAnalyticsCallback mPageAnalyticsCallback;

    public OnboardingScanReview() {
        super();
        mCardsCompletion = new CardsCompletion();
        mCallback = ModuleCallback.Fallback.INSTANCE;
        mPageFragmentCallback = PageFragmentCallback.FALLBACK;
        mPageAnalyticsCallback = PageAnalyticsCallback.FALLBACK;
    }

    public static OnboardingScanReview newInstance(Uri uri) {
        final OnboardingScanReview fragment = new OnboardingScanReview();

        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);

        return fragment;
    }

    private static PreparedQuery<Card> buildInsuranceCardsQuery(Content content, Uri fragmentUri) {
        try {
            QueryBuilder<Card, Long> builder = ((CardDao) content.getBaseDao(Card.class)).queryBuilder();
            builder.where().eq("person_local_id", ModuleUri.getPersonId(fragmentUri)).and().eq("is_deleted", false);

            return builder.prepare();
        } catch (SQLException e) {
            // A query that cannot be prepared becomes an unchecked exception, so onCreate fails
            // instead of going on with no query.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here, before onViewCreated starts the loader that passes it to the session list
        // loader.
        mInsuranceCardsQuery = buildInsuranceCardsQuery(Content.get(), getUri());

        // The field is empty only on the first onCreate of an instance. Saved state restores the
        // earlier token, and the current UTC time string serves both as a fresh token and as the
        // default when the bundle lacks the key.
        if (TextUtils.isEmpty(mAnalyticToken)) {
            final String now = TimeUtils.getTimeNowUTCStr();
            if (savedInstanceState != null) {
                mAnalyticToken = savedInstanceState.getString(KEY_ANALYTICS_TOKEN, now);
            } else {
                mAnalyticToken = now;
            }
        }

        // Default callback to parent
        setCallback((ModuleCallback) getParentFragment());
    }

    public void setCallback(ModuleCallback callback) {
        mCallback = (callback != null) ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mPageFragmentCallback = (PageFragmentCallback) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mPageFragmentCallback = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_ANALYTICS_TOKEN, mAnalyticToken);
    }

    @Subscribe
    public void onboardingEventDoneAsked(OnboardingEvent event) {
        // Otto subscriber for OnboardingEvent; it is ignored unless the view is present and the
        // cards loader exists and is not reset.
        final Loader<LoaderResult> loader = getLoaderManager().getLoader(CARDS_LOADER_ID);
        if (!ensureView() || (loader == null) || (loader.isReset())) {
            // Not there or content not ready
            return;
        }
        // Set before the restart so the refreshView that follows the reload can send analytics.
        mDone = true;

        // Kick a reload of data source (will trigger a refreshView after load)
        getLoaderManager().restartLoader(CARDS_LOADER_ID, null, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Make sure turn on the wheels....
        getLoaderManager().initLoader(CARDS_LOADER_ID, null, this);
    }

    @Override
    public void onDestroyView() {
        // Destroyed before super, so the loader started in onViewCreated ends with this view.
        getLoaderManager().destroyLoader(CARDS_LOADER_ID);
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_scan_page_review;
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        if (id == CARDS_LOADER_ID) {
            return content().getSyncableDao(Card.class).getSessionListLoader(getBaseActivity(), mInsuranceCardsQuery, true);
        }
        // Any other id gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult result) {
        // A null result or a null raw list leaves the view as it was; otherwise the raw list is
        // taken as a list of Card.
        if ((loader.getId() == CARDS_LOADER_ID) && (result != null) && result.mRaw != null) {
            // Got our data: refresh the view
            refreshView((List<Card>) result.mRaw);
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
        // NOOP
    }

    private void refreshView(List<Card> cards) {
        if (!ensureView()) {
            return;
        }

        // Sets the completion flags read below from the loaded cards.
        mCardsCompletion.mark(getContext(), cards);

        // Strings & colors and co first
        final String clickableZone = getString(R.string.module_onboarding_scan_page_review_sub_title_clickable);

        String page = null;
        JSONObject properties = new JSONObject();
        Analytics.put(properties, "Onboarding type", "Insurance/ID cards");

        boolean clickable;
        // There are three outcomes. No card gives the none texts and a clickable zone; one of the
        // two gives the review title with the partial subtitle; both give the review title with
        // the complete subtitle. Example: insurance done and license not gives the review title,
        // the partial subtitle, no clickable zone and a page still null, so nothing is tracked.
        if (!mCardsCompletion.mInsuranceCardScanCompleted && !mCardsCompletion.mDriverLicenseCardScanCompleted) {
            mTitle.setText(R.string.module_onboarding_scan_page_review_none_title);
            mSubTitle.setText(R.string.module_onboarding_scan_page_review_none_sub_title);
            clickable = true; // Not even one done..
            page = "No cards scanned";
        } else {
            clickable = false;
            // At least one card done
            if (mCardsCompletion.mInsuranceCardScanCompleted && !mCardsCompletion.mDriverLicenseCardScanCompleted) {
                // Only one, the other is missing
                mTitle.setText(R.string.module_onboarding_scan_page_review_title);
                mSubTitle.setText(R.string.module_onboarding_scan_page_review_partial_sub_title);
            } else if (!mCardsCompletion.mInsuranceCardScanCompleted && mCardsCompletion.mDriverLicenseCardScanCompleted) {
                // Only one, the other is missing
                mTitle.setText(R.string.module_onboarding_scan_page_review_title);
                mSubTitle.setText(R.string.module_onboarding_scan_page_review_partial_sub_title);
            } else {
                // Both Done
                mTitle.setText(R.string.module_onboarding_scan_page_review_title);
                mSubTitle.setText(R.string.module_onboarding_scan_page_review_complete_sub_title);
            }
        }

        if (clickable) {
            // Boldify and click the visit action
            mSubTitle.boldify(CareDroidTheme.getInstance().getPrimaryColor(), clickableZone);
            // Tapping the zone asks the wizard to exit toward a modal view of the person's
            // insurance entity, built from this fragment's URI.
            mSubTitle.clickify(CareDroidTheme.getInstance().getPrimaryColor(), true, new SpannableTextView.ClickifyListener() {
                @Override
                public void onClick(View view, int start, String text) {
                    final Uri scheduleNextVisitUri = ModuleUri.performActionView()
                            .modal()
                            .forPerson(getUri())
                            .on("insurance")
                            .build();

                    mPageFragmentCallback.onExitAsked(scheduleNextVisitUri);
                }
            }, clickableZone);
        }

        // Only the no-cards case sets page, so only that case is tracked, and only once mDone is
        // set. With token T the event key is "No cards scanned@T", so trackEventOnce sends it once
        // per token.
        if (mDone && !TextUtils.isEmpty(page)) {

            Analytics.put(properties, "Page", page);
            // Track a page view
            Analytics.getInstance().trackEventOnce(String.format("%s@%s", page, mAnalyticToken),
                    "Onboarding profile view", properties);
        }
    }
}
