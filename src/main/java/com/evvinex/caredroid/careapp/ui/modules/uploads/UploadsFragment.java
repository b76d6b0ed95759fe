/*
 * Shows one person's uploaded files as a list. The list is loaded through an ORMLite query that
 * onCreate prepares and getLoader hands to a loader. onCreate must run before the view and the
 * loader are used: it registers the empty-state card, takes the parent fragment as module
 * callback, and builds the query and adapter that later methods read. A tap downloads the chosen
 * file while a progress bar shows on its row, and a long press opens a removal action mode. The
 * add button and toolbar navigation send module URIs to the callback. Sync events drive the
 * swipe-refresh spinner, and each finished load either shows the empty card or opens the first
 * item in the viewer.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.content.Loader;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.android.support.v4.SwipeRefreshLayout;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.content.manager.DownloadManager;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.events.sync.UploadsSyncEvent;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.cards.UploadsCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Acts as its own click, long-click, refresh and module-callback listener; as a ModuleCallback it
 * only relays asked actions on to mCallback.
 */
public class UploadsFragment
    extends BaseProgressCollectionFragment<Upload>
    implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener,
    ModuleCallback, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Declared before UPLOAD_LIST_LOADER_ID because static fields initialise in text order; if
     * moved below, createLoaderId would receive a null TAG.
     */
    public static final String TAG = UploadsFragment.class.getSimpleName();
    //////////////////////////////
    // Constants
    //////////////////////////////

    /** Uploads list loader id. */
    public static final int UPLOAD_LIST_LOADER_ID = Authorities.createLoaderId(TAG, "notesListLoader");

    //////////////////////////////
    // Fields
    //////////////////////////////

    /** List view */
    public ListView mUploadsList;

    /** List view scrollable container */
    public final ListViewScrollableContainer mListViewScrollableContainer = new ListViewScrollableContainer();

    /** Download manager */
    public DownloadManager mDownloadManager;

        /** Quick return layout for uploads */
    public QuickReturnLayout mQuickReturnLayout;

    /** Uploads adapter */
    public UploadsAdapter mUploadsAdapter;

    /** Query used to retrive upload items */
    public PreparedQuery<Upload> mUploadsQuery;

     /**
      * Looked up in onCreateView; its spinner starts from SyncService.isSyncing and then follows
      * the events handled in onSyncChanged.
      */
     public SwipeRefreshLayoutExt mSwipeRefreshLayout;

        /** Toolbar */
    @BindView(R.id.toolbar)
    public Toolbar mToolbar;

    /** Activity module callback */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    //////////////////////////////
    // Private
    //////////////////////////////

    private void addCards() {
        // Registers the empty-state card in the footer at position 0; onLoadFinished later shows
        // or hides it by its TAG. It is called from onCreate, so the card is added once per
        // fragment instance rather than once per created view.
        getCardsWrapper()
            .add(CardsWrapper.Builder.create()
                .inFooter()
                .atPosition(0)
                .withFragment(UploadsCardEmptyState.newInstance(getUri())));
    }
    //////////////////////////////
    // Public
    //////////////////////////////

    public static UploadsFragment newInstance(Uri uri) {
        return setupInstance(new UploadsFragment(), uri);
    }


    /**
     * Returns a fixed literal; onRefresh passes the same value to the sync.
     */
    @Override
    public int getContentType() {
        return 6;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_upload;
    }

    @Override
    public AdapterExt getAdapter() {
        return mUploadsAdapter;
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mListViewScrollableContainer;
    }

    @Override
    public List<Upload> getCollectionFromResult(LoaderResult result) {
        // The raw payload is cast without a check; because of erasure, a payload holding other
        // element types would fail only when an element is read as an Upload.
        return (List<Upload>) result.mRaw;
    }

    @Override
    public int getLoaderId() {
        return UPLOAD_LIST_LOADER_ID;
    }

    @Override
    public Uri getUri() {
        // Read from the fragment arguments on every call; the person id and every action URI in
        // this class are derived from it.
        return getArguments().getParcelable(KEY_FRAGMENT_URI_ARG);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set before super.onActivityCreated, so the person id is already in place when the base
        // class code runs.
        setWaitForLoadCollectionForPersonId(ModuleUri.getPersonId(getUri()));
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onClick(View view) {
        final int id = view.getId();
        switch (id) {
        case R.id.upload_sticky_view_action_add:
            // The add button is the only view handled here; it asks the callback to add a file for
            // this person.
            mCallback.onModuleActionAsked(ModuleUri.performActionAdd()
                .forPerson(getUri())
                .on("files")
                .build());
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addCards();
        // A null parent falls back to ModuleCallback.Fallback.INSTANCE through setCallback, but a
        // parent that is not a ModuleCallback makes this cast throw ClassCastException.
        setCallback((ModuleCallback) getParentFragment());
        Analytics.getInstance().trackModuleViewed("Upload", ModuleUri.isEveryone(getUri()));
        // Prepared once and reused by every getLoader call on this instance.
        mUploadsQuery = UploadsAdapter.prepareUploadsQuery(ModuleUri.getPersonId(getUri()));
        // Must come after setCallback, because the adapter receives the callback reference held at
        // this moment; a later setCallback does not reach the adapter.
        mUploadsAdapter = new UploadsAdapter(getContext(), mCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // Bottom sticky view
        mQuickReturnLayout = (QuickReturnLayout) view.findViewById(R.id.module_upload_quick_return);
        // The sticky bar must be attached first, since the add button is looked up inside that
        // bar's layout.
        mQuickReturnLayout.attachQuickReturnToBottom(R.layout.upload_sticky_view);
        final FloatingActionButton btAdd = mQuickReturnLayout
            .findQuickReturnBottomView(R.id.upload_sticky_view_action_add);
        btAdd.setOnClickListener(this);

        // Refresh layout
        mSwipeRefreshLayout = (SwipeRefreshLayoutExt) view.findViewById(R.id.module_upload_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Starts the spinner if a sync is already running when the view is built.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

        // List
        mUploadsList = (ListView) view.findViewById(R.id.module_upload_list);
        mUploadsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mUploadsList.setItemsCanFocus(true);
        mUploadsList.setOnItemClickListener(this);
        mUploadsList.setOnItemLongClickListener(this);
        // The quick-return layout listens to list scrolling, so the sticky bar reacts as the list
        // moves.
        mUploadsList.setOnScrollListener(mQuickReturnLayout);
        getCardsWrapper().attach(mUploadsList);
        // Added with isSelectable false, so taps on the bottom padding do not reach onItemClick.
        mUploadsList.addFooterView(createBottomPaddingView(), null, false);
        // Gives getScrollableContainer a reference to this list.
        mListViewScrollableContainer.setScrollableView(mUploadsList);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation reports an edit-close-cancelled action for this person to the
                // callback instead of closing anything itself.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                    .forPerson(getUri())
                    .build());
            }
        });

        // Done
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels a running download so its callbacks no longer change progress bars in a
        // destroyed view; the field is cleared so onItemClick starts fresh.
        if (mDownloadManager != null) {
            mDownloadManager.cancel();
            mDownloadManager = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
        // Converts the list position to an adapter index: with one header view, a tap at position
        // 3 reads item 2.
        position -= mUploadsList.getHeaderViewsCount();
        final Upload upload = (Upload) mUploadsAdapter.getItem(position);
        // When the adapter returns no item for the shifted index, the tap does nothing.
        if (upload != null) {
            // Only one download runs at a time; the previous one is cancelled even when the new
            // item turns out to be locked.
            if (mDownloadManager != null) {
                mDownloadManager.cancel();
            }
            // Locked uploads are never downloaded; the user only sees an info toast.
            if (upload.isLocked()) {
                CareDroidToast.makeText(getBaseActivity(), R.string.module_upload_locked_unsupported, CareDroidToast.Style.INFO)
                    .show();
            } else {
                // The indicator belongs to the tapped row and may be absent, which is why the
                // callbacks below also check it for null.
                final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.list_item_upload_progress_indicator);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                // Analytics tracking
                Analytics.getInstance().trackEvent(
                    Analytics.Event.builder()
                        .itemViewed("Upload")
                        .partner(upload.getPartner())
                        .contentTag(upload.getPrepopulatedContentTag())
                        .build());

                // Download item
                mDownloadManager = new DownloadManager(getBaseActivity()) {
                    // The anonymous manager captures this row's progress bar, so both cancellation
                    // and completion hide the bar of the row that started the download.
                    @Override
                    public void onDownloadCancelled() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onDownloadComplete() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                };
                mDownloadManager.downloadFile(upload, true);
            }
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {
        // Same header shift as in onItemClick.
        position -= mUploadsList.getHeaderViewsCount();
        final Upload upload = (Upload) mUploadsAdapter.getItem(position);
        if (upload != null) {

            // Create action mode
            final String partner = upload.getPartner();
            final String contentTag = upload.getPrepopulatedContentTag();
            // Built up front and handed to the action mode, together with a result URI naming this
            // upload's local id under files.
            final Analytics.Event event = Analytics.Event.builder().itemRemoved("Upload").partner(partner)
                    .contentTag(contentTag).build();
            final UploadActionMode mode = new UploadActionMode(getActivity(),
                ModuleUri.performResult()
                    .forPerson(getUri())
                    .on("files")
                    .withId(upload.getLocalId())
                    .build(), this, event);
            startActionMode(mode);
        }
        // Always consumes the long press, even when no item was found, so no click is fired after
        // it.
        return true;
    }

    @Override
    public void onModuleActionAsked(Uri uri) {
        // Passes the URI unchanged to the current callback; this is what lets the fragment act as
        // the callback given to UploadActionMode.
        mCallback.onModuleActionAsked(uri);
    }

    @Override
    public void onRefresh() {
        final long personId = ModuleUri.getPersonId(getUri());
        // Syncs only the literal content type 6, the same value getContentType returns, for this
        // person.
        UiUtils.sync(getBaseActivity(), personId, new Integer[]{6});
    }

    @Override
    @Subscribe
    public void onSyncChanged(SyncEvent syncEvent) {
        // A failure or a gone entity stops the spinner first. Otherwise progress 0 starts it and
        // 100 stops it, and any value in between leaves it unchanged; for example, progress 50
        // changes nothing.
        if (!syncEvent.isSuccess() || syncEvent.mIsEntityGone) {
            mSwipeRefreshLayout.setRefreshing(false);
        } else if (syncEvent.mProgress == 0) {
            mSwipeRefreshLayout.setRefreshing(true);
        } else if (syncEvent.mProgress == 100) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Subscribe
    public void onSyncUploadsChanged(UploadsSyncEvent event) {
        final String message = "onSyncUploadsChanged(): event: " + event;
        // Passes the upload's local id, result and progress to the base collection handling.
        onSyncCollectionChange(event.mLocalId, event.mResult, event.mProgress);
    }

    public void setCallback(ModuleCallback callback) {
        // A null argument becomes the fallback instance, so mCallback is never null.
        mCallback = callback != null ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        super.onLoadFinished(loader, result);
        // Checked after super.onLoadFinished has handled the result. Zero items show the empty
        // card; otherwise the card is hidden and the first item is opened in the default viewer.
        if (mCollectionCount == 0) {
            getCardsWrapper().attachToView(UploadsCardEmptyState.TAG);
        } else {
            getCardsWrapper().detachFromView(UploadsCardEmptyState.TAG);
            // Reads item 0 as an Upload, which requires the adapter to already hold the loaded
            // rows whenever the count is non-zero.
            mCallback.onModuleActionAsked(ModuleUtils.makeDefaultViewerUri(getUri(), ((Upload) mUploadsAdapter.getItem(0)).getLocalId()));
        }
    }

    @Override
    public Loader getLoader(int id, Bundle args) {
        // Runs the query prepared in onCreate against the Upload table.
        return OrmliteLoader.createLoader(getActivity(), Upload.class, mUploadsQuery);
    }

}
