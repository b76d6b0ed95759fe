/*
 * Lists the helpers of the person whose id is in the fragment URI and shows an empty-state card
 * when there are none. A bottom floating menu offers three ways to add someone: pick from
 * contacts, type in someone, or invite that person. onCreate builds three ORMLite queries that the
 * loaders read later. The helpers list uses the id from getLoaderId and is built in getLoader. The
 * two person loaders are started here: the info loader fills mBeloved and titles the invite
 * button, and it may start the status loader. The invite button is removed when that person is the
 * session user or when the status list is non-empty. Every user action becomes a ModuleUri handed
 * to mCallback, and sync events turn the pull-to-refresh spinner on and off.
 */
package com.evvinex.caredroid.careapp.ui.modules.share;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.content.Loader;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.android.support.v4.SwipeRefreshLayout;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.sync.BelovedsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Helper;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.cards.ShareWithCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.content.PersonQueryUtil;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceContact;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.common.postprocessors.PersonPostProcessor;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.HelperAdapter;
import com.evvinex.caredroid.careapp.ui.modules.share.someone.ShareWithSomeoneEditFragment;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.getbase.floatingactionbutton.R;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;

import java.util.List;

public class ShareWithFragment extends BaseProgressCollectionFragment
        implements AdapterView.OnItemClickListener, View.OnClickListener, ModuleCallback,
                   SwipeRefreshLayout.OnRefreshListener
{
    // =============================================================================================
    // Constants
    // =============================================================================================

    public static final String TAG = ShareWithFragment.class.getSimpleName();

    /**
     * Loader id for the Person row of the fragment's person. Its result sets mBeloved and the
     * invite button title.
     */
    public static final int LOADER_BELOVED_INFO =
            Authorities.createLoaderId(TAG, "belovedPersonLoaderId");

    /**
     * Loader id for the list built by mBelovedStatusQuery and BelovedStatusHelperPostProcessor. A
     * non-empty list removes the invite button.
     */
    public static final int LOADER_BELOVED_STATUS =
            Authorities.createLoaderId(TAG, "isBelovedRealAccount");

    // =============================================================================================
    // Attributes
    // =============================================================================================

    public final ListViewScrollableContainer mListViewScrollableContainer =
            new ListViewScrollableContainer();

    @BindView(com.evvinex.caredroid.careapp.R.id.module_helpers_toolbar)
    public Toolbar mToolbar;
    /**
     * The view fields from here down are looked up in onCreateView, so they are null before the
     * view exists and must not be used from onCreate.
     */
    public QuickReturnLayout mQuickReturnLayout;
    public FloatingActionsMenu mFloatingActionsMenu;
    public FrameLayout mMaskLayout;
    public FloatingActionButton mBtonContacts;
    public FloatingActionButton mBtonSomeone;
    public FloatingActionButton mBtonInvite;
    public SwipeRefreshLayoutExt mSwipeRefreshLayout;
    public ListView mHelpersList;

    /**
     * Created in onCreate with this fragment passed in, and returned by getAdapter for the base
     * collection handling.
     */
    public ShareWithAdapter mShareWithAdapter;

    // Callback.
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    // Person associated with that module.
    public Person mBeloved;

    // Queries
    public PreparedQuery<Helper> mHelperContactsQuery;
    /**
     * Built from the person id in the fragment URI. mBeloved is therefore loaded from that
     * person's record.
     */
    public PreparedQuery<Person> mBelovedInfoQuery;
    public PreparedQuery<Person> mBelovedStatusQuery;

    /**
     * Position of the empty-state card in the list footer, used when the card is registered in
     * addCards.
     */
    public static final int CARD_EMPTY_STATE_POSITION = 0;

    // =============================================================================================
    // Business
    // =============================================================================================

    @NonNull
    public static ShareWithFragment newInstance(@NonNull Uri fragmentUri)
    {
        // The URI is stored in the arguments rather than a field, so getUri can read it back after
        // the fragment is recreated.
        ShareWithFragment fragment = new ShareWithFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_FRAGMENT_URI_ARG, fragmentUri);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * False both when mBeloved has not loaded yet and when it is the session user, so callers
     * treat "unknown" like "self". For example, with mBeloved null, onActivityCreated starts the
     * info loader.
     */
    private boolean personIsNotSessionUser()
    {
        return mBeloved != null &&
                !SessionController.getInstance().getPersonId().equals(mBeloved.getId());
    }

    /**
     * Takes the invite button and its label out of the menu. removeButton clears the label tag and
     * decrements the menu's button count so that it matches its children.
     * Calling this twice would decrement the count a second time.
     */
    private void removeInviteBton()
    {
        mFloatingActionsMenu.removeButton(mBtonInvite);
    }

    // =============================================================================================
    // Cards
    // =============================================================================================

    public void addCards()
    {
        // Registered once in onCreate. onLoadFinished then attaches or detaches the card by its
        // tag depending on the helpers count.
        getCardsWrapper().add(CardsWrapper.Builder
                .create()
                .inFooter()
                .atPosition(CARD_EMPTY_STATE_POSITION)
                .withFragment(ShareWithCardEmptyState.newInstance(getUri())));
    }

    // =============================================================================================
    // BaseFragment
    // =============================================================================================

    @Override
    public Uri getUri()
    {
        // Every person id and action URI in this class is derived from this argument, so it must
        // be set through newInstance.
        return getArguments().getParcelable(KEY_FRAGMENT_URI_ARG);
    }

    @Override
    public int getLayoutId()
    {
        return com.evvinex.caredroid.careapp.R.layout.fragment_module_helpers;
    }

    // =============================================================================================
    // ModuleFragment
    // =============================================================================================

    @Override
    public int getContentType()
    {
        return 7;
    }

    // =============================================================================================
    // BaseCollectionFragment
    // =============================================================================================

    @Override
    public BaseScrollableContainer getScrollableContainer()
    {
        return mListViewScrollableContainer;
    }

    @NonNull
    @Override
    public AdapterExt getAdapter()
    {
        // Null until onCreate has run.
        return mShareWithAdapter;
    }

    @Override
    public int getLoaderId()
    {
        return ShareWithAdapter.HELPERS_LIST_LOADER_ID;
    }

    @Override
    public Loader getLoader(int id, Bundle args)
    {
        // Only the helpers list id is built here; the person loaders are built in onCreateLoader.
        // Any other id returns null.
        if (id == ShareWithAdapter.HELPERS_LIST_LOADER_ID)
        {
            return OrmliteLoader.createLoader(getActivity(),
                    Helper.class,
                    mHelperContactsQuery,
                    new HelperAdapter.HelperContactsPostProcessor());
        }
        return null;
    }

    @NonNull
    @Override
    public List getCollectionFromResult(@NonNull LoaderResult result)
    {
        // Relies on HelperContactsPostProcessor producing a List as its post-process result, since
        // the result is cast without a check.
        return (List) result.mPostProcessResult;
    }

    // =============================================================================================
    // Fragment lifecycle
    // =============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The empty-state card is registered before the view is built, so it is in place when
        // onCreateView attaches the card wrapper to the list.
        addCards();
        setCallback((ModuleCallback) getParentFragment());

        Analytics.getInstance().trackModuleViewed("Helpers", ModuleUri.isEveryone(getUri()));

        // The queries must be ready here because onCreateLoader and getLoader read the fields, and
        // those loaders are started later in onActivityCreated.
        mShareWithAdapter = new ShareWithAdapter(getContext(), this);
        final String personId = SessionController.getInstance().getPersonId();
        final long fragmentPersonId = ModuleUri.getPersonId(getUri());
        // The helpers query takes both the module's person and the logged-in person's id. The two
        // person queries take only the module's person.
        mHelperContactsQuery = HelperAdapter.prepareHelpersQuery(fragmentPersonId, personId);
        mBelovedInfoQuery = PersonQueryUtil.preparePersonQuery(fragmentPersonId);
        mBelovedStatusQuery = ShareWithAdapter.prepareBelovedsQuery(fragmentPersonId);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Init fab menu
        mQuickReturnLayout = (QuickReturnLayout) view.findViewById(
                com.evvinex.caredroid.careapp.R.id.module_helper_quick_return);
        // The sticky view is inflated into the quick-return layout, so the menu and its buttons
        // are found through findQuickReturnBottomView rather than view.findViewById.
        mQuickReturnLayout.attachQuickReturnToBottom(com.evvinex.caredroid.careapp.R.layout.sharewith_sticky_view);
        mFloatingActionsMenu = (FloatingActionsMenu) mQuickReturnLayout.findQuickReturnBottomView(
                com.evvinex.caredroid.careapp.R.id.sharewith_sticky_view_menu);
        // The listener reads mMaskLayout only when the menu opens or closes. That happens after
        // the field is assigned a few lines below, so the lookup order does not matter.
        mFloatingActionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener()
        {
            @Override
            public void onMenuExpanded()
            {
                ViewUtils.maskAnimationIn(mMaskLayout).start();
            }

            @Override
            public void onMenuCollapsed()
            {
                ViewUtils.maskAnimationOut(mMaskLayout).start();
            }
        });
        mMaskLayout = (FrameLayout) view.findViewById(com.evvinex.caredroid.careapp.R.id.module_helper_mask);
        // While the menu is open, a touch on the mask closes it and consumes the event. Otherwise
        // it returns false so the touch reaches the list underneath.
        mMaskLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (mFloatingActionsMenu.isExpanded())
                {
                    mFloatingActionsMenu.collapse();
                    return true;
                }
                return false;
            }
        });
        mBtonContacts = (FloatingActionButton) mQuickReturnLayout.findQuickReturnBottomView(
                com.evvinex.caredroid.careapp.R.id.sharewith_sticky_view_bton_contacts);
        // All three buttons share this fragment's onClick, which tells them apart by view id.
        mBtonContacts.setOnClickListener(this);

        mBtonSomeone = (FloatingActionButton) mQuickReturnLayout.findQuickReturnBottomView(
                com.evvinex.caredroid.careapp.R.id.sharewith_sticky_view_bton_someone);
        mBtonSomeone.setOnClickListener(this);

        mBtonInvite = (FloatingActionButton) mQuickReturnLayout.findQuickReturnBottomView(
                com.evvinex.caredroid.careapp.R.id.sharewith_sticky_view_bton_invite);
        mBtonInvite.setOnClickListener(this);

        // Init swipeRefreshLayout
        mSwipeRefreshLayout = (SwipeRefreshLayoutExt) view.findViewById(
                com.evvinex.caredroid.careapp.R.id.module_helper_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Starts the spinner in step with any sync already running, since onSyncChanged reports
        // only later progress.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

        // Init helpers list
        mHelpersList = (ListView) view.findViewById(com.evvinex.caredroid.careapp.R.id.module_helper_list);
        mHelpersList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // The quick-return layout receives the list's scroll callbacks to move the bottom menu.
        mHelpersList.setOnScrollListener(mQuickReturnLayout);
        mHelpersList.setOnItemClickListener(this);
        // Card views are added to the list through the wrapper, so list positions include them.
        // This is why onItemClick asks the list to map its position.
        getCardsWrapper().attach(mHelpersList);

        // Add padding
        mHelpersList.addFooterView(createBottomPaddingView(), null, false);
        mListViewScrollableContainer.setScrollableView(mHelpersList);

        // Add toolbar listener
        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mCallback.onModuleActionAsked(ModuleUri
                        .performActionEditCloseCancelled()
                        .forPerson(getUri())
                        .build());
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // The person id is handed over before the base setup in super.onActivityCreated runs.
        setWaitForLoadCollectionForPersonId(ModuleUri.getPersonId(getUri()));
        super.onActivityCreated(savedInstanceState);
        // On first creation mBeloved is null, so only the info loader starts, and its result
        // decides whether the status loader follows. The status loader starts here only when
        // mBeloved is already set and is the session user.
        if (!personIsNotSessionUser())
        {
            if (mBeloved == null)
            {
                getLoaderManager().initLoader(LOADER_BELOVED_INFO, null, this);
            }
            else
            {
                getLoaderManager().initLoader(LOADER_BELOVED_STATUS, null, this);
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        // Destroying both person loaders means the next initLoader builds new ones instead of
        // redelivering old data to buttons from a previous view.
        getLoaderManager().destroyLoader(LOADER_BELOVED_INFO);
        getLoaderManager().destroyLoader(LOADER_BELOVED_STATUS);
        super.onDestroyView();
    }

    // =============================================================================================
    // Event
    // =============================================================================================

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        // The list's position includes any header cards, so the list maps it and gives null for a
        // non-contact row. Those rows are ignored. The row's own selectable view
        // (ShareWithAdapter.onClick) passes no list and the adapter's position.
        Contact contact = (Contact) (adapterView != null ? adapterView.getItemAtPosition(i) : mShareWithAdapter.getItem(i));
        if (contact != null)
        {
            mCallback.onModuleActionAsked(ModuleUri
                    .performActionViewer()
                    .forPerson(getUri())
                    .on("share_with")
                    .withId(contact.getLocalId())
                    .build());
        }
    }

    @Subscribe
    public void onResourcePickerEvent(ResourcePickerEvent event)
    {
        // Only picker results aimed at this fragment's TAG are handled, matching the
        // withTarget(TAG) set when the contacts button opens the picker.
        if (!event.matchTarget(TAG))
        {
            return;
        }

        if (event.mCancelled)
        {
            return;
        }

        // A processed result opens the edit screen, a failed one closes the progress dialog and
        // shows an alert toast, and an event that is neither is ignored.
        if (event.mProcessed)
        {
            // Matching type
            ResourcePicker.PickerType pickerType = event.mBuilder.getPickerType();
            switch (pickerType)
            {
                case CONTACT_BY_EMAIL:
                    // For the email picker the result is a ResourceContact. Its default email is
                    // passed to the someone-edit screen through
                    // ShareWithSomeoneEditFragment.KEY_EMAIL.
                    final ResourceContact result = (ResourceContact) event.mResult;
                    if (result != null)
                    {
                        final String email = result.get(ResourceContact.CONTACT_EMAIL_DEFAULT).toString();
                        mCallback.onModuleActionAsked(ModuleUri
                                .performActionEdit()
                                .withParameter(ShareWithSomeoneEditFragment.KEY_EMAIL, email)
                                .forPerson(getUri())
                                .on("share_with_someone")
                                .build());
                    }
                    break;
                default:
                    // do nothing
                    break;
            }
        }
        else if (event.mFailed)
        {
            hideProgressDialog();
            CareDroidToast.showText(
                    getActivity(),
                    event.getErrorMessage(getBaseActivity()),
                    CareDroidToast.Style.ALERT,
                    Toast.LENGTH_SHORT);
        }
    }

    // =============================================================================================
    // View.OnClickListener
    // =============================================================================================

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case com.evvinex.caredroid.careapp.R.id.sharewith_sticky_view_bton_contacts:
                // Each branch collapses the menu first, which also fades the mask out through the
                // update listener set in onCreateView.
                mFloatingActionsMenu.collapse();
                // The picker is tagged with TAG so that its later ResourcePickerEvent passes the
                // matchTarget check in onResourcePickerEvent.
                mCallback.onModuleActionAsked(ModuleUri
                        .performActionPicker(ResourcePicker.Builder
                                .create(Resource.Type.CONTACT, ResourcePicker.PickerType.CONTACT_BY_EMAIL)
                                .withTarget(TAG))
                        .forPerson(ModuleUri.getPersonId(getUri()))
                        .on("share_with")
                        .build());
                break;
            case com.evvinex.caredroid.careapp.R.id.sharewith_sticky_view_bton_someone:
                mFloatingActionsMenu.collapse();
                mCallback.onModuleActionAsked(ModuleUri
                        .performActionEdit()
                        .forPerson(getUri())
                        .on("share_with_someone")
                        .build());
                break;
            case com.evvinex.caredroid.careapp.R.id.sharewith_sticky_view_bton_invite:
                mFloatingActionsMenu.collapse();
                // The invite button only gets its title after mBeloved is set, but it can still
                // be clicked before that happens. Such a click does nothing.
                if (mBeloved == null)
                {
                    break;
                }
                // The edit action carries the person's best name and the target
                // "share_with_beloved".
                mCallback.onModuleActionAsked(ModuleUri
                        .performActionEdit(mBeloved.getContact().getBestName())
                        .forPerson(getUri())
                        .on("share_with_beloved")
                        .build());
                break;
            default:
                //nothing to do
                break;
        }
    }

    @Override
    public void onModuleActionAsked(Uri actionUri)
    {
        // Relays actions from children that were given this fragment as their ModuleCallback on to
        // the parent's callback.
        mCallback.onModuleActionAsked(actionUri);
    }

    // =============================================================================================
    // FragmentCallback
    // =============================================================================================

    public void setCallback(ModuleCallback callback)
    {
        // getParentFragment may be null for a fragment with no parent, in which case the fallback
        // instance is used.
        mCallback = callback != null ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    // =============================================================================================
    // LoaderCallbacks
    // =============================================================================================

    @Override
    public void onLoadFinished(Loader loader, LoaderResult result)
    {
        // The base handling runs first. The helpers branch then reads mCollectionCount to choose
        // the empty state: for example, 3 helpers detach the card and 0 attaches it.
        super.onLoadFinished(loader, result);
        final int loaderId = loader.getId();
        if (loaderId == ShareWithAdapter.HELPERS_LIST_LOADER_ID)
        {
            if (mCollectionCount >= 1)
            {
                getCardsWrapper().detachFromView(ShareWithCardEmptyState.TAG);
            }
            else
            {
                getCardsWrapper().attachToView(ShareWithCardEmptyState.TAG);
            }
        }
        else if (loaderId == LOADER_BELOVED_INFO)
        {
            // The post-processed Person from PersonPostProcessor. A null result leaves mBeloved
            // unset, so the invite button keeps its default title and does nothing when clicked.
            final Object beloved = result.mPostProcessResult;

            if (beloved != null)
            {
                mBeloved = (Person) beloved;
                mBtonInvite.setTitle(
                        getString(com.evvinex.caredroid.careapp.R.string.module_helpers_invite_person_bton,
                                mBeloved.getContact().getBestName()));

                // The status check is only needed for another person. For the session user the
                // invite button is removed straight away.
                if (personIsNotSessionUser())
                {
                    getLoaderManager().initLoader(LOADER_BELOVED_STATUS, null, this);
                }
                else
                {
                    removeInviteBton();
                }

            }

        }
        else if (loader.getId() == LOADER_BELOVED_STATUS)
        {
            Object status = result.mPostProcessResult;
            if (status != null)
            {
                // The list from BelovedStatusHelperPostProcessor. Any entry removes the invite
                // button, and an empty list still removes it when the person is the session user.
                // A null result keeps the button.
                List helpersAccounts = (List) status;
                if (!helpersAccounts.isEmpty())
                {
                    removeInviteBton();
                }
                else
                {
                    if (!personIsNotSessionUser())
                    {
                        removeInviteBton();
                    }
                }
            }

        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args)
    {
        if (id == getLoaderId())
        {
            // The helpers list id is left to the base class; the two person loaders are built
            // here. Any other id returns null.
            return super.onCreateLoader(id, args);
        }
        else if (id == LOADER_BELOVED_INFO)
        {
            return OrmliteLoader.createLoader(getActivity(),
                    Person.class,
                    mBelovedInfoQuery,
                    PersonPostProcessor.create());
        }
        else if (id == LOADER_BELOVED_STATUS)
        {
            return OrmliteLoader.createLoader(getActivity(),
                    Person.class,
                    mBelovedStatusQuery,
                    new ShareWithAdapter.BelovedStatusHelperPostProcessor());
        }
        return null;
    }

    // =============================================================================================
    // SwipeRefreshLayout.OnRefreshListener
    // =============================================================================================

    @Override
    public void onRefresh()
    {
        // Only starts a sync for the person; the spinner is then turned off by onSyncChanged or by
        // the base class's collection sync handling.
        UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()));
    }

    // =============================================================================================
    // Sync events
    // =============================================================================================

    @Override
    @Subscribe
    public void onSyncBelovedsChanged(final BelovedsSyncEvent event)
    {
        // Forwards the beloveds sync result and progress, for this fragment's person, to the base
        // collection handling.
        onSyncCollectionChange(ModuleUri.getPersonId(getUri()), event.mResult, event.mProgress);
    }

    @Override
    @Subscribe
    public void onSyncChanged(SyncEvent event)
    {
        // A missing view, a failed sync or a gone entity stops the spinner and skips the progress
        // check.
        if (!ensureView() || !event.isSuccess() || event.mIsEntityGone)
        {
            // Do not display progress dialog there is an error with sync process
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }

        // Only the start (0) and end (100) progress values change the spinner, so a progress of 50
        // leaves it as it is.
        switch (event.mProgress)
        {
            case 0:
                // Sync started
                mSwipeRefreshLayout.setRefreshing(true);
                break;
            case 100:
                // Sync finished
                mSwipeRefreshLayout.setRefreshing(false);
                break;
            default:
                // Do nothing
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Restores the mask to match the menu: 0.9 alpha while it is expanded, fully transparent
        // otherwise.
        mMaskLayout.setAlpha(mFloatingActionsMenu.isExpanded() ? 0.9f : 0f);
    }

    // =============================================================================================
    // OnBackButtonListener
    // =============================================================================================

    @Override
    public boolean onBackButtonPressed()
    {
        boolean handled = super.onBackButtonPressed();
        // The null check covers a back press before onCreateView. An open menu is collapsed, and
        // the press counts as handled even if the base class did not handle it.
        if (mFloatingActionsMenu != null && mFloatingActionsMenu.isExpanded())
        {
            mFloatingActionsMenu.collapse();
            handled = true;
        }
        return handled;
    }

}
