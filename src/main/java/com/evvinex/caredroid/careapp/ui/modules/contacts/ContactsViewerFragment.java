/*
 * Shows one contact in a profile layout loaded by a single-row database loader, with toolbar
 * actions to close, edit or delete it. onCreate prepares the query from the entity id in the
 * fragment URI, onActivityCreated starts the loader, and onLoadFinished fills the view, records a
 * view event and routes phone links through a listener that records calls. A finished, successful
 * contacts sync for the same person restarts the loader, and a load that finds no contact asks the
 * parent to close the viewer. Deletion goes through a confirmation dialog and then a delete action
 * that reports back to mCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.events.sync.ContactsSyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.content.ContactQueryUtil;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseProfileFragment;
import com.evvinex.caredroid.careapp.ui.view.ListenableURLSpan;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.StringExt;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;

public class ContactsViewerFragment extends BaseProfileFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

    public static final String TAG = ContactsViewerFragment.class.getSimpleName();
    public static final int    CONTACT_LOADER_ID = Authorities.createLoaderId(TAG, "contactLoader");
    /**
     * Bundle key under which the analytics token is saved and restored.
     */
    public static final String KEY_ANALYTICS_TOKEN        = Authorities.createKeyConst(TAG, "analyticsToken");

    @BindView(R.id.module_contact_viewer_toolbar) public Toolbar                mToolbar;
    public ModuleCallback        mCallback = ModuleCallback.Fallback.INSTANCE;
    /**
     * Last loaded contact; null until the first load finds one, and read by the delete and
     * phone-click paths.
     */
    public Contact               mContact;
    public ListenableURLSpan.Listener mPhoneClickListener;
    /**
     * Token passed to trackOnce when the view event is recorded.
     */
    public String                mAnalyticToken;
    public PreparedQuery<Contact> mContactQuery;

    public static ContactsViewerFragment newInstance(final Uri moduleUri) {
        ContactsViewerFragment fragment = new ContactsViewerFragment();
        final Bundle args = new Bundle();
        args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, moduleUri);
        // Retained across configuration changes, so fields such as mAnalyticToken and mContact
        // survive activity recreation while the view is rebuilt.
        fragment.setRetainInstance(true);
        fragment.setArguments(args);
        return fragment;
    }

    private void onDeleteItemAsked() {
        // Nothing happens before a contact has loaded; onConfirmationDialogOK relies on this when
        // it reads mContact.
        if (mContact != null) {
            showConfirmationDialog(mContact.getBestName(), getString(R.string.delete_confirmation_dialog_contact));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(CONTACT_LOADER_ID, null, this);
    }

    @Override
    public void onConfirmationDialogOK() {
        super.onConfirmationDialogOK();
        final Analytics.Event analyticsEvent = Analytics.Event.builder()
                                                              .itemRemoved("Contact")
                                                              .partner(mContact.getPartner())
                                                              .contentTag(mContact.getPrepopulatedContentTag())
                                                              .build();
        // The delete action targets this fragment's URI and reports its result to mCallback.
        new ContactDeleteAction(getBaseActivity(), getUri(), mCallback, analyticsEvent).start(Contact.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setCallback((ModuleCallback) getParentFragment());
        // Unlike the list, the query is built from the entity id in the URI, so it selects a
        // single contact.
        mContactQuery = ContactQueryUtil.prepareContactQuery(ModuleUri.getEntityId(getUri()));

        // A retained instance already has a token and keeps it; otherwise a saved token wins, and
        // a fresh UTC timestamp is used only when nothing was saved.
        if (TextUtils.isEmpty(mAnalyticToken)) {
            mAnalyticToken = DateUtils.getTimeNowUTCStr();
            if (savedInstanceState != null) {
                mAnalyticToken = savedInstanceState.getString(KEY_ANALYTICS_TOKEN, mAnalyticToken);
            }
        }

        mPhoneClickListener = new ListenableURLSpan.Listener() {
            @Override
            public boolean onClick(final String s) {
                final String partner = mContact.getPartner();
                final String contentTag = mContact.getPrepopulatedContentTag();
                // The call is recorded only when the contact has a partner or a content tag.
                if (StringExt.isAnyPresent(partner, contentTag)) {
                    Analytics.getInstance()
                             .trackEvent(Analytics.Event.builder()
                                                       .event("Phone call")
                                                       .source("Contact")
                                                       .partner(partner)
                                                       .contentTag(contentTag)
                                                       .build());
                }
                return false;
            }
        };
    }

    @Override
    public int getContactAvatarLoaderId() {
        // Returns -1 for the avatar loader, as getContactAvatarSaverId does for the saver; the
        // avatar root is hidden in onCreateView.
        return -1;
    }

    @Override
    public int getContactAvatarSaverId() {
        return -1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_contact_viewer;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == CONTACT_LOADER_ID) {
            // Loads with mContactQuery, prepared in onCreate; any other id gets null.
            return OrmliteLoader.createLoader(getActivity(), Contact.class, mContactQuery);
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);

        // Inflates the viewer menu whose edit and delete ids the listener below handles.
        mToolbar.inflateMenu(R.menu.toolbar_viewer);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Closing asks for the everyone scope rather than a single person.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forEveryone().build());
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_edit:
                        // Edit uses mCurrentContactId from the base profile fragment, not
                        // mContact.
                        mCallback.onModuleActionAsked(ModuleUri.performActionEdit()
                                .forPerson(getUri())
                                .on("contacts")
                                .withId(mCurrentContactId)
                                .build());
                        return true;
                    case R.id.menu_delete:
                        onDeleteItemAsked();
                        return true;
                    default:
                        return false;
                }
            }
        });
        // The avatar root and dossier section are hidden after initView and stay hidden for
        // contacts.
        initView(v);
        mAvatarRoot.setVisibility(View.GONE);
        mDossierSection.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onDestroyView() {
        // The loader is destroyed with the view and started again in onActivityCreated, since a
        // retained instance outlives its views.
        getLoaderManager().destroyLoader(CONTACT_LOADER_ID);
        super.onDestroyView();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the token so a recreated instance that wasn't retained can reuse it in onCreate.
        outState.putString(KEY_ANALYTICS_TOKEN, mAnalyticToken);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onContactAvatarChanged() {

    }

    @Subscribe
    public void onSyncContactsChanged(ContactsSyncEvent event) {
        String s = "onSyncContactsChanged(): event: " + event;
        // Only a finished, successful sync whose local id equals the person id in the URI restarts
        // the loader; partial progress and other people's syncs are ignored.
        if (event.mProgress == 100 && CareDroidException.isSuccess(event.mResult) && event.mLocalId == ModuleUri.getPersonId(getUri())) {
            getLoaderManager().restartLoader(CONTACT_LOADER_ID, null, this);
        }
    }

    @Override
    public void setCallback(final ModuleCallback callback) {
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void onLoadFinished(final Loader loader, final LoaderResult data) {
        if (loader.getId() == CONTACT_LOADER_ID) {
            // The query targets one contact, so only the first raw row is used; null means it
            // wasn't found, for example after it was deleted.
            Contact contact = (Contact) data.getFirstRaw();
            if (contact != null) {
                mContact = contact;
                updateContactInfos(contact);

                // Reloads after a sync pass the same token to trackOnce.
                Analytics.getInstance()
                         .trackEvent(Analytics.Event.builder()
                                                   .trackOnce(mAnalyticToken)
                                                   .itemViewed("Contact")
                                                   .partner(mContact.getPartner())
                                                   .contentTag(mContact.getPrepopulatedContentTag())
                                                   .build());
                // Replaces the link spans of the three phone fields after the contact info has
                // been updated, so taps on the current numbers reach mPhoneClickListener.
                ListenableURLSpan.replaceUrlSpans(mPhoneCellTxt, mPhoneClickListener);
                ListenableURLSpan.replaceUrlSpans(mPhoneHomeTxt, mPhoneClickListener);
                ListenableURLSpan.replaceUrlSpans(mPhoneWorkTxt, mPhoneClickListener);

            } else {
                // With no contact, asks the parent to close, using the default close URI built
                // from this fragment's URI.
                mCallback.onModuleActionAsked(ModuleUtils.makeDefaultCloseUri(getUri()));
            }
        }

    }

    @Override
    public void onLoaderReset(final Loader loader) {

    }



}
