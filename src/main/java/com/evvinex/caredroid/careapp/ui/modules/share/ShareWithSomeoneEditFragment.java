package com.evvinex.caredroid.careapp.ui.modules.share;

import android.net.Uri;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.model.Invitation;
import com.evvinex.caredroid.careapp.model.InvitationHelper;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.activity.SharedWithHelperActivity;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.squareup.otto.Subscribe;

/**
 * Screen that takes a helper email, optionally prefilled, and stores an Invitation of kind 0 for
 * the person in the fragment Uri.
 */
@SuppressWarnings("unused")
public class ShareWithSomeoneEditFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = ShareWithSomeoneEditFragment.class.getSimpleName();

    private static final String KEY_FRAGMENT_MAIL_ARG = Authorities.createKeyConst(TAG, "fragmentEditMail");

    private static final int LOADER_INVITATION_ID = Authorities.createLoaderId(TAG, "saveHelperInvitationLoaderId");

    private ClearEditText mHelperEmailEdit;


    /**
     * The callback notified of this screen's events.
     */
    private ShareWithSomeoneEditFragment$Callback mCallback = ShareWithSomeoneEditFragment$Fallback.INSTANCE;

    /**
     * Builds a new {@link ShareWithSomeoneEditFragment} based on the given {@link Uri}.
     *
     * @param uri The {@link Uri} that backs up the queried {@link com.evvinex.caredroid.careapp.model.Person}.
     * @return The builded {@link ShareWithSomeoneEditFragment}.
     */
    public static ShareWithSomeoneEditFragment newInstance(Uri uri, String aIsFromNotification) {
        // The prefill email and the Uri are saved as arguments so they survive recreation.
        final ShareWithSomeoneEditFragment helpersSomeboy = new ShareWithSomeoneEditFragment();
        final Bundle arguments = new Bundle();
        arguments.putString(KEY_FRAGMENT_MAIL_ARG,aIsFromNotification);
        arguments.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        helpersSomeboy.setArguments(arguments);
        // Retained so the pending store and its event handler outlive configuration changes.
        helpersSomeboy.setRetainInstance(true);
        return helpersSomeboy;
    }

    /***********************************************************************************************
     *
     * CONSTRUCTORS
     *
     */

    public ShareWithSomeoneEditFragment() {
    }

    /***********************************************************************************************
     *
     * ACTIVITY'S LIFECYCLE
     *
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting Activity is expected to implement this Fragment's callback
        setCallback((ShareWithSomeoneEditFragment$Callback) getActivity());
    }

    /***********************************************************************************************
     *
     * FRAGMENT'S LIFECYCLE
     *
     */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retained instances skip onCreate on recreation, so the current Activity is bound here
        setCallback((ShareWithSomeoneEditFragment$Callback) getActivity());
    }


    /**
     * Called once this {@link Fragment} has to render its related views.
     *
     * @param inflater           The {@link LayoutInflater} passed by the framework (unused).
     * @param container          The {@link ViewGroup} that the content would be included into.
     * @param savedInstanceState The state of such fragment if it apply.
     * @return The {@link View} inflated w/ appropriate content.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LayoutInflater themedInflater = CareDroidTheme.from(getActivity());

        final View content = themedInflater.inflate(R.layout.fragment_module_helpers_someone_add, container, false);
        mHelperEmailEdit = (ClearEditText) content.findViewById(R.id.module_helper_someone_email_edit);
        content.findViewById(R.id.module_helper_someone_continue_bton).setOnClickListener(this);

        final String mail = getEmail();
        if (mail != null) {
            mHelperEmailEdit.setText(mail);
            // Puts the cursor after the prefilled text so the user can keep editing from the end.
            Selection.setSelection(mHelperEmailEdit.getEditableText(), mHelperEmailEdit.length());
            // This removes KEY_FRAGMENT_MAIL_ARG, which getEmail reads, so the prefill is applied
            // only once.
            getArguments().remove(KEY_FRAGMENT_MAIL_ARG);
        }
        return content;
    }

    /***********************************************************************************************
     *
     * VIEW'S LIFECYCLE
     *
     */

    @Override
    public void onClick(final View clickedView) {
        final int id = clickedView.getId();
        switch (id) {
            case R.id.module_helper_someone_continue_bton:
                handleCreateInvitation();
                break;
        }
    }

    /***********************************************************************************************
     *
     * ACCESSORS
     *
     */

    /**
     * Defines the callback that will be notified by such {@link ShareWithSomeoneEditFragment} respective events.
     *
     * @param callback The callback.
     */
    public void setCallback(ShareWithSomeoneEditFragment$Callback callback) {
        // Null is replaced by the logging fallback so handlers never check mCallback.
        mCallback = callback != null ? callback : ShareWithSomeoneEditFragment$Fallback.INSTANCE;
    }

    private String getEmail() {
        return getArguments().getString(KEY_FRAGMENT_MAIL_ARG);
    }

    /**
     * Checks and saves the edited {@link Invitation} in the content.
     */
    private void handleCreateInvitation() {
        final String email = mHelperEmailEdit.getTrimmedText();
        if (TextUtils.isEmpty(email)) {
            // An empty trimmed email gets an alert toast; a non-empty but invalid one does
            // nothing.
            CareDroidToast.showText(getBaseActivity(), getString(R.string.module_helpers_no_email_error), CareDroidToast.Style.ALERT, 0);
        } else if (mHelperEmailEdit.isValid()) {
            final InvitationHelper invitationHelper = InvitationHelper.create(email);
            final Invitation invitation = Invitation.create(
                    ModuleUri.getPersonId(getUri()),
                    invitationHelper.serialize(),
                    0);
            invitation.setIsNew(true);
            content().edit();
            // A repeated tap while this loader's store is running is dropped so the invitation is
            // not stored twice.
            if (Content.Edit.isRunning(LOADER_INVITATION_ID)) {
                // An other mutation is running, simply return
                return;
            }
            content().edit().store(LOADER_INVITATION_ID, Invitation.class, invitation);
        }
    }

    /***********************************************************************************************
     *
     * LISTENERS
     *
     */

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /***********************************************************************************************
     *
     * CONTENT
     *
     */

    /**
     * Handles the result of the invitation store operation.
     *
     * @param event The event that contains results of the store operation.
     */
    @Subscribe
    public void onStoreEvent(final StoreContentEvent event) {
        new StringBuilder("onStoreEvent(): event=").append(event);

        // Invitation loader
        if (event.getLoaderId() == LOADER_INVITATION_ID) {
            // Only a store with no error and a non-zero result counts as sent; everything else
            // reports ERROR.
            if (CareAppException.isSuccess(event.getError()) && event.getResult() != 0) {
                Analytics.getInstance().trackEvent("Invitation sent");
                mCallback.onBelovedHelperSomeoneEndAsked(BaseActivity.EditState.SEND);
            } else {
                mCallback.onBelovedHelperSomeoneEndAsked(BaseActivity.EditState.ERROR);
            }
        }
    }

}
