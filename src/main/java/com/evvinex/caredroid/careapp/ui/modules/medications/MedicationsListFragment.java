/*
 * Base list screen for medications: it builds a ListView with header cards, pull-to-refresh sync
 * and quick-return scrolling, and leaves the data query to subclasses through getLoader().
 * onAttach registers the offers and scan cards, onCreate reads the medications module settings,
 * and onCreateView binds views, wires the swipe gesture to refresh() and attaches the cards to the
 * list. Scroll events go to this fragment's QuickReturnLayout and, if one is set, to a parent's.
 * Sync events from the Otto bus start and stop the refresh spinner, and showing the fragment again
 * starts a sync for the URI's person.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.app.Activity;
import android.os.Bundle;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.MedicationsRemindersSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.cards.MedicationsCardScan;
import com.evvinex.caredroid.careapp.ui.cards.OffersCard;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.squareup.otto.Subscribe;

public abstract class MedicationsListFragment extends BaseProgressCollectionFragment {


    /* Constant =================================================== */
    public static final long CARD_OFFERS_ID = Authorities.createItemId();
    /**
     * Both header cards are registered with position 0, in the order offers then scan inside
     * onAttach.
     */
    public static final int CARD_OFFERS_POSITION = 0;
    public static final long CARD_SCAN_UPLOAD_ID = Authorities.createItemId();
    public static final int CARD_SCAN_UPLOAD_POSITION = 0;

    /* Views ====================================================== */
    ListView mMedicationsList;
    QuickReturnLayout mQuickReturnLayout;
    SwipeRefreshLayoutExt mSwipeRefreshLayout;

    /* Members ==================================================== */
    protected MedicationLocalSettings mSettings;

    /**
     * Optional outer quick-return layout. While it is null, scroll events reach only this
     * fragment's own layout.
     */
    QuickReturnLayout mParentQuickReturnLayout;
    /* Constructors =============================================== */
    public MedicationsListFragment() {
    }

    /* LifeCycle ================================================== */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cards are registered here, before onCreateView attaches the wrapper to the list.
        getCardsWrapper().add(CardsWrapper.Builder.create()
                .inHeader()
                .atPosition(CARD_OFFERS_POSITION)
                .withFragment(OffersCard.newInstance(getUri())));
        getCardsWrapper().add(CardsWrapper.Builder.create()
                .inHeader()
                .atPosition(CARD_SCAN_UPLOAD_POSITION)
                .withFragment(MedicationsCardScan.newInstance(getUri())));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looks up the module registered as "medications"; the cast requires its settings to be
        // MedicationLocalSettings.
        mSettings = (MedicationLocalSettings) ModulesProvider.getInstance().get("medications").getModuleSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binds the view fields used below; the returned unbinder is released in onDestroyView.
        mUnbinder = ButterKnife.bind(this, view);

        // Moves the refresh spinner down by the quick-return top view height so it appears below
        // that view.
        mSwipeRefreshLayout.applyProgressViewOffset((int) getResources().getDimension(R.dimen.quick_return_top_view_height));
        // If a sync is already running when the view is built, the spinner starts in the
        // refreshing state.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        mMedicationsList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mMedicationsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Every scroll callback goes to this fragment's layout first and then to the
                // parent layout, when one exists.
                mQuickReturnLayout.onScrollStateChanged(view, scrollState);

                if (mParentQuickReturnLayout != null) {
                    mParentQuickReturnLayout.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mQuickReturnLayout.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                if (mParentQuickReturnLayout != null) {
                    mParentQuickReturnLayout.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });

        mMedicationsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Top padding is added as a header with no data and isSelectable false, before the wrapper
        // attaches its cards. Bottom padding is added as a footer afterwards.
        mMedicationsList.addHeaderView(createTopPaddingView(), null, false);
        getCardsWrapper().attach(mMedicationsList);
        mMedicationsList.addFooterView(createBottomPaddingView(), null, false);

        return view;
    }

    public void setParentQuickReturnLayout(QuickReturnLayout parentQuickReturnLayout) {
        mParentQuickReturnLayout = parentQuickReturnLayout;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Becoming visible again triggers a sync, the same as a pull-to-refresh.
            refresh();
        }
    }

    final void refresh() {
        // Syncs only the person whose id is encoded in this fragment's URI.
        UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tells the base collection fragment to wait for that person's collection.
        setWaitForLoadCollectionForPersonId(ModuleUri.getPersonId(getUri()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        mUnbinder.unbind();
    }

    /* ContentLoader hook ======================================== */
    protected abstract Loader getLoader();

    @Override
    public Loader getLoader(int loaderId, Bundle extras) {
        // The loader id and extras are ignored, so each subclass supplies exactly one loader.
        return getLoader();
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult loaderResult) {
        super.onLoadFinished(loader, loaderResult);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_medications_list;
    }

    // Utils ------------------------------------------------------------------------------------------- //
    @Override
    protected int getContentType() {
        return 2;
    }

    public AdapterView getAdapterView() {
        return mMedicationsList;
    }

    @Subscribe
    public void onSyncMedicationsRemindersChanged(final MedicationsRemindersSyncEvent event) {
        // Reminder sync progress is passed on to the base collection handler with the event's
        // local id, result and progress.
        onSyncCollectionChange(event.getLocalId(), event.getResult(), event.getProgress());
    }

    @Subscribe
    @Override
    public void onSyncChanged(final SyncEvent event) {
        // While syncing and not cancelled, progress 0 turns the spinner on, 100 falls through and
        // turns it off, and any other value such as 50 leaves it unchanged. A finished or
        // cancelled sync always turns it off.
        if (event.mIsSyncing && !event.mCancelled) {
            if (event.mProgress == 0) {
                mSwipeRefreshLayout.setRefreshing(true);
                return;
            }
            if (event.mProgress != 100) {
                return;
            }
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * No-op by default; the inactive list overrides it to pass the id to its adapter.
     */
    public void setSelectedPersonId(String personId) {

    }

}
