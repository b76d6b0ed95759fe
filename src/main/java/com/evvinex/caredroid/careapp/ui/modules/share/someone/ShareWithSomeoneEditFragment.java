/*
 * Shows an email form for inviting a helper to a person's data, optionally pre-filled from the
 * URI, and saves it as a new Invitation. A click on the continue button runs
 * handleCreateInvitation. It rejects empty or invalid input, serializes an InvitationHelper built
 * from the email into an Invitation for the URI's person id with the value 0, and starts a store
 * under LOADER_INVITATION_ID unless one is already running. The Otto-subscribed onStoreEvent
 * matches that loader id and either toasts, syncs content type 7 and requests a sent close, or
 * requests a failed close. The parent fragment is installed as the callback in both onAttach and
 * onCreate.
 */
package com.evvinex.caredroid.careapp.ui.modules.share.someone;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.model.Invitation;
import com.evvinex.caredroid.careapp.model.InvitationHelper;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.squareup.otto.Subscribe;

public class ShareWithSomeoneEditFragment extends BaseFragment implements View.OnClickListener {


    public static final String TAG = ShareWithSomeoneEditFragment.class.getSimpleName();
    /**
     * URI parameter key that onCreateView reads to pre-fill the email field.
     */
    public static final String KEY_EMAIL = Authorities.createKeyConst(TAG, "email");
    /**
     * This constant links the store request to onStoreEvent's filter; events from other loaders
     * are ignored.
     */
    public static final int LOADER_INVITATION_ID = Authorities.createLoaderId(TAG, "saveHelperInvitationLoaderId");

    public ClearEditText mHelperEmailEdit;


    @NonNull
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    @Override
    @LayoutRes
    public int getLayoutId() {
        return R.layout.fragment_module_helpers_someone_add;
    }

    private void handleCreateInvitation() {

        final String email = mHelperEmailEdit.getTrimmedText();
        // The email is trimmed first, so input made only of spaces is treated as empty and gets
        // the alert toast.
        if(TextUtils.isEmpty(email)){
            CareDroidToast.showText(
                    getBaseActivity(), getString(R.string.module_helpers_no_email_error),
                    CareDroidToast.Style.ALERT,0);
            return;
        }
        else if (!mHelperEmailEdit.isValid()) {
            return;
        }

        final InvitationHelper invitationData = InvitationHelper.create(email);
        // The invitation is tied to the person id from the URI, and its payload is the serialized
        // helper data.
        final Invitation invitationBuilder = Invitation.create(ModuleUri.getPersonId(getUri()), invitationData.serialize(), 0);
        invitationBuilder.setIsNew(true);

        // If a save under this loader id is still running, a repeated click is dropped rather than
        // sending a second invitation.
        if (!content().edit().isSaving(LOADER_INVITATION_ID)) {
            content().edit().store(LOADER_INVITATION_ID, Invitation.class, invitationBuilder);
        }
    }

    //--------------------------------------------------------------------------
    // UI
    //--------------------------------------------------------------------------

    @NonNull
    public static ShareWithSomeoneEditFragment newInstance(@NonNull Uri uri) {
        final ShareWithSomeoneEditFragment fragment = new ShareWithSomeoneEditFragment();
        final Bundle args = new Bundle();
        // Keeps the URI in the arguments bundle so it survives recreation. The retained instance
        // keeps fields across configuration changes.
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override
    public void onClick(@NonNull final View view) {
        final int id = view.getId();
        // Only the continue button triggers an invitation; other views are ignored.
        if (id == R.id.module_helper_someone_continue_bton) {
            handleCreateInvitation();
        }
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        // A retained instance skips onCreate after a configuration change, so the current parent
        // is taken on every attach.
        setCallback((ModuleCallback)getParentFragment());
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same assignment as onAttach: a null parent gives the fallback, and a parent that does
        // not implement ModuleCallback throws ClassCastException.
        setCallback((ModuleCallback)getParentFragment());
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        mHelperEmailEdit = (ClearEditText) rootView.findViewById(R.id.module_helper_someone_email_edit);
        rootView.findViewById(R.id.module_helper_someone_continue_bton).setOnClickListener(this);

        // The parameter may be absent; TextUtils.isEmpty covers both null and "", and in either
        // case the field stays blank.
        final String email = ModuleUri.getParameter(getUri(), KEY_EMAIL);

        // If an email was passed in the uri, pre-populate the edit text in the UI
        if (!TextUtils.isEmpty(email)) {
            mHelperEmailEdit.setText(email);
            // Places the cursor after the pre-filled text, for example at position 12 for a
            // 12-character address.
            Selection.setSelection(mHelperEmailEdit.getEditableText(), mHelperEmailEdit.length());
        }
        return rootView;
    }

    @Subscribe
    public void onStoreEvent(@NonNull final StoreContentEvent event) {

        String message = "onStoreEvent(): event=" + event;
        // StoreContentEvents from other loaders reach this subscriber too, so only this fragment's
        // own save is acted on.
        if (event.mLoaderId == LOADER_INVITATION_ID) {

            long personId = ModuleUri.getPersonId(getUri());
            // Both a success result and a non-zero content id are required; a success result with
            // id 0 counts as failure.
            final boolean success = CareAppException.isSuccess(event.mResult) && event.mContentId != 0L;

            if (success) {
                Analytics.getInstance().trackEvent("Invitation sent");
                CareDroidToast.showText(
                        getActivity(), getString(R.string.module_helpers_invitation_sent),
                        CareDroidToast.Style.INFO, 0);
                UiUtils.sync(getContext(), personId, new Integer[]{7});
                // Closes the edit screen as sent for this person under the share_with_someone
                // module name.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseSend().forPerson(personId).on("share_with_someone").build());
            }
            else {
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseFailed().forPerson(personId).on("share_with_someone").build());
            }
        }
    }

    /**
     * Maps null to the fallback so mCallback is never null.
     */
    public void setCallback(@Nullable ModuleCallback callback) {
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }
}
