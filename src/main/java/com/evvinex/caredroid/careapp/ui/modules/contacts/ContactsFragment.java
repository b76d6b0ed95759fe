/*
 * Shows the contacts of one person, or of everyone, as a list backed by a database loader, and
 * turns user gestures into module action URIs. onCreate builds the query and adapter from the
 * fragment's URI, and onCreateView wires the bound views. The base collection fragment drives
 * loading through getLoader and getLoaderId and hands results back through getCollectionFromResult
 * and onLoadFinished. Clicks, long clicks, the add button, the toolbar and loads that find
 * contacts all send URIs to mCallback, which is the parent fragment or a fallback. Otto events
 * keep the pull-to-refresh spinner and the collection in step with sync progress.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.content.Loader;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.android.support.v4.SwipeRefreshLayout;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.events.sync.ContactsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.cards.ContactsCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.content.ContactQueryUtil;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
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
 * Implements its own click, long-click, refresh and module-callback listeners, so the views wired
 * in onCreateView and the action mode it starts all report back to this instance.
 */
public class ContactsFragment extends BaseProgressCollectionFragment<Contact>
    implements AdapterView.OnItemClickListener,
               AdapterView.OnItemLongClickListener,
               View.OnClickListener,
               ModuleCallback,
               SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = ContactsFragment.class.getSimpleName();
    /**
     * Loader id derived from TAG and a name; getLoader answers only this id and returns null for
     * any other.
     */
    public static final int CONTACTS_LIST_LOADER_ID = Authorities.createLoaderId(TAG, "contactsListLoader");

    /**
     * Position given to the card builder for the empty-state footer card; onLoadFinished shows or
     * hides that card by its TAG.
     */
    public static final int CARD_EMPTY_STATE_POSITION = 0;

    /**
     * These four fields are filled by ContactsFragment_ViewBinding and nulled on unbind, so they
     * are null outside the bound view's lifetime; onSyncChanged checks mQuickReturnLayout for that
     * reason.
     */
    @BindView(R.id.module_contact_quick_return)  public QuickReturnLayout      mQuickReturnLayout;
    @BindView(R.id.module_contacts_toolbar)      public Toolbar                mToolbar;
    @BindView(R.id.module_contact_list)          public ListView               mContactsList;
    @BindView(R.id.module_contact_swipe_refresh) public SwipeRefreshLayoutExt  mSwipeRefreshLayout;
    /**
     * Created once with the fragment and pointed at mContactsList in onCreateView;
     * getScrollableContainer returns this same instance.
     */
    public final         ListViewScrollableContainer mListViewScrollableContainer = new ListViewScrollableContainer();
    public               ContactsAdapter             mContactsAdapter;
    /**
     * Never null: setCallback replaces a null callback with the fallback instance.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    /**
     * Built from the fragment URI in onCreate and read by getLoader, so it must exist before any
     * load starts.
     */
    public PreparedQuery<Contact> mContactQuery;

    /**
     * Registers the empty-state card as a footer card; called in onCreate, before the wrapper is
     * attached to the list in onCreateView.
     */
    private void addCards() {
        getCardsWrapper()
                .add(CardsWrapper.Builder.create()
                                         .inFooter()
                                         .atPosition(CARD_EMPTY_STATE_POSITION)
                                         .withFragment(ContactsCardEmptyState.newInstance(getUri())));

    }
    /**
     * The URI stored here is the only source getUri reads, so an instance created any other way
     * has no arguments and getUri fails.
     */
    public static ContactsFragment newInstance(Uri moduleUriWithPersonId) {
        ContactsFragment fragment = new ContactsFragment();
        final Bundle args = new Bundle();
        args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, moduleUriWithPersonId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public AdapterExt getAdapter() {
        return mContactsAdapter;
    }

    @Override
    public List<Contact> getCollectionFromResult(final LoaderResult result) {
        // Casts the raw loader result to a list without checking; the loader built in getLoader
        // queries Contact rows.
        return (List) result.mRaw;

    }

    @Override
    public Loader getLoader(final int id, final Bundle args) {
        if (id == CONTACTS_LIST_LOADER_ID) {
            // Queries Contact rows with mContactQuery, which onCreate prepared from the URI.
            return OrmliteLoader.createLoader(getActivity(), Contact.class, mContactQuery);
        }

        return null;
    }

    @Override
    public int getContentType() {
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_contact;
    }

    @Override
    public int getLoaderId() {
        return CONTACTS_LIST_LOADER_ID;
    }

    public int getOffsetContactPosition(final int position) {
        // Converts a ListView position to an adapter index by subtracting the header views: with
        // one header, such as the top padding added in everyone mode, list position 1 gives index
        // 0. If the list isn't bound, the position is returned unchanged.
        return position - (mContactsList != null ? mContactsList.getHeaderViewsCount() : 0);
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mListViewScrollableContainer;
    }

    @Override
    public Uri getUri() {
        // Reads the URI stored by newInstance; getArguments is null for an instance created
        // without it.
        return getArguments().getParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // Set before super.onActivityCreated, so the person id from the URI is already in place
        // when the base class continues its setup.
        setWaitForLoadCollectionForPersonId(ModuleUri.getPersonId(getUri()));

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        // Only the add button from the quick-return bottom view is handled; clicks from other
        // views are ignored.
        if (id == R.id.contact_sticky_view_action_add) {
            mCallback.onModuleActionAsked(ModuleUri.performActionAdd()
                                                    .forPerson(getUri())
                                                    .on("contacts")
                                                    .build());
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addCards();
        // The parent fragment must implement ModuleCallback or this cast throws; with no parent,
        // null is passed and the fallback is kept.
        setCallback((ModuleCallback) getParentFragment());
        Analytics.getInstance().trackModuleViewed("Contact", ModuleUri.isEveryone(getUri()));

        // Adapter and query are created here, before onCreateView and before any load, because
        // getAdapter and getLoader read them.
        mContactsAdapter = new ContactsAdapter(getContext());
        mContactQuery = ContactQueryUtil.prepareContactQuery(getUri());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The bound view fields are used only after super.onCreateView returns.
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        // The add button lives in the sticky view attached to the bottom of the quick-return
        // layout, so it is looked up there after attaching rather than in the fragment layout.
        mQuickReturnLayout.attachQuickReturnToBottom(R.layout.contact_sticky_view);
        ((FloatingActionButton) mQuickReturnLayout.findQuickReturnBottomView(R.id.contact_sticky_view_action_add)).setOnClickListener(this);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Starts the spinner in the current sync state, so a sync already running when the view is
        // rebuilt stays visible.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

        mContactsList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mContactsList.setOnItemClickListener(this);
        mContactsList.setOnItemLongClickListener(this);
        // The quick-return layout receives the list's scroll events.
        mContactsList.setOnScrollListener(mQuickReturnLayout);

        mListViewScrollableContainer.setScrollableView(mContactsList);

        // In everyone mode a non-selectable top padding header is added; it shifts list positions
        // by one, which getOffsetContactPosition takes out.
        if (ModuleUri.isEveryone(getUri())) {
            mContactsList.addHeaderView(createTopPaddingView(), null, false);
        }
        getCardsWrapper().attach(mContactsList);
        // The bottom padding footer is non-selectable, like the header, so taps on it raise no
        // item click.
        mContactsList.addFooterView(createBottomPaddingView(), null, false);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The navigation icon asks the parent to close the module for this person.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(getUri()).build());
            }
        });
        return v;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Uses the offset index because list positions count header views; a null item is ignored.
        final Contact contact = mContactsAdapter.getItem(getOffsetContactPosition(position));
        if (contact != null) {
            mCallback.onModuleActionAsked(ModuleUri.performActionViewer().forPerson(getUri()).on("contacts").withId(contact.getLocalId()).build());
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final Contact contact = mContactsAdapter.getItem(getOffsetContactPosition(position));
        if (contact != null) {
            // A contact with a non-empty contactForPersonId can't be deleted here; only an
            // informational toast is shown.
            if (!TextUtils.isEmpty(contact.getContactForPersonId())) {
                CareDroidToast.showText(getBaseActivity(), R.string.module_contact_list_cannot_be_deleted, CareDroidToast.Style.INFO);
            } else {
                final String partner = contact.getPartner();
                final String contentTag = contact.getPrepopulatedContentTag();
                // The removal event is built now from the contact's partner and content tag, then
                // handed to the action mode with a result URI carrying the contact's local id.
                final Analytics.Event analyticsEvent = Analytics.Event.builder()
                                                                      .itemRemoved("Contact")
                                                                      .partner(partner)
                                                                      .contentTag(contentTag)
                                                                      .build();

                startActionMode(new ContactActionMode(getActivity(), ModuleUri.performResult().forPerson(getUri()).on("contacts").withId(contact.getLocalId()).build(), this, analyticsEvent));
            }
        }

        // Always true, so the long press is consumed, even for a null item or a protected contact.
        return true;
    }

    @Override
    public void onModuleActionAsked(final Uri actionUri) {
        // Action modes started here get this fragment as their callback, so their requests pass
        // through to the parent callback.
        mCallback.onModuleActionAsked(actionUri);
    }

    @Override
    public void onRefresh() {
        // Starts a sync for the person in the URI with a single type value, 3, the same number
        // getContentType returns.
        UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{3});

    }

    @Override
    @Subscribe
    public void onSyncChanged(SyncEvent event) {
        // Events can arrive while no view is bound; these checks skip them then, since the swipe
        // layout would be null.
        if (getView() != null && isAdded() && mQuickReturnLayout != null) {
            // On success, progress 0 turns the spinner on and 100 turns it off, and values in
            // between leave it as is; a failure or a gone entity turns it off.
            if (event.isSuccess() && !event.mIsEntityGone) {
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
    public void onSyncContactsChanged(final ContactsSyncEvent event) {
        // Hands the event's local id, result and progress to the base collection handler.
        super.onSyncCollectionChange(event.mLocalId, event.mResult, event.mProgress);
    }

    public void setCallback(final ModuleCallback callback) {
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void onLoadFinished(final Loader loader, final LoaderResult result) {
        super.onLoadFinished(loader, result);
        // mCollectionCount is read after the base class has handled the result; zero shows the
        // empty-state card on the themed background.
        if (mCollectionCount == 0) {
            mContactsList.setBackgroundColor(getResources().getColor(R.color.background));
            getCardsWrapper().attachToView(ContactsCardEmptyState.TAG);
        } else {
            // With contacts present the list turns white and the empty-state card is removed.
            mContactsList.setBackgroundColor(Color.WHITE);
            getCardsWrapper().detachFromView(ContactsCardEmptyState.TAG);

            // Open the first contact as the default action
            final Contact contact = mContactsAdapter.getItem(0);
            // Index 0 is an adapter index, so no header offset applies; the request goes out on
            // every load that finds contacts, including reloads after a sync.
            if (contact != null) {
                // The default viewer is opened with the contact's local ID, as in onItemClick.
                mCallback.onModuleActionAsked(ModuleUri.performActionViewer("defaultAction").forPerson(getUri())
                                                        .on(getUri()).withId(contact.getLocalId()).build());
            }
        }
    }

}
