/*
 * Lists one person's insurance plans and routes user actions to the parent module. onCreate
 * registers footer cards, builds a query for the person's plans not flagged deleted, and picks up
 * the parent callback. The base collection fragment runs the loader under
 * INSURANCE_CARDS_LOADER_ID, and onLoadFinished toggles the empty-state card. A tap opens the
 * viewer and a long press starts a delete action mode. The add button opens a card type selector
 * whose choice launches a scan, and sync events drive the spinner and reload the list.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.Loader;
import com.evvinex.caredroid.ktx.FragmentKt;

import butterknife.BindView;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.android.support.v4.SwipeRefreshLayout;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.events.sync.InsurancePlanSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.InsurancePlan;
import com.evvinex.caredroid.careapp.model.dao.InsurancePlanDao;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.cards.CardScanStatus;
import com.evvinex.caredroid.careapp.ui.cards.InsuranceCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters;
import com.evvinex.caredroid.careapp.ui.modules.wallet.WalletSelectorDialogFragment;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.List;

import app.util.SharedHelpers;

public class InsuranceFragment extends BaseProgressCollectionFragment<InsurancePlan> implements
        ModuleCallback, WalletSelectorDialogFragment.Listener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Both footer cards use position 0, and the click handlers also treat list position 0
     * specially through CARD_EMPTY_STATE_POSITION.
     */
    public static final int CARD_INSURANCE_SCAN_STATUS_POSITION = 0;
    public static final int CARD_EMPTY_STATE_POSITION = 0;
    public static final String TAG = InsuranceFragment.class.getCanonicalName();
    /**
     * Loader id derived from the class name; getLoaderId and getLoader must agree on it for the
     * query loader to be created.
     */
    public static final int INSURANCE_CARDS_LOADER_ID = Authorities.createLoaderId(TAG, "insurance.loaderId");
    /**
     * Fragment tag used both to look for an existing selector dialog and to show the new one.
     */
    public static final String TAG_CARD_TYPE_SELECTOR_DIALOG = Authorities.createKeyConst(TAG, "insurance.cards.dialog.selector");

    @BindView(R.id.module_insurance_toolbar)
    public Toolbar mToolbar;
    @BindView(R.id.module_insurance_swipe_refresh)
    public SwipeRefreshLayoutExt mSwipeRefreshLayout;
    @BindView(R.id.module_insurance_list)
    public ListView mInsuranceCardsList;
    @BindView(R.id.module_insurance_quick_return)
    public QuickReturnLayout mQuickReturnLayout;

    public final ListViewScrollableContainer mListViewScrollableContainer =
            new ListViewScrollableContainer();

    /**
     * Built in onCreate; getLoader passes this field to the loader, so a loader requested before
     * onCreate would receive null.
     */
    public PreparedQuery<InsurancePlan> mInsurancePlansQuery;
    public InsurancePlansAdapter mInsurancePlansAdapter;
    /**
     * Defaults to the fallback instance so callers never need a null check; setCallback keeps that
     * rule.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    public InsuranceLocalSettings mSettings;

    public static InsuranceFragment newInstance(final Uri uri) {
        return BaseFragment.setupInstance(new InsuranceFragment(), uri);
    }

    private void setCallback(final ModuleCallback callback) {
        // A null parent leaves the fallback in place.
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public AdapterExt getAdapter() {
        // Created lazily on first request; the click handlers read mInsurancePlansAdapter
        // directly, so they depend on this having already run.
        if (mInsurancePlansAdapter == null) {
            mInsurancePlansAdapter = new InsurancePlansAdapter(getActivity());
        }
        return mInsurancePlansAdapter;
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mListViewScrollableContainer;
    }

    public int getSelectorTitle() {
        return R.string.wallet_selector_title;
    }

    @Override
    public List<InsurancePlan> getCollectionFromResult(LoaderResult result) {
        return (List<InsurancePlan>) result.mRaw;
    }

    @Override
    public Loader getLoader(final int id, final Bundle args) {
        // Only the insurance loader id is handled; any other id yields null.
        if (id == INSURANCE_CARDS_LOADER_ID) {
            return OrmliteLoader.createLoader(getActivity(), InsurancePlan.class, mInsurancePlansQuery);
        }
        return null;
    }

    @Override
    public int getLoaderId() {
        return INSURANCE_CARDS_LOADER_ID;
    }

    @Override
    public int getContentType() {
        // Same content type that onRefresh and CardDeleteAction pass to the sync.
        return 38;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cards are registered before the view exists; onCreateView attaches the wrapper to the
        // list.
        addCards();
        mInsurancePlansQuery = buildInsurancePlansQuery();
        // The cast throws ClassCastException if the parent fragment is not a ModuleCallback; a
        // missing parent gives null and so the fallback.
        setCallback((ModuleCallback) getParentFragment());
        // Looked up by the same name Config uses for its module, then cast to the insurance
        // settings type.
        mSettings = (InsuranceLocalSettings) SharedHelpers.getModuleSettingsByName("insurance");
        Analytics.getInstance().trackModuleViewed("Insurance", ModuleUri.isEveryone(getUri()));
    }

    private void addCards() {
        // Both cards go into the footer at position 0; onLoadFinished later shows or hides the
        // empty-state card.
        getCardsWrapper().add(CardsWrapper.Builder.create()
                .inFooter().atPosition(CARD_INSURANCE_SCAN_STATUS_POSITION)
                .withFragment(CardScanStatus.newInstance(getUri())));
        getCardsWrapper().add(CardsWrapper.Builder.create()
                .inFooter().atPosition(CARD_EMPTY_STATE_POSITION)
                .withFragment(InsuranceCardEmptyState.newInstance(getUri())));
    }

    private PreparedQuery<InsurancePlan> buildInsurancePlansQuery() {
        try {
            final InsurancePlanDao dao = (InsurancePlanDao) content().getBaseDao(InsurancePlan.class);
            QueryBuilder<InsurancePlan, Long> qb = dao.queryBuilder();
            // Matches rows whose person_local_id equals the person id in the URI and whose
            // is_deleted flag is false.
            qb.where().eq("person_local_id", ModuleUri.getPersonId(getUri())).and().eq("is_deleted", false);
            return qb.prepare();
        } catch (SQLException e) {
            // A query that cannot be built is rethrown unchecked, failing onCreate instead of
            // leaving a null query.
            throw new RuntimeException(e);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The bound view fields are dereferenced only after the base class has created the view.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mQuickReturnLayout.attachQuickReturnToBottom(R.layout.cards_sticky_view);
        mSwipeRefreshLayout.setLocked(false);
        // A sync that began before this view existed still shows as refreshing.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mQuickReturnLayout.setQuickReturnActionListener(R.id.wallet_cards_sticky_view_action_add,
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The add action in the sticky bottom view opens the card type selector.
                        launchCardTypeSelector();
                    }
                });
        getCardsWrapper().attach(mInsuranceCardsList);
        mInsuranceCardsList.setOnScrollListener(mQuickReturnLayout);
        mListViewScrollableContainer.setScrollableView(mInsuranceCardsList);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Navigating up is reported to the parent as a cancelled edit close for
                        // the current person.
                        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                                .forPerson(getUri()).build());
                    }
                }
        );
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_insurance;
    }

    @OnItemClick(R.id.module_insurance_list)
    public void onInsuranceCardClickAsked(final AdapterView<?> parent, final View view,
                                          final int position, final long id) {
        // When position is 0 retrieve NORMAL item otherwise retrieve position - 1
        final int innerPosition = position == CARD_EMPTY_STATE_POSITION ? CARD_EMPTY_STATE_POSITION : position - 1;
        // Trace: list positions 0 and 1 both resolve to adapter item 0, and position 3 resolves to
        // item 2. A null item means nothing is opened.
        final InsurancePlan model = mInsurancePlansAdapter.getItem(innerPosition);
        if (model != null) {
            // Viewer URI for the insurance entity with the plan's local id, forwarded to the
            // parent callback.
            final Uri uri = ModuleUri.performActionViewer().forPerson(getUri())
                    .on("insurance").withId(model.getLocalId()).build();
            mCallback.onModuleActionAsked(uri);
        }
    }

    @OnItemLongClick(R.id.module_insurance_list)
    public boolean onInsuranceCardLongClickAsked(final AdapterView<?> parent, final View view,
                                                 final int position, final long id) {
        boolean isConsumed = false;
        // When position is 0 retrieve NORMAL item otherwise retrieve position - 1
        final int innerPosition = position == CARD_EMPTY_STATE_POSITION ? CARD_EMPTY_STATE_POSITION : position - 1;
        // Same position mapping as onInsuranceCardClickAsked.
        final InsurancePlan item = mInsurancePlansAdapter.getItem(innerPosition);
        if (item != null) {
            // The action mode gets a result URI carrying the plan's local id and this fragment as
            // its callback, so its close requests reach the parent through onModuleActionAsked.
            startActionMode(new InsurancePlanActionMode(getActivity(),
                    ModuleUri.performResult().forPerson(getUri())
                            .on("insurance").withId(item.getLocalId()).build(),
                    InsuranceFragment.this, item));
            // The long press counts as handled only when an item was found.
            isConsumed = true;
        }
        return isConsumed;
    }

    @Override
    public void onModuleActionAsked(final Uri uri) {
        // Forwards action-mode requests to the parent callback.
        mCallback.onModuleActionAsked(uri);
    }

    @Override
    public void onCardTypeSelected(String itemType) {
        // The scan URI carries scanner parameters for the one selected type, rationale_type 2, the
        // person id, and the entity name taken from this module's URI.
        final Uri scanCardUri = ModuleUri.performActionScanCard()
                .withParcelableArgument(CardScanFragment.KEY_CARD_SCANNER_PARAMS, CardScannersParameters.builder()
                        .with(CardScannerParameters.builder(itemType).build())
                        .build())
                .withParameter("rationale_type", 2)
                .forPerson(ModuleUri.getPersonId(getUri()))
                .on(ModuleUri.getEntityName(getUri()))
                .build();
        mCallback.onModuleActionAsked(scanCardUri);
    }

    @Override
    public void onCardTypeSelectorCancelled() {
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh syncs the same content type this fragment reports; onSyncChanged then
        // drives the spinner.
        UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()), new Integer[] {38});
    }

    @Override
    @Subscribe
    public void onSyncChanged(final SyncEvent event) {
        // Events can arrive after the view is gone, so views are touched only while attached.
        if (getView() != null && isAdded() && mQuickReturnLayout != null) {
            if (event.isSuccess() && !event.mIsEntityGone) {
                // Only progress 0 and 100 change the spinner; values in between leave it as is,
                // and a failure or a gone entity always stops it.
                if (event.mProgress == 0) {
                    mSwipeRefreshLayout.setRefreshing(true);
                } else if (event.mProgress == 100) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Subscribe
    public void onSyncInsuranceCardsChanged(final InsurancePlanSyncEvent syncEvent) {
        // Reloads the list only when the insurance plan sync finishes successfully; partial
        // progress and failures are ignored.
        if (syncEvent.getProgress() == 100 && CareDroidException.isSuccess(syncEvent.getResult())) {
            restartCollectionLoaderForPerson(ModuleUri.getPersonId(getUri()));
        }
    }

    @Override
    public void onLoadFinished(final Loader loader, final LoaderResult data) {
        super.onLoadFinished(loader, data);
        // An empty result shows the empty-state footer card and any data removes it;
        // mCollectionCount is read after the base call.
        if (mCollectionCount == 0) {
            getCardsWrapper().attachToView(InsuranceCardEmptyState.TAG);
        } else {
            getCardsWrapper().detachFromView(InsuranceCardEmptyState.TAG);
        }
    }

    /**
     * Shows the card type selector dialog. When a type is picked, {@link #onCardTypeSelected(String)}
     * launches the {@link CardScanFragment} with the extra {@link CardScanFragment#KEY_CARD_SCANNER_PARAMS}
     * built from the selected type.
     */
    private void launchCardTypeSelector() {
        // Uses the child fragment manager, so the dialog belongs to this fragment.
        final FragmentManager fm = getChildFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        // Looks for a selector already present under the same tag.
        final Fragment cardTypeSelectorDialog = fm.findFragmentByTag(TAG_CARD_TYPE_SELECTOR_DIALOG);
        if (cardTypeSelectorDialog != null) {
            ft.remove(cardTypeSelectorDialog);
        }
        ft.addToBackStack(null);
        // The dialog is a WalletSelectorDialogFragment with the title from getSelectorTitle and a
        // cancel label, shown under TAG_CARD_TYPE_SELECTOR_DIALOG.
        FragmentKt.showAllowingStateLoss(WalletSelectorDialogFragment.newInstance(0,
                getSelectorTitle(), R.string.cancel_label), fm, TAG_CARD_TYPE_SELECTOR_DIALOG);
    }
}
