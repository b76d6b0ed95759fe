/*
 * Card shown after a card scan finishes, for the person in its URI. CardStateLoader finds that
 * person's oldest card still flagged need_trigger. When the load completes, onContentRestored
 * fills the texts, which differ for wallet and insurance cards, and attaches the card, or detaches
 * it when nothing is pending. Reloads are started when the segment person loads, when this card's
 * own update succeeds, and when a card sync for the person finishes successfully. A swipe or the
 * action button detaches the card and clears need_trigger on the card shown; that update's success
 * event reloads, so a next pending card, if any, appears. Loads run through
 * Content.edit().perform, and a reload is skipped while one is still running.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.UpdateContentEvent;
import com.evvinex.caredroid.careapp.events.sync.CardsSyncEvent;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.dao.CardDao;
import com.evvinex.caredroid.careapp.ui.common.SwipeDismissTouchListener;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsResolver;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.squareup.otto.Subscribe;

import java.util.List;

public class CardScanComplete extends CardFragment implements SwipeDismissTouchListener.DismissCallbacks {

    // ------------------------------------------------------
    // Constants
    // ------------------------------------------------------

    public static final String TAG = CardScanComplete.class.getCanonicalName();

    /**
     * The two ids tell this card's own load and update results apart from other events on the
     * shared bus.
     */
    public static final int CARD_STATE_LOADER_ID = Authorities.createLoaderId(TAG, "card_state.loader");
    public static final int CARD_SCAN_UPDATER_ID = Authorities.createLoaderId(TAG, "card_scan_complete.updater");

    // ------------------------------------------------------
    // Binded Members
    // ------------------------------------------------------

    @BindView(R.id.insurance_card_scan_complete_root)
    public View mRootView;

    @BindView(R.id.insurance_card_scan_complete_title)
    public TextView mTitleText;

    @BindView(R.id.insurance_card_scan_complete_details)
    public SpannableTextView mDetailsText;

    @BindView(R.id.insurance_card_scan_complete_action_manage)
    public Button mManageText;

    // ------------------------------------------------------
    // Members
    // ------------------------------------------------------

    public CardsResolver mCardsResolver;

    public CardStateLoader mCardStateLoader;

    public SwipeDismissTouchListener mSwipeDismissTouchListener;

    // ------------------------------------------------------
    // Constructor
    // ------------------------------------------------------

    public static CardScanComplete newInstance(final Uri uri) {
        final CardScanComplete fragment = new CardScanComplete();
        return setupInstance(fragment, uri);
    }

    /**
     * Results are left in mutable fields, which onContentRestored reads once the load event
     * arrives.
     */
    public static final class CardStateLoader implements RunnableExt {

        public final Uri mUri;
        public final Content mContent;

        public boolean mIsComplete;
        public Card mCard;

        private CardStateLoader(final Uri uri, final Content content) {
            mUri = uri;
            mContent = content;
        }

        // Looks up the oldest card of the person that still needs its completion prompt
        @Override
        public void run() throws Exception {
            final CardDao cardDao = (CardDao) mContent.getBaseDao(Card.class);
            final QueryBuilder<Card, Long> queryBuilder = cardDao.queryBuilder();
            // Ascending order on created_timestamp puts the oldest card first: with pending cards
            // created at t1 < t2, the t1 card is shown first, and the t2 card appears once the t1
            // card is dismissed.
            queryBuilder.orderBy("created_timestamp", true)
                    .where()
                    .eq("person_local_id", ModuleUri.getPersonId(mUri))
                    .and()
                    .eq("need_trigger", true);
            // mIsComplete is reset before the query runs, so a query that throws leaves it false.
            mIsComplete = false;

            final List<Card> cards = cardDao.query(queryBuilder.prepare());
            if (cards != null && cards.size() > 0) {
                mIsComplete = true;
                // When nothing matches, mCard keeps its earlier value; onContentRestored checks
                // mIsComplete before using it.
                mCard = cards.get(0);
            } else mIsComplete = false;
        }
    }

    // ------------------------------------------------------
    // Class Methods
    // ------------------------------------------------------

    private boolean isWalletCard() {
        return mCardsResolver.isWalletCard(mCardStateLoader.mCard);
    }

    private void reloadCardStateLoader() {
        final Content controller = Content.get();
        // If a load with this id is still running, the new request is dropped and that load's
        // result is used.
        if (!controller.edit().isLoading(CARD_STATE_LOADER_ID))
            controller.edit().perform(CARD_STATE_LOADER_ID, mCardStateLoader, null);
    }

    private void dismiss() {
        try {
            // Clears need_trigger only on the card that is shown.
            UpdateBuilder<Card, Long> updateBuilder = Content.get().getBaseDao(Card.class).updateBuilder();
            updateBuilder.updateColumnValue("need_trigger", false);
            // The update is limited to the id of the card currently held by the loader.
            updateBuilder.where().idEq(Content.get().getBaseDao(Card.class).extractId(mCardStateLoader.mCard));

            // When this succeeds, an UpdateContentEvent with CARD_SCAN_UPDATER_ID reaches
            // onContentUpdated, which reloads the state.
            Content.get().edit().update(CARD_SCAN_UPDATER_ID, Card.class, updateBuilder.prepare());
        } catch (Exception exception) {
            // A failed update is reported rather than thrown; the card has already been detached
            // by the caller.
            CareDroidBugReport.report("Failed to update insurance card scan completed state", exception);
        }
    }

    // ------------------------------------------------------
    // Interfaces
    // ------------------------------------------------------

    @Override
    public void onSegmentPeopleLoaded(final Person person) {
        reloadCardStateLoader();
    }

    // ------------------------------------------------------
    // Interfaces (SwipeDismissTouchListener.DismissCallbacks)
    // ------------------------------------------------------

    @Override
    public boolean canDismiss(final Object token) {
        // Every swipe is allowed to dismiss the card.
        return true;
    }

    @Override
    public void onDismiss(final View view, final Object token) {
        // The card is detached before the database update, so it disappears whatever the update's
        // outcome.
        detachSelf();

        dismiss();
    }

    // ------------------------------------------------------
    // Inherited methods
    // ------------------------------------------------------

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public int getCardLayout() {
        return R.layout.insurance_card_scan_complete;
    }

    @Override
    public void onCreate(final Bundle instance) {
        super.onCreate(instance);
        // The loader captures this fragment's URI here, so it queries the same person for the
        // fragment's whole lifetime.
        mCardStateLoader = new CardStateLoader(getUri(), Content.get());
        mCardsResolver = new CardsResolver(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        mSwipeDismissTouchListener = new SwipeDismissTouchListener(mRootView, null, this);
        // fillAfter keeps the swiped-away state, so resetViewDrawState is called before the card
        // is shown again for a next card.
        mSwipeDismissTouchListener.setFillAfter(true);
        mSwipeDismissTouchListener.setCollapseAnimation(false);
        mRootView.setOnTouchListener(mSwipeDismissTouchListener);

        return contentView;
    }

    // ------------------------------------------------------
    // Binded Event Handlers
    // ------------------------------------------------------

    @OnClick
    public void onStateActionClickAsked() {
        // A wallet card opens the wallet view as a modal; any other card opens the insurance view,
        // which is not modal.
        if (isWalletCard())
            mCallback.onModuleActionAsked(
                    ModuleUri.performActionView().modal()
                            .forPerson(getUri())
                            .on("wallet")
                            .build()
            );
        else
            mCallback.onModuleActionAsked(
                    ModuleUri.performActionView()
                            .forPerson(getUri())
                            .on("insurance")
                            .build()
            );

        // Detach and dismiss follow the navigation request, as in onDismiss.
        detachSelf();

        dismiss();
    }

    // ------------------------------------------------------
    // Event management (Content)
    // ------------------------------------------------------

    @Subscribe
    public void onContentUpdated(final UpdateContentEvent event) {
        // Events are ignored whenever ensureView returns false.
        if (!ensureView()) return;
        // Only a successful result from this card's own updater triggers a reload.
        if (event != null && CareDroidException.isSuccess(event.mResult) && event.mLoaderId == CARD_SCAN_UPDATER_ID) reloadCardStateLoader();
    }

    @Subscribe
    public void onContentRestored(final ContentOperationEvent event) {
        if (!ensureView()) return;

        if (event != null && event.isSuccess() && event.mLoaderId == CARD_STATE_LOADER_ID) {
            if (mCardStateLoader.mIsComplete) {
                final Card card = mCardStateLoader.mCard;
                // A complete state without a card returns here, neither attaching nor detaching
                // the card.
                if (card == null) return;

                // The whole formatted label is lowercased, and that same string goes into the
                // details text and into colorify, so the highlighted span matches the embedded
                // text exactly.
                final String label = getString(R.string.insurance_card_scan_common_label, card.mLabel).toLowerCase();
                final boolean isWalletCard = isWalletCard();

                mTitleText.setText(isWalletCard ? R.string.id_card_scan_complete_title : R.string.insurance_card_scan_complete_title);
                mManageText.setText(isWalletCard ? R.string.id_card_scan_complete_action_manage : R.string.insurance_card_scan_complete_action_manage);

                final String details = getString(isWalletCard ? R.string.id_card_scan_complete_details :
                        R.string.insurance_card_scan_complete_details, label);
                mDetailsText.setText(details);
                mDetailsText.colorify(CareDroidTheme.getInstance().getPrimaryColor(), true, label);

                mSwipeDismissTouchListener.resetViewDrawState();

                // The card is attached only after every text is set and the swipe state has been
                // reset.
                attachSelf();

            } else detachSelf();
        }
    }

    // ------------------------------------------------------
    // Event management (Insurance Card)
    // ------------------------------------------------------

    @Subscribe
    public void onSyncInsuranceCardChanged(final CardsSyncEvent event) {
        if (!ensureView()) return;

        // A reload happens only when the sync reports 100 progress, succeeded, and is for the same
        // person id as this card's URI.
        if (event.mProgress == 100 && CareDroidException.isSuccess(event.mResult) &&
                event.mLocalId == ModuleUri.getPersonId(getUri())) {
            reloadCardStateLoader();
        }
    }
}
