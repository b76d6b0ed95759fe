/*
 * Shows a screen where the user enters an email address. On continue, it stores a new invitation
 * for the person named by the fragment's Uri and then reports the outcome to the host. newInstance
 * packs the Uri, the aIsFromNotification string and a title into the arguments, and onCreateView
 * shows that title and wires the continue button. handleCreateInvitation validates the address,
 * builds an Invitation and starts a store keyed by LOADER_INVITATION_ID. onStoreEvent, a bus
 * subscriber, matches that id and tells mCallback SEND or ERROR. The callback is taken from the
 * host Activity in onCreate and onActivityCreated and is reset to the logging fallback in
 * onDetach.
 */
package com.evvinex.caredroid.careapp.ui.modules.share;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.evvinex.caredroid.careapp.model.InvitationToEvviNex;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.squareup.otto.Subscribe;

@SuppressWarnings("unused")
public class ShareWithInvitationEditFragment extends BaseFragment  implements View.OnClickListener {

    public static final String TAG = ShareWithInvitationEditFragment.class.getSimpleName();

    /**
     * Argument key under which newInstance stores the aIsFromNotification string.
     */
    private static final String KEY_FRAGMENT_EDIT_NAME = Authorities.createKeyConst(TAG, "fragmentEditName");

    /**
     * Argument key for the title string that onCreateView displays.
     */
    private static final String KEY_FRAGMENT_EDIT_TITLE = Authorities.createKeyConst(TAG, "fragmentTitle");

    private final Handler mHandler = new Handler();

    /**
     * Tags this screen's store request. onStoreEvent ignores every StoreContentEvent with another
     * id, and handleCreateInvitation checks it to avoid starting a second store.
     */
    private static final int LOADER_INVITATION_ID = Authorities.createLoaderId(TAG, "saveBelovedInvitationLoaderId");

    private ClearEditText mBelovedEmailEdit;
    /**
     * The callback notified of this screen's events.
     */
    private ShareWithInvitationEditFragment$Callback mCallback = ShareWithInvitationEditFragment$Fallback.INSTANCE;

    /**
     * Builds a new {@link ShareWithInvitationEditFragment} based on the given {@link Uri}.
     *
     * @param uri The {@link Uri} that backs up the queried {@link Person}.
     * @return The built {@link ShareWithInvitationEditFragment}.
     */
    public static ShareWithInvitationEditFragment newInstance(Uri uri,String aIsFromNotification, String aFormType) {
        final ShareWithInvitationEditFragment helpersSomeboy = new ShareWithInvitationEditFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        arguments.putString(KEY_FRAGMENT_EDIT_NAME,aIsFromNotification);
        arguments.putString(KEY_FRAGMENT_EDIT_TITLE, aFormType);
        helpersSomeboy.setArguments(arguments);
        // With retainInstance the same object outlives its Activity, so mCallback would keep
        // pointing at the old host unless it is bound again.
        helpersSomeboy.setRetainInstance(true);
        return helpersSomeboy;
    }

    /***********************************************************************************************
     *
     * CONSTRUCTORS
     *
     */

    public ShareWithInvitationEditFragment() {
    }

    /***********************************************************************************************
     *
     * ACTIVITY'S LIFECYCLE
     *
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If the host Activity does not implement the callback interface, the cast below throws
        // ClassCastException. If getActivity returns null, setCallback substitutes the logging
        // fallback.
        super.onCreate(savedInstanceState);
        // The hosting Activity is expected to implement this Fragment's callback
        setCallback((ShareWithInvitationEditFragment$Callback) getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Re-bind to the current host Activity, which changes when the retained Fragment is re-attached
        setCallback((ShareWithInvitationEditFragment$Callback) getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the departing Activity. Any store result that arrives after
        // detach reaches the logging fallback.
        setCallback(null);
    }

    /***********************************************************************************************
     *
     * FRAGMENT'S LIFECYCLE
     *
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LayoutInflater themedInflater = CareDroidTheme.from(getActivity());

        final View content = themedInflater.inflate(R.layout.fragment_module_helpers_invitation, container, false);

        content.findViewById(R.id.module_helper_invitation_continue_bton).setOnClickListener(this);
        mBelovedEmailEdit = (ClearEditText) content.findViewById(R.id.module_helper_invitation_email_edit);

        // Uses the aFormType string given to newInstance as the screen title.
        ViewUtils.setText(content, R.id.module_helper_invitation_title,getArguments().getString(KEY_FRAGMENT_EDIT_TITLE));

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
            case R.id.module_helper_invitation_continue_bton:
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
     * Defines the callback that will be notified by such {@link ShareWithInvitationEditFragment} respective events.
     *
     * @param callback The callback.
     */
    public void setCallback(ShareWithInvitationEditFragment$Callback callback) {
        // Null maps to the fallback, and this is the only assignment besides the initializer, so
        // mCallback is never null when onStoreEvent calls it.
        mCallback = callback != null ? callback : ShareWithInvitationEditFragment$Fallback.INSTANCE;
    }


    private String getName() {
        String name = (String) getArguments().get(KEY_FRAGMENT_EDIT_NAME);
        return name;
    }

    /**
     * Checks and saves the edited {@link Invitation} in the content.
     */
    private void handleCreateInvitation() {
        final String email = mBelovedEmailEdit.getTrimmedText();
        if (TextUtils.isEmpty(email)) {
            // An empty entry shows an alert toast and stores nothing. A non-empty address that
            // fails isValid also stores nothing and shows no toast here.
            CareDroidToast.showText(getBaseActivity(), getString(R.string.module_helpers_no_email_error), CareDroidToast.Style.ALERT, 0);
        } else if (mBelovedEmailEdit.isValid()) {
            final InvitationToEvviNex invitationToEvviNex = InvitationToEvviNex.create(email);
            // Links the invitation to the person id taken from the fragment Uri, with the
            // serialized InvitationToEvviNex. This screen passes 2 as the third argument, while
            // the someone-share screen passes 0.
            final Invitation invitation = Invitation.create(ModuleUri.getPersonId(getUri()), invitationToEvviNex.serialize(),
                    2);
            invitation.setIsNew(true);
            content().edit();
            // If a store under this loader id is still running, the click is dropped and no second
            // invitation is stored.
            if (Content.Edit.isRunning(LOADER_INVITATION_ID)) {
                // An other mutation is running, simply return
                return;
            }
            // onStoreEvent handles the StoreContentEvent whose loader id matches the one passed
            // here.
            content().edit().store(LOADER_INVITATION_ID, Invitation.class, invitation);
        }
    }

    /***********************************************************************************************
     *
     * CONTENT - MUTATION EVENTS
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
            // Success needs both a passing CareAppException.isSuccess check and a nonzero result.
            // A zero result with no error is still reported as ERROR, and analytics are tracked
            // only on success.
            if (CareAppException.isSuccess(event.getError()) && event.getResult() != 0) {
                Analytics.getInstance().trackEvent("Invitation sent");
                mCallback.onBelovedSelfInviteEndAsked(BaseActivity.EditState.SEND);
            } else {
                mCallback.onBelovedSelfInviteEndAsked(BaseActivity.EditState.ERROR);
            }
        }
    }
}
