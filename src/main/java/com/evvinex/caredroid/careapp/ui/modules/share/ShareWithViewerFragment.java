/*
 * Shows one contact as a read-only profile. onCreate builds a query from the entity id in the
 * fragment URI, and the contact loader runs it once the activity exists. The first row fills the
 * inherited profile views through updateContactInfos, and the module closes when no row comes
 * back. A successful beloveds sync restarts the loader, so the screen follows changes. The edit
 * and delete menu items, the avatar camera and the dossier section are removed or hidden, and the
 * avatar is not clickable.
 */
package com.evvinex.caredroid.careapp.ui.modules.share;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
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
import com.evvinex.caredroid.careapp.events.sync.BelovedsSyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.content.ContactQueryUtil;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseProfileFragment;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;

public class ShareWithViewerFragment extends BaseProfileFragment implements LoaderManager.LoaderCallbacks<LoaderResult>
{
    // ============================================================================================
    // Constants
    // ============================================================================================

    public static final String TAG = ShareWithViewerFragment.class.getSimpleName();

    /**
     * The only loader this fragment runs. It is created in onActivityCreated, restarted after a
     * successful sync and destroyed with the view.
     */
    public static final int CONTACT_LOADER_ID = Authorities.createLoaderId(TAG, "contactLoader");

    // ============================================================================================
    // Attributes
    // ============================================================================================

    @BindView(R.id.module_contact_viewer_toolbar)
    public Toolbar mToolbar;

    /**
     * Built once in onCreate from the URI's entity id; the retained instance keeps it across
     * configuration changes.
     */
    public PreparedQuery<Contact> mContactQuery;

    // ============================================================================================
    // Constructor / Init
    // ============================================================================================

    public ShareWithViewerFragment() { }

    public static ShareWithViewerFragment newInstance(Uri fragmentUri)
    {
        ShareWithViewerFragment fragment = new ShareWithViewerFragment();
        Bundle argument = new Bundle();
        argument.putParcelable(KEY_FRAGMENT_URI_ARG, fragmentUri);
        fragment.setArguments(argument);
        // The retained instance survives configuration changes, so onCreate, and with it the
        // analytics event and the query building, is not repeated on rotation.
        fragment.setRetainInstance(true);
        return fragment;
    }

    // ============================================================================================
    // Fragment lifecycle
    // ============================================================================================

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Analytics.getInstance().trackModuleEvent("Item viewed",
                "Helpers");

        setCallback((ModuleCallback) getParentFragment());
        // The viewer is keyed by the URI's entity id, not a person id, so it loads a single
        // Contact row.
        mContactQuery = ContactQueryUtil.prepareContactQuery(ModuleUri.getEntityId(getUri()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mainView = super.onCreateView(inflater, container, savedInstanceState);
        // Removing these items from the inherited toolbar menu leaves no edit or delete action on
        // this read-only viewer.
        mToolbar.getMenu().removeItem(R.id.menu_edit);
        mToolbar.getMenu().removeItem(R.id.menu_delete);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closes with an everyone-scoped URI, unlike the list screen, which closes for a
                // person.
                mCallback.onModuleActionAsked(ModuleUri
                        .performActionEditCloseCancelled()
                        .forEveryone()
                        .build());
            }
        });

        // The inherited profile views are set up first, since the visibility changes below act on
        // fields that initView populates.
        initView(mainView);
        mAvatarRoot.setVisibility(View.VISIBLE);
        mAvatarCamera.setVisibility(View.GONE);
        mDossierSection.setVisibility(View.GONE);
        // A null listener makes the avatar display-only.
        mAvatarRoot.setOnClickListener(null);

        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(CONTACT_LOADER_ID, null, this);
    }

    @Override
    public void onDestroyView()
    {
        // Destroying the loader with the view lets onActivityCreated create a fresh one for the
        // next view instead of redelivering data to a detached one.
        getLoaderManager().destroyLoader(CONTACT_LOADER_ID);
        super.onDestroyView();
    }

    // ============================================================================================
    // Loader
    // ============================================================================================

    @Override
    public Loader onCreateLoader(int id, Bundle args)
    {
        Loader loader = null;
        if (id == CONTACT_LOADER_ID)
        {
            // No post-processor is given, so the contact is read from the raw rows in
            // onLoadFinished.
            loader = OrmliteLoader.createLoader(getActivity(),
                    Contact.class,
                    mContactQuery);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult result)
    {
        if (loader.getId() == CONTACT_LOADER_ID)
        {
            // Only the first raw row is used; the query is by one entity id.
            Contact contact = (Contact) result.getFirstRaw();
            if (contact != null)
            {
                updateContactInfos(contact, false);
            }
            else
            {
                // No result, exit module
                mCallback.onModuleActionAsked(ModuleUtils.makeDefaultCloseUri(getUri()));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) { }

    // ============================================================================================
    // Event
    // ============================================================================================

    @Override
    @Subscribe
    public void onSyncBelovedsChanged(BelovedsSyncEvent event)
    {
        // Reload the contact once the sync has completed successfully
        if (event.mProgress == 100 && CareDroidException.isSuccess(event.mResult))
        {
            // restartLoader drops the previous result and runs the query again, so a contact
            // deleted by the sync leads to the close branch in onLoadFinished.
            getLoaderManager().restartLoader(CONTACT_LOADER_ID, null, this);
        }
    }

    // ============================================================================================
    // Abstract implementation
    // ============================================================================================

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_module_contact_viewer;
    }

    @Override
    public int getContactAvatarLoaderId()
    {
        // Returns View.NO_ID in place of a loader id, in keeping with the avatar being
        // display-only here.
        return View.NO_ID;
    }

    @Override
    public int getContactAvatarSaverId()
    {
        return View.NO_ID;
    }

    @Override
    public void onContactAvatarChanged() { }

}
