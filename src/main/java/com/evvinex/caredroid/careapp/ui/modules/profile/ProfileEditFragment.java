/*
 * Edits a person's profile as two records saved together: the Contact draft, which the base class
 * loads and saves, and a Dossier, which is restored and stored through content().edit() under this
 * fragment's own loader ids. loadDraft starts both loads, and the restored dossier arrives through
 * onRestoreDossier. A save runs saveDraftToDatabase, which saves the contact and then stores the
 * dossier. The contact result comes back through onDraftSaved and the dossier result through
 * onStoreEvent. Each result raises mSaveCounter, and when the counter reaches 2, checkIsSaveDone
 * closes the editor with the combined status. For patients, birth date, gender and address are
 * hidden and a locked notice links to a pharmacy message in the inbox.
 */
package com.evvinex.caredroid.careapp.ui.modules.profile;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.careapp.utils.DateUtils;

import butterknife.BindString;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseContactEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

public class ProfileEditFragment extends BaseContactEditFragment
{
    // region Constants

    public static final String TAG = ProfileEditFragment.class.getSimpleName();
    /**
     * These ids tag this fragment's dossier restore and store requests, so the event handlers can
     * pick out their own results among all events posted on the bus.
     */
    public static final long DOSSIER_LOADER_ID = Authorities.createLoaderId(TAG, "dossierLoaderId");
    public static final long DOSSIER_SAVER_ID = Authorities.createLoaderId(TAG, "dossierSaverId");

    // endregion

    // region Members

    public Dossier mDossierDraft;
    /**
     * This is a deep copy of the dossier taken at load time. hasDraftChanged compares it with
     * mDossierDraft to detect edits.
     */
    public Dossier mLoadedDossierDraft;

    /**
     * Counts the save results received in the current save round. It is reset to 0 once two
     * results have been handled.
     */
    public long mSaveCounter = 0L;
    /**
     * Holds the logical AND of every save status in the current round. It starts true and goes
     * back to true after each finished round.
     */
    public boolean mSuccess = true;

    // endregion

    // region Injected

    @BindString(R.string.module_home_profile_edit_locked_clickable_part)
    public String mLockedClickablePart;

    @BindString(R.string.module_home_profile_edit_locked_contact_pharmacy_subject)
    public String mSubjectTitle;

    // endregion

    // region Private Methods

    private void checkIsSaveDone(final boolean status)
    {
        // Because of &=, one failed part keeps the round failed even if the other part succeeds.
        // For example, a contact saved with true and then a dossier stored with false gives
        // saveIsDone(false).
        mSuccess &= status;

        // Both the contact and the dossier have to be saved before finishing
        if (mSaveCounter == 2)
        {
            saveIsDone(mSuccess);

            // Resetting both fields makes the next save round start from a clean state.
            mSuccess = true;
            mSaveCounter = 0L;
        }
    }

    private void loadDossierDraft()
    {
        try
        {
            // A person id of 0 returns early, so no dossier restore is started and mDossierDraft
            // stays null.
            final long personId = ModuleUri.getPersonId(getUri());

            if (personId == 0L)
            {
                return;
            }

            // If a restore under this id is already running, a second restore is not queued.
            if (!content().edit().isLoading(DOSSIER_LOADER_ID))
            {
                QueryBuilder queryBuilder = Content.get().getBaseDao(Dossier.class).queryBuilder();
                // Looks up the dossier by the same person_local_id column that setupDraftLoader
                // uses for the contact. The result is delivered later to onRestoreDossier.
                queryBuilder.where().eq("person_local_id", personId);

                content().edit().restore(DOSSIER_LOADER_ID, Dossier.class, queryBuilder, null);
            }
        }
        catch (final Exception exception)
        {
            // Any failure here is caught, including an SQLException from building the query. It is
            // logged and shown as a load-error toast, and the contact editing continues without a
            // dossier.
            Log.e(TAG, "Failed to restore or load the dossier infos.", exception);

            CareDroidToast.showText(getActivity(), R.string.module_contact_edit_load_error, CareDroidToast.Style.ALERT);
        }
    }

    // endregion

    // region Methods

    public static ProfileEditFragment newInstance(final Uri uri)
    {
        // The URI travels in the fragment arguments under the base fragment's key. The person id
        // is read from it later.
        ProfileEditFragment profileEditFragment = new ProfileEditFragment();

        final Bundle arguments = new Bundle();
        arguments.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        profileEditFragment.setArguments(arguments);
        // A retained instance survives the activity being recreated, so drafts and the save
        // counter survive configuration changes.
        profileEditFragment.setRetainInstance(true);

        return profileEditFragment;
    }

