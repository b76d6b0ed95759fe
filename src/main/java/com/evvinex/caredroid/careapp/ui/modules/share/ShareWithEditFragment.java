package com.evvinex.caredroid.careapp.ui.modules.share;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.content.PersonQueryUtil;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceContact;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.common.postprocessors.PersonPostProcessor;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;

import java.util.List;

public class ShareWithEditFragment extends BaseFragment
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<LoaderResult> {

    public static final String TAG = ShareWithEditFragment.class.getSimpleName();

    /**
     * The two loader ids come from distinct keys so both loaders can live in the same
     * LoaderManager.
     */
    public static final int LOADER_BELOVED_INFO =
            Authorities.createLoaderId(TAG, "belovedPersonLoaderId");
    public static final int LOADER_BELOVED_STATUS =
            Authorities.createLoaderId(TAG, "isBelovedRealAccount");

    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public PreparedQuery<Person> mBelovedInfoQuery;
    public PreparedQuery<Person> mBelovedStatusQuery;
    public Person mBeloved;

    public View mInviteBelovedDivider;
    public Button mInviteBeloved;

    public static ShareWithEditFragment newInstance(final Uri uri) {
        final ShareWithEditFragment fragment = new ShareWithEditFragment();

        final Bundle arguments = new Bundle();
        arguments.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(arguments);
        // The instance is retained across configuration changes, so mBeloved and the prepared
        // queries survive rotation.
        fragment.setRetainInstance(true);

        return fragment;
    }

    /* Overrides */

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_helpers_edit;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The three branches follow load progress: mBeloved null means beloved info is still
        // needed; once known, only the helpers status is loaded.
        if (personIsNotSessionUser()) {
            // Known Person is not the session user: show the invitation button.
            showInviteButton();
        } else if (mBeloved == null) {
            // Retrieve info about the beloved Person.
            getLoaderManager().initLoader(LOADER_BELOVED_INFO, null, this);
        } else {
            // Load the beloved's helpers to decide whether to show the invitation button.
            getLoaderManager().initLoader(LOADER_BELOVED_STATUS, null, this);
        }
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_BELOVED_INFO) {
            return OrmliteLoader.createLoader(getActivity(), Person.class, mBelovedInfoQuery,
                    PersonPostProcessor.create());
        } else if (id == LOADER_BELOVED_STATUS) {
            return OrmliteLoader.createLoader(getActivity(), Person.class, mBelovedStatusQuery,
                    new ShareWithAdapter.BelovedStatusHelperPostProcessor());
        }
        // Unknown ids yield no loader.
        return null;
    }

    @Override
    public void onLoadFinished(final Loader loader, final LoaderResult loaderResult) {
        final int loaderId = loader.getId();

        if (loaderId == LOADER_BELOVED_INFO) {
            // mBeloved takes the beloved Person loaded here; a null result keeps
            // personIsNotSessionUser returning false.
            mBeloved = (Person) loaderResult.mPostProcessResult;
            if (personIsNotSessionUser()) {
                // If Requested Person is not session user, proceed to Beloved status.
                getLoaderManager().initLoader(LOADER_BELOVED_STATUS, null, this);
            }
        } else if (loaderId == LOADER_BELOVED_STATUS) {
            final List<?> helperList = (List<?>) loaderResult.mPostProcessResult;
            // The invite button shows only when the beloved has no helpers yet and is not the
            // session user.
            if (helperList.isEmpty() && personIsNotSessionUser()) {
                // Shares list is empty and person for which we want to manage share is *not* session user.
                // Invite it.
                showInviteButton();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
        // Nothing to do.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // Set up listeners.
        view.findViewById(R.id.module_helper_someone_bton).setOnClickListener(this);
        view.findViewById(R.id.module_helper_contact_bton).setOnClickListener(this);

        mInviteBelovedDivider = view.findViewById(R.id.module_helper_invite_bton_divider);

        mInviteBeloved = (Button) view.findViewById(R.id.module_helper_invite_bton);
        mInviteBeloved.setOnClickListener(this);

        return view;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The parent fragment must implement ModuleCallback or this cast throws; a null parent
        // falls back to the no-op callback.
        setCallback((ModuleCallback) getParentFragment());

        // Prepare the query for the beloved Person whose shares are managed.
        final long targetPersonLocalId = ModuleUri.getPersonId(getUri());
        mBelovedStatusQuery = ShareWithAdapter.prepareBelovedsQuery(targetPersonLocalId);

        // Prepares the beloved Person info query.
        mBelovedInfoQuery = PersonQueryUtil.preparePersonQuery(targetPersonLocalId);

    }

    @Override
    public void onDestroyView() {

        // Both loaders are destroyed with the view so a retained instance never delivers results
        // to views that are gone.
        getLoaderManager().destroyLoader(LOADER_BELOVED_INFO);
        getLoaderManager().destroyLoader(LOADER_BELOVED_STATUS);

        super.onDestroyView();
    }

    @Subscribe
    public void onResourcePickerEvent(final ResourcePickerEvent resourcePickerEvent) {

        // Making sure this is the target intended for this module.
        if (resourcePickerEvent.matchTarget(TAG)) {

            // Handling user cancel action, do nothing.
            if (resourcePickerEvent.mCancelled) {
                return;
            }

            if (resourcePickerEvent.mProcessed) {
                // Select data type and process passed data.
                final Resource.Type type = resourcePickerEvent.getType();
                // Ordinal 2 is the contact type; reordering Resource.Type changes which events are
                // handled here.
                if (type.ordinal() == 2) {
                    final ResourceContact contact = (ResourceContact) resourcePickerEvent.mResult;
                    if (contact != null) {
                        // Retrieve the chosen contact's email.
                        final Object emailValue = contact.get(ResourceContact.CONTACT_EMAIL_DEFAULT);

                        // The chosen contact's email becomes the action parameter; a missing email
                        // value makes toString throw.
                        mCallback.onModuleActionAsked(ModuleUri.performActionEdit(emailValue.toString())
                                .forPerson(getUri())
                                .on("share_with_someone")
                                .build());
                    }
                }
            } else if (resourcePickerEvent.mFailed) {
                // When the resource picker has failed, hide the progress, then display an error message.
                hideProgressDialog();
                final String errorMessage = resourcePickerEvent.getErrorMessage(getBaseActivity());

                CareDroidToast.showText(getActivity(), errorMessage, CareDroidToast.Style.ALERT, 0);
            }

        }

    }

    /* Module callback */

    public void setCallback(final ModuleCallback callback) {
        // A null callback is replaced by the fallback so mCallback is never null.
        mCallback = (callback != null) ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    /* Private */

    private boolean personIsNotSessionUser() {
        // Until the Person is loaded this answers false, so nothing is shown early.
        if (mBeloved == null) {
            // We don't know yet.
            return false;
        }

        final String sessionUserPersonId = SessionController.getInstance().getPersonId();
        // equals on the String from the session assumes it is non-null.
        if (sessionUserPersonId.equals(mBeloved.getId())) {
            return false;
        }
        return true;
    }

    private void showInviteButton() {
        mInviteBelovedDivider.setVisibility(View.VISIBLE);

        // mBeloved must be loaded before this is called; the label embeds the beloved's best name.
        final String belovedName = mBeloved.getContact().getBestName();
        final String inviteButtonLabel = getString(R.string.module_helpers_invite_person_bton, belovedName);
        mInviteBeloved.setText(inviteButtonLabel);

        mInviteBeloved.setVisibility(View.VISIBLE);
    }

    /* Event handlers */

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.module_helper_contact_bton: {
                // The picker is given this fragment's TAG as target so onResourcePickerEvent
                // accepts only its own results.
                mCallback.onModuleActionAsked(ModuleUri.performActionPicker(ResourcePicker.Builder.create(Resource.Type.CONTACT,
                ResourcePicker.PickerType.CONTACT_BY_EMAIL).withTarget(TAG)).forPerson(ModuleUri
                .getPersonId(getUri())).on("share_with").build());
                break;
            }

            case R.id.module_helper_invite_bton: {
                // Open the beloved invitation editing view.
                final String belovedName = mBeloved.getContact().getBestName();
                mCallback.onModuleActionAsked(ModuleUri.performActionEdit(belovedName).forPerson(getUri()).on
                        ("share_with_beloved").build());
                break;
            }

            case R.id.module_helper_someone_bton: {
                mCallback.onModuleActionAsked(ModuleUri.performActionEdit().forPerson(getUri())
                        .on("share_with_someone")
                        .build());
                break;
            }
        }

    }

    /**
     * What the host of the sharing screens is asked: the helper invitation, the helper picker and
     * the screens for someone, and the action bar's back.
     */
    public interface Callback {

        boolean onActionBarBackPressed();

        void onBelovedHelperInviteActivityAsked(String args);

        void onBelovedHelperSomeoneActivityAsked(String args);

        void onBelovedHelperPickerAsked(String args);
    }
}
