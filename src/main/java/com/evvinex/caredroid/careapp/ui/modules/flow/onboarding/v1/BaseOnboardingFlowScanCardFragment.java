/*
 * Drives an onboarding page where the user scans one kind of card for the current person. A loader
 * queries that person's non-deleted cards that carry the subclass's label, and the first match
 * becomes mCard, which picks the title and the scan-button text. Tapping scan asks the module
 * callback to open the card scanner. The outcome returns as a ScannerEvent on the event bus, and
 * the first successful scan for this label advances the flow.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v1;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.dao.CardDao;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.BaseOnboardingFlowPageFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters;
import com.evvinex.caredroid.careapp.ui.view.PillButton;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

/**
 * Base onboarding page that can be used to scan cards such as Driver's Licenses
 * or Health Insurance.
 */
public abstract class BaseOnboardingFlowScanCardFragment extends BaseOnboardingFlowPageFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

    private static final String TAG = BaseOnboardingFlowScanCardFragment.class.getSimpleName();
    /**
     * Saved-state key for mCardScanned, derived from the class tag.
     */
    private static final String KEY_CARD_SCANNED = Authorities.createKeyConst(TAG, "cardScanned");

    @BindView(R.id.module_onboarding_flow_scan_card_header_icon)
    ImageView mIcon;
    @BindView(R.id.module_onboarding_flow_scan_card_title)
    TextView mTitle;
    @BindView(R.id.module_onboarding_flow_scan_card_scan_button)
    PillButton mScanButton;

    /**
     * Made again in every onCreate from a random UUID and never saved, so a recreated fragment
     * starts a fresh loader under a new id.
     */
    private int mCardLoaderId;
    /**
     * Set once a successful scan has queued navigation, and saved and restored so that a recreated
     * page does not advance twice; nothing here resets it.
     */
    private boolean mCardScanned;

    /**
     * First matching card from the latest load, or null before the first load and when none
     * exists; subclasses read it.
     */
    protected Card          mCard;

    /*
     * Life cycle
     */


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCardLoaderId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        mCardScanned = savedInstanceState.getBoolean(KEY_CARD_SCANNED, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIcon.setImageResource(getIconRes());
        // Started on each view creation and destroyed in onDestroyView, so load results only
        // arrive while the bound views exist.
        getLoaderManager().initLoader(mCardLoaderId, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_CARD_SCANNED, mCardScanned);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getLoaderManager().destroyLoader(mCardLoaderId);
    }

    /*
     * Implementation
     */

    private PreparedQuery<Card> buildCardQuery() {
        try {
            // Rows must match the person's local id, be not deleted and carry exactly this label
            // after single quotes are doubled, so "Driver's License" is compared as "Driver''s
            // License". A SQLException surfaces unchecked from onCreateLoader.
            QueryBuilder<Card, Long> builder = ((CardDao) content().getBaseDao(Card.class)).queryBuilder();
            builder.where()
                    .eq("person_local_id", mOnboardingFlowCallback.getPerson().getLocalId())
                    .and().eq("is_deleted", false)
                    .and().eq("label", getCardLabel().replaceAll("'", "''"));
            return builder.prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /*
     * Listeners
     */

    @OnClick(R.id.module_onboarding_flow_scan_card_scan_button)
    protected void onScanClicked() {
        trackOnboardingActionEvent("Scan tapped");
        // Requests one scanner configured for this card label, for the current person and this
        // page's entity; the result returns through onScannerEventFinished.
        mModuleCallback.onModuleActionAsked(ModuleUri
                .performActionScanCard()
                .withParcelableArgument(CardScanFragment.KEY_CARD_SCANNER_PARAMS, CardScannersParameters.builder()
                        .with(CardScannerParameters.builder(getCardLabel()).build())
                        .build())
                .withParameter("rationale_type", 2)
                .forPerson(mOnboardingFlowCallback.getPerson().getLocalId())
                .on(ModuleUri.getEntityName(getUri()))
                .build());
    }

    /*
     * {@link LoaderManager.LoaderCallbacks} implementation
     */

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        return id != mCardLoaderId ? null : Content.get().getSyncableDao(Card.class).getSessionListLoader(getContext(), buildCardQuery(), true);
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult data) {
        if (loader.getId() == mCardLoaderId) {
            // Unchecked cast: the session list loader is assumed to deliver a List<Card> in mRaw.
            List<Card> cards = (List<Card>) data.mRaw;
            mCard = cards.isEmpty() ? null : cards.get(0);
            // If the card is not null, then this card is not the first card.
            mTitle.setText(mCard == null
                                   ? mOnboardingFlowCallback.isSomeoneElse() ? getTitleSomeoneElse() : getTitle()
                                   : mOnboardingFlowCallback.isSomeoneElse() ? getTitleAnotherSomoneElse() : getTitleAnother()
            );
            // Set after mCard is updated, because subclasses choose this string resource id from
            // mCard.
            mScanButton.setText(getScanButtonText());
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
    }

    @Subscribe
    public void onScannerEventFinished(ScannerEvent event) {
        // Results for other labels are skipped, and several matching successes in one event still
        // post navigation only once.
        for (ScannerResult result: event.mScannerResults) {
            if (TextUtils.equals(result.mCardLabel, getCardLabel())) {
                if (result.mSessionCancelled) {
                    trackOnboardingActionEvent("Scan canceled");
                } else {
                    trackOnboardingActionEvent("Scan succeeded");
                    if (!mCardScanned) {
                        mCardScanned = true;
                        // The handler will ask the callback to move to the next screen only if the view has not been destroyed.
                        // The handler will delay this action with a post to prevent any synchronous layout call when the state of the fragment changes.
                        // The ensure screen check ensures there is not NPE when onNextPage() asks to navigate.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ensureView()) {
                                    onNextPageAsked();
                                }
                            }
                        });
                    }
                }

            }
        }
    }

    /*
     * Template methods
     */

    protected abstract int getIconRes();
    protected abstract String getTitle();
    protected abstract String getTitleSomeoneElse();
    protected abstract String getTitleAnother();
    protected abstract String getTitleAnotherSomoneElse();
    /**
     * Used both in the card query and to match ScannerResult.mCardLabel, so it must equal the
     * label the scanner reports.
     */
    protected abstract String getCardLabel();
    protected abstract int getScanButtonText();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_flow_scan_card;
    }
}
