/*
 * Shows one person's wallet cards in a list, with swipe-to-refresh tied to sync events and footer
 * prompt cards that ask the user to scan a driver's license or photo ID. onAttach registers the
 * footer cards and onCreate builds the settings, the query, the callback and the post processor.
 * onCreateView then wires the views and attaches the footer cards to the list. The loader runs
 * mCardsQuery and then mPostProcessor, and onCardsLoadFinished reads what the processor's
 * CardLoader found to show or hide each prompt. User actions leave as module URIs passed to
 * mCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.Loader;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;

import butterknife.BindView;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.android.support.v4.SwipeRefreshLayout;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.events.sync.CardsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.dao.CardDao;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.cards.CardScanStatus;
import com.evvinex.caredroid.careapp.ui.cards.DriversLicenseScanPromptCard;
import com.evvinex.caredroid.careapp.ui.cards.PhotoIdScanPromptCard;
import com.evvinex.caredroid.careapp.ui.common.CardLoader;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsResolver;
import com.evvinex.caredroid.careapp.ui.modules.insurance.CardActionMode;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.util.SharedHelpers;

public class WalletFragment extends BaseProgressCollectionFragment<Card> implements ModuleCallback, WalletSelectorDialogFragment.Listener, SwipeRefreshLayout.OnRefreshListener {

    // ================================================================================================================
    // CONSTS
    // ================================================================================================================

    public static final String TAG = WalletFragment.class.getCanonicalName();

    /**
     * The only id getLoader answers; any other id gets a null loader.
     */
    public static final int WALLET_CARDS_LOADER_ID = Authorities.createLoaderId(TAG, "wallet.loaderId");

    public static final int CARD_EMPTY_STATE_POSITION = 0;

    /**
     * Footer positions used in onAttach: scan status at 0, driver's license prompt at 1, photo ID
     * prompt at 2.
     */
    public static final int CARD_DRIVERS_LICENSE_POSITION = 1;

    public static final int CARD_PHOTO_ID_POSITION = 2;

    public static final int CARD_INSURANCE_SCAN_STATUS_POSITION = 0;

    /**
     * Lets launchCardTypeSelector find and remove an existing selector dialog in the child
     * fragment manager before showing a new one.
     */
    public static final String TAG_CARD_TYPE_SELECTOR_DIALOG =
            Authorities.createKeyConst(TAG, "wallet.cards.dialog.selector");

    /**
     * Values for the IN clause in buildCardsQuery, so only cards with one of these labels are
     * loaded.
     */
    public static final List<String> sLabels;

    static {
        sLabels = new ArrayList<>();
        // Doubles each apostrophe, so the value compared in the query is "Driver''s License".
        sLabels.add("Driver's License".replaceAll("'", "''"));
        sLabels.add("Photo ID");
    }

    // ================================================================================================================
    // INSTANCE
    // ================================================================================================================

    @BindView(R.id.module_wallet_list)
    public ListView mWalletCardsList;

    @BindView(R.id.module_wallet_quick_return)
    public QuickReturnLayout mQuickReturnLayout;

    @BindView(R.id.module_wallet_toolbar)
    public Toolbar mToolbar;

    @BindView(R.id.module_wallet_swipe_refresh)
    public SwipeRefreshLayoutExt mSwipeRefreshLayout;

    /**
     * Starts as Fallback.INSTANCE, and setCallback keeps it non-null, so forwarding actions never
     * needs a null check.
     */
    public ModuleCallback mCallback = Fallback.INSTANCE;

    public WalletLocalSettings mSettings;

    /**
     * Shared between the loader, which runs its CardLoader, and onCardsLoadFinished, which reads
     * mDriversCard and mPhotoIdCard afterwards.
     */
    public PostProcessor mPostProcessor;

    /**
     * Built once in onCreate from the person id in the URI and reused by every loader getLoader
     * creates.
     */
    public PreparedQuery<Card> mCardsQuery;

    /**
     * Created lazily in getAdapter; the click handlers read this field directly, so it must exist
     * before any click arrives.
     */
    public WalletAdapter mWalletAdapter;

    /**
     * Returned by getScrollableContainer; its scrollable view is set in onCreateView.
     */
    public final ListViewScrollableContainer mListViewScrollableContainer = new ListViewScrollableContainer();

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSettings = (WalletLocalSettings) SharedHelpers.getModuleSettingsByName("wallet");

        // Needs the URI's person id and must run before getLoader, which passes this query to the
        // loader.
        mCardsQuery = buildCardsQuery();

        // A parent fragment that does not implement ModuleCallback makes this cast throw; a null
        // parent falls back to Fallback.INSTANCE.
        setCallback((ModuleCallback) getParentFragment());

        mPostProcessor = new PostProcessor(getContext(), getUri());

        Analytics.getInstance().trackModuleViewed("Photo ID", ModuleUri.isEveryone(getUri()));
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The bound views used below are read only after super returns the inflated view.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mQuickReturnLayout.attachQuickReturnToBottom(R.layout.cards_sticky_view);
        mSwipeRefreshLayout.setLocked(false);
        // Matches the spinner to any sync already running when the view is created.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());
        mSwipeRefreshLayout.setOnRefreshListener(this);

        FloatingActionButton actionAddView =
                (FloatingActionButton) mQuickReturnLayout.findQuickReturnBottomView(
                R.id.wallet_cards_sticky_view_action_add);
        actionAddView.setOnClickListener(v -> launchCardTypeSelector());

        // Puts the footer cards registered in onAttach into the list.
        getCardsWrapper().attach(mWalletCardsList);

        // List scroll events drive the quick-return layout that holds the bottom sticky view
        // attached above.
        mWalletCardsList.setOnScrollListener(mQuickReturnLayout);

        mListViewScrollableContainer.setScrollableView(mWalletCardsList);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's navigation button reports a cancelled edit/close action for
                // everyone.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                        .forEveryone()
                        .build());
            }
        });

        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // onAttach runs before onCreate and onCreateView, so all three cards are registered before
        // the wrapper is attached to the list.
        getCardsWrapper().add(CardsWrapper.Builder.create()
                .inFooter()
                .atPosition(CARD_INSURANCE_SCAN_STATUS_POSITION)
                .withFragment(CardScanStatus.newInstance(getUri())));
        getCardsWrapper().add(CardsWrapper.Builder.create()
                .inFooter()
                .atPosition(CARD_DRIVERS_LICENSE_POSITION)
                .withFragment(DriversLicenseScanPromptCard.newInstance(getUri())));
        getCardsWrapper().add(CardsWrapper.Builder.create()
                .inFooter()
                .atPosition(CARD_PHOTO_ID_POSITION)
                .withFragment(PhotoIdScanPromptCard.newInstance(getUri())));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRefresh() {
        // Syncs only this person's data of type 38, the value getContentType returns.
        UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()),
                new Integer[]{38});
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Subscribe
    public void onSyncChanged(SyncEvent event) {
        // make sure the view & fragment are still working
        final View view = getView();
        // Bus events can arrive after the view is destroyed or the bindings are cleared
        // (mQuickReturnLayout is null then), so those events are ignored.
        if (view == null || !isAdded() || mQuickReturnLayout == null) {
            return;
        }

        // A failed sync or a removed entity always stops the spinner.
        if (!event.isSuccess() || event.mIsEntityGone) {
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            // Progress 0 starts the spinner and 100 stops it; any other value, such as 50, leaves
            // it unchanged.
            switch (event.mProgress) {
                case 0:
                    mSwipeRefreshLayout.setRefreshing(true);
                    break;
                case 100:
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(@NonNull Loader loader, @Nullable LoaderResult result) {
        super.onLoadFinished(loader, result);

        // Runs after the base class has handled the result.
        onCardsLoadFinished();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_wallet;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mListViewScrollableContainer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getContentType() {
        return 38;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLoaderId() {
        return WALLET_CARDS_LOADER_ID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Loader getLoader(final int id, @Nullable Bundle args) {
        Loader loader = null;
        if (id == WALLET_CARDS_LOADER_ID) {
            // The loader runs the prepared query and then hands the result to mPostProcessor.
            loader = OrmliteLoader.createLoader(getActivity(), Card.class, mCardsQuery, mPostProcessor);
        }
        return loader;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Card> getCollectionFromResult(@NonNull LoaderResult result) {
        // Unchecked cast: the raw loader result is taken to be the card list from the query.
        return (List<Card>) result.mRaw;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AdapterExt getAdapter() {
        // Created once and reused, so every caller and the click handlers share one adapter.
        if (mWalletAdapter == null) {
            mWalletAdapter = new WalletAdapter(getActivity());
        }
        return mWalletAdapter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onModuleActionAsked(@NonNull final Uri action) {
        mCallback.onModuleActionAsked(action);
    }

    public int getSelectorTitle() {
        return R.string.wallet_selector_title;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCardTypeSelected(final String label) {
        // Asks for a card scan configured with just the chosen label, for the person and entity
        // taken from this fragment's URI.
        mCallback.onModuleActionAsked(
                ModuleUri.performActionScanCard()
                        .withParcelableArgument(CardScanFragment.KEY_CARD_SCANNER_PARAMS,
                                CardScannersParameters.builder()
                                        .with(CardScannerParameters.builder(label)
                                                .build())
                                        .build())
                        .withParameter("rationale_type", 2)
                        .forPerson(ModuleUri.getPersonId(getUri()))
                        .on(ModuleUri.getEntityName(getUri()))
                        .build());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCardTypeSelectorCancelled() {
        // do nothing as no card selected
    }

    public void setCallback(final ModuleCallback callback) {
        // Null becomes Fallback.INSTANCE, so mCallback is never null.
        mCallback = callback != null ? callback : Fallback.INSTANCE;
    }

    @SuppressWarnings("UnusedDeclaration")
    @OnItemClick(R.id.module_wallet_list)
    public void onWalletCardClickAsked(
            final AdapterView<?> parent, final View view, int position, final long id) {
        Card card;

        // positions are offset by the number of header views in the list
        position = position - mWalletCardsList.getHeaderViewsCount();

        // With one header view, tapping list position 1 reads adapter item 0; a null card does
        // nothing.
        card = mWalletAdapter.getItem(position);
        if (card != null) {
            mCallback.onModuleActionAsked(ModuleUri.performActionViewer()
                    .forPerson(getUri())
                    .on("wallet")
                    .withId(card.getLocalId())
                    .build());
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    @OnItemLongClick(R.id.module_wallet_list)
    public boolean onInsuranceCardLongClickAsked(
            final AdapterView<?> parent, final View view, int position, final long id) {
        Card card;
        boolean longClickHandled = false;

        // positions are offset by the number of header views in the list
        position = position - mWalletCardsList.getHeaderViewsCount();

        card = mWalletAdapter.getItem(position);
        if (card != null) {
            // Starts a contextual action mode for the card, tied to a result URI built from its
            // local id.
            startActionMode(
                    new CardActionMode(getActivity(),
                            ModuleUri.performResult()
                                    .forPerson(getUri())
                                    .on("wallet")
                                    .withId(card.getLocalId())
                                    .build(), this, card));
            // Returning true consumes the long press; with no card the press stays unconsumed.
            longClickHandled = true;
        }
        return longClickHandled;
    }

    @Subscribe
    public void onSyncInsuranceCardsChanged(CardsSyncEvent event) {
        // Reloads the collection only when a card sync has finished (progress 100) and succeeded.
        if (event.mProgress == 100 && CareDroidException.isSuccess(event.mResult)) {
            restartCollectionLoaderForPerson(ModuleUri.getPersonId(getUri()));
        }
    }

    public void onCardsLoadFinished() {

        // With at least one card, asks the callback to open the default viewer on the first
        // adapter item.
        if (mCollectionCount > 0) {
            mCallback.onModuleActionAsked(ModuleUtils.makeDefaultViewerUri(getUri(), mWalletAdapter.getItem(0)));
        }

        // A driver's license found by CardLoader hides its prompt; without one, the prompt is
        // attached only if that person's setting allows it (default true).
        if (mPostProcessor.mCardLoader.mDriversCard != null) {
            getCardsWrapper().detachFromView(DriversLicenseScanPromptCard.TAG);
        } else {
            if (mSettings.getShowDriversLicensePrompt(ModuleUri.getPersonId(getUri()))) {
                getCardsWrapper().attachToView(DriversLicenseScanPromptCard.TAG);
            }
        }

        // Same rule for the photo ID prompt and its own per-person setting.
        if (mPostProcessor.mCardLoader.mPhotoIdCard != null) {
            getCardsWrapper().detachFromView(PhotoIdScanPromptCard.TAG);
        } else {
            if (mSettings.getShowPhotoIdPrompt(ModuleUri.getPersonId(getUri()))) {
                getCardsWrapper().attachToView(PhotoIdScanPromptCard.TAG);
            }
        }
    }

    private void launchCardTypeSelector() {
        final FragmentManager fm = getChildFragmentManager();

        final FragmentTransaction ft = fm.beginTransaction();

        // remove current one if any
        Fragment fragment = fm.findFragmentByTag(TAG_CARD_TYPE_SELECTOR_DIALOG);
        // Removing the old dialog in the same transaction keeps a second selector from stacking on
        // the first.
        if (fragment != null) {
            ft.remove(fragment);
        }

        // Adding to the back stack lets the back button pop this transaction, which dismisses the
        // dialog.
        ft.addToBackStack(null);

        WalletSelectorDialogFragment
                .newInstance(1, getSelectorTitle(), R.string.cancel_label)
                .show(ft, TAG_CARD_TYPE_SELECTOR_DIALOG);
    }

    private PreparedQuery<Card> buildCardsQuery() {
        try {
            CardDao dao = (CardDao) content().getBaseDao(Card.class);
            QueryBuilder<Card, Long> queryBuilder = dao.queryBuilder();
            // Matches cards that belong to this person, are not deleted and carry a label from
            // sLabels.
            queryBuilder.where()
                    .eq("person_local_id", ModuleUri.getPersonId(getUri()))
                    .and()
                    .eq("is_deleted", false)
                    .and()
                    .in("label", sLabels);
            return queryBuilder.prepare();
        } catch (SQLException e) {
            // Wrapped as unchecked, so a failure to build the query throws out of onCreate.
            throw new RuntimeException(e);
        }
    }

    public static WalletFragment newInstance(final Uri uri) {
        // Creating the fragment here passes the module URI through setupInstance, and getUri and
        // the query depend on it.
        return BaseFragment.setupInstance(new WalletFragment(), uri);
    }

    /**
     * Runs after the query as the loader's post step; running the CardLoader fills the found-card
     * fields that onCardsLoadFinished reads.
     */
    public static class PostProcessor implements LoaderResult.PostLoaderProcessor {

        public CardLoader mCardLoader;

        public CardsResolver mCardsResolver;

        public PostProcessor(final Context context, final Uri uri) {
            mCardsResolver = new CardsResolver(context);
            mCardLoader = new CardLoader(context, uri, mCardsResolver);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object postQueryProcessor(@NonNull final LoaderResult result) {
            try {
                // Failures are reported rather than thrown, so the load still finishes; this step
                // always returns null.
                mCardLoader.run();
            } catch (Exception e) {
                CareDroidBugReport.report("Failed to retrieve cards", e);
            }
            return null;
        }
    }
}