    // endregion

    // region Override Methods

    private void saveIsDone(boolean status)
    {
        // Analytics are logged only when both parts saved successfully.
        if (status)
        {
            logEntityAnalytics();
        }

        /* UI sync */
        ModuleUri uri = null;
        if (status)
        {
            // On success, a sync is requested for this person's content types, among them 10,
            // which is the profile module's type. The close action is then sent.
            UiUtils.sync(getContext(), ModuleUri.getPersonId(getUri()), new Integer[]{11, 10, 63});
            uri = ModuleUri.performActionEditCloseSend();
        }
        else
        {
            uri = ModuleUri.performActionEditCloseFailed();
        }

        // Both outcomes end with an edit-close action aimed at the profile module for the same
        // person.
        mCallback.onModuleActionAsked(uri.forPerson(getUri()).on(Config.CIURI_PROFILE).build());
    }

    @Override
    public void loadDraft()
    {
        super.loadDraft();
        // The dossier restore is started only after the base class has begun loading the contact.
        loadDossierDraft();
    }

    @Override
    public boolean offlineModeSupported(final Uri contextUri)
    {
        // Whether editing is allowed offline comes from a global UiUtils setting; the contextUri
        // argument is ignored.
        return UiUtils.allowNetworkEdition();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // The profile form reuses the shared contact editor. It hides the company, description and
        // remarks blocks and shows the medical and identity fields.
        mController.setAnalyticsModuleType("Profile");

        mController.mCompanyNameContainer.setVisibility(View.GONE);
        mController.mDescriptionContainer.setVisibility(View.GONE);
        mController.mRemarksContainer.setVisibility(View.GONE);

        mController.mBirthDatePickerContainer.setVisibility(View.VISIBLE);
        mController.mAllergiesContainer.setVisibility(View.VISIBLE);
        mController.mConditionsContainer.setVisibility(View.VISIBLE);
        mController.mBloodTypeContainer.setVisibility(View.VISIBLE);
        mController.mGenderContainer.setVisibility(View.VISIBLE);
        mController.mFaithReligionContainer.setVisibility(View.VISIBLE);
        mController.mSsnContainer.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onDraftLoaded()
    {
        super.onDraftLoaded();

        mController.mImportBtn.setVisibility(View.GONE);

        // For a patient, the identity fields are hidden again and replaced by a locked notice. The
        // clickable part of that notice is handled by mClickifyListener.
        if (mPersonSelected.isPatient())
        {
            final int primaryColor = CareDroidTheme.getInstance().getPrimaryColor();

            mController.mLockedDescription.setText(R.string.module_home_profile_edit_locked_description);
            mController.mLockedDescription.clickify(primaryColor, true, mClickifyListener, mLockedClickablePart);

            mController.mLockedContainer.setVisibility(View.VISIBLE);
            mController.mBirthDatePickerContainer.setVisibility(View.GONE);
            mController.mGenderContainer.setVisibility(View.GONE);
            mController.mAddressContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDraftSaved(boolean status)
    {
        // A failed contact save still counts toward the two results, so the round can finish and
        // report the failure.
        if (!status)
        {
            CareDroidToast.showText(getActivity(), R.string.module_contact_edit_save_error, CareDroidToast.Style.ALERT);
        }

        ++mSaveCounter;
        checkIsSaveDone(status);
    }

    @Subscribe
    public void onRestoreDossier(final RestoreContentEvent event)
    {
        // Results for other loaders are ignored, as are failed or empty results. In those cases
        // mDossierDraft stays null and a later save counts the dossier as stored.
        if (event.mLoaderId == DOSSIER_LOADER_ID && CareAppException.isSuccess(event.mResult) && event.mContent != null)
        {
            setupDossierDraft((Dossier) event.mContent);
        }
    }

    @Subscribe
    public void onStoreEvent(final StoreContentEvent event)
    {
        final String message = "onStoreEvent(): event=" + event;

        if (event.mLoaderId == DOSSIER_SAVER_ID)
        {
            // The store counts as successful only if the result is a success and a non-zero row id
            // came back.
            boolean status = (CareAppException.isSuccess(event.mResult) && event.mContentId != 0L);

            if (!status)
            {
                CareDroidToast.showText(getActivity(), R.string.module_contact_edit_save_error, CareDroidToast.Style.ALERT);
            }

            ++mSaveCounter;
            checkIsSaveDone(status);
        }
    }

    @Override
    public void prepareDraftForCommit()
    {
        super.prepareDraftForCommit();

        // One timestamp is used for both fields, so a first save gets identical created and
        // updated times.
        String currentTime = DateUtils.getTimeNowUTCStr();
        if (mDossierDraft != null)
        {
            // createdAt is written only when it is empty, so an existing creation time is kept on
            // later saves.
            if (TextUtils.isEmpty(mDossierDraft.getCreatedAt()))
            {
                mDossierDraft.setCreatedAt(currentTime);
            }

            mDossierDraft.setUpdatedAt(currentTime);
        }
    }

    @Override
    public void prepareDraftFromFields()
    {
        super.prepareDraftFromFields();

        // With no view, the dossier fields cannot be read. The dossier draft then keeps its
        // current values, while the contact part is still handled by the super call.
        if (!ensureView())
        {
            return;
        }

        if (mDossierDraft != null)
        {
            // This runs only when a dossier was restored. If it was not, no dossier data is
            // collected.
            mController.fillDossierDraftFromFields(mDossierDraft);
        }
    }


    @Override
    public boolean saveDraftToDatabase()
    {
        boolean status = super.saveDraftToDatabase();

        // The dossier is stored only when the contact save succeeded, so a failed contact save
        // does not raise the counter a second time. With no dossier draft there is nothing to
        // store, and it counts as stored so the save still finishes.
        if (status && mDossierDraft == null)
        {
            ++mSaveCounter;
            checkIsSaveDone(true);
        }
        else if (status && !content().edit().isSaving(DOSSIER_SAVER_ID))
        {
            // The draft flag set while editing is cleared before the dossier is stored. When a
            // dossier store is already running, this branch is skipped and nothing is counted
            // here.
            mDossierDraft.setIsDraft(false);
            content().edit().store(DOSSIER_SAVER_ID, Dossier.class, mDossierDraft);
        }

        return status;
    }

    @Override
    public void setupDraftLoader(final QueryBuilder<Contact, Long> queryBuilder) throws SQLException
    {
        // The contact is matched by the person id taken from the fragment URI.
        queryBuilder.where().eq("person_local_id", ModuleUri.getPersonId(getUri()));
    }

    public SpannableTextView.ClickifyListener mClickifyListener = new SpannableTextView.ClickifyListener()
    {
        @Override
        public void onClick(final View textView, final int position, final String text)
        {
            // The listener fires for any clickified span, but only the locked-notice link opens
            // the pharmacy message.
            if (TextUtils.equals(text, mLockedClickablePart))
            {
                onContactPharmacyClicked();
            }
        }
    };

    public void onContactPharmacyClicked()
    {
        // Opens an add action in the inbox module for this person, with the subject pre-filled
        // from a string resource.
        mCallback.onModuleActionAsked(ModuleUri.performActionAdd().withStringArgument("subject", mSubjectTitle).forPerson(getUri()).on("inbox").build());

        Analytics.getInstance().trackEvent(Analytics.Event.builder().featureUsed("Contact pharmacist").action("Clicked").customProperty("Source", "Edit profile").build());
    }

    @Override
    public boolean hasDraftChanged(final Contact draftState, final Contact draftLive)
    {
        // The editor counts as changed if either the contact or the dossier differs from its
        // loaded state.
        return super.hasDraftChanged(draftState, draftLive) || BaseEditFragment.diffDrafts(mLoadedDossierDraft, mDossierDraft);
    }

    // endregion

    // region Setup Methods

    private void setupDossierDraft(final Dossier dossierDraft)
    {
        if (dossierDraft != null)
        {
            mDossierDraft = dossierDraft;
            // The dossier is marked as a draft while it is being edited. saveDraftToDatabase
            // clears this flag before storing.
            mDossierDraft.setIsDraft(true);

            mController.refreshDossierFields(mDossierDraft);

            // The snapshot is taken after the fields are refreshed. Being a deep copy, it is not
            // affected by later edits to mDossierDraft.
            mLoadedDossierDraft = (Dossier) mDossierDraft.deepClone();

            // When the stored blood type is empty, the snapshot takes the spinner's current
            // selection. That way, reading the spinner back into the draft does not by itself
            // count as a change.
            if (mLoadedDossierDraft.getBloodType() == null)
            {
                mLoadedDossierDraft.setBloodType(mController.mBloodSpinner.getSelectedItem());
            }
        }
    }

    // endregion
}
