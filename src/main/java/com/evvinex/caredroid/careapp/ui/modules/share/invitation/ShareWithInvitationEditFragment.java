/*
 * Shows an email form for inviting someone to share a person's data, stores the result as a new
 * Invitation, and reports the outcome to the parent module. A click on the continue button runs
 * handleCreateInvitation. It validates the trimmed email, serializes a payload built from it into
 * an Invitation for the URI's person id with the value 2, and asks the content editor to store it
 * under LOADER_INVITATION_ID. The result arrives later through the Otto-subscribed onStoreEvent,
 * which filters on that loader id. On success it shows a toast, syncs content type 7 and asks the
 * callback to close as sent; otherwise it asks the callback to close as failed. The callback is
 * taken from the parent fragment in onCreate.
 */
package com.evvinex.caredroid.careapp.ui.modules.share.invitation;

import android.net.Uri;
import android.os.Bundle;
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
import com.evvinex.caredroid.careapp.model.InvitationToEvviNex;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

public class ShareWithInvitationEditFragment extends BaseFragment implements View.OnClickListener {


    public static final String TAG = ShareWithInvitationEditFragment.class.getSimpleName();
    /**
     * The store call and the event filter both use this loader id; onStoreEvent ignores
     * StoreContentEvents with any other id, so the two places must share this constant.
     */
    public static final int LOADER_INVITATION_ID = Authorities.createLoaderId(TAG, "saveBelovedInvitationLoaderId");

    /**
     * Assigned in onCreateView from the layout and null before that.
     */
    public ClearEditText mBelovedEmailEdit;

    @NonNull
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    @Override
    @LayoutRes
    public int getLayoutId() {
        return R.layout.fragment_module_helpers_invitation;
    }

    /**
     * Uses the first action parameter of the fragment URI as the name shown in the title, for
     * example parameters ["a","b"] give "a". A null or empty parameter list gives "".
     */
    @NonNull
    private String getName() {
        final List<String> params = ModuleUri.getActionParameters(getUri());
        return params != null && params.size() > 0 ? params.get(0) : "";
    }


    private void handleCreateInvitation() {
        //Validates input on email field
        final String email = mBelovedEmailEdit.getTrimmedText();
        // The text is trimmed before this check, so whitespace-only input counts as empty and gets
        // the alert toast.
        if (TextUtils.isEmpty(email)) {
            CareDroidToast.showText(
                    getBaseActivity(), getString(R.string.module_helpers_no_email_error),
                    CareDroidToast.Style.ALERT, 0);
            return;
        }
        else if (!mBelovedEmailEdit.isValid()) {
            return;
        }

        //Creates invitation based on user input
        final InvitationToEvviNex invitationData = InvitationToEvviNex.create(email);
        // The invitation belongs to the person id in the URI, and its payload is the serialized
        // InvitationToEvviNex.
        final Invitation invitationBuilder = Invitation.create(ModuleUri.getPersonId(getUri()), invitationData.serialize(), 2);
        invitationBuilder.setIsNew(true);

        //Stores the invitation (skipped if a save is already running)
        if (!content().edit().isSaving(LOADER_INVITATION_ID)) {
            // Nothing is returned here; the outcome comes back as a StoreContentEvent carrying
            // this loader id and is handled in onStoreEvent.
            content().edit().store(LOADER_INVITATION_ID, Invitation.class, invitationBuilder);
        }

    }

    //--------------------------------------------------------------------------
    // UI
    //--------------------------------------------------------------------------

    @NonNull
    public static ShareWithInvitationEditFragment newInstance(@NonNull Uri uri) {
        // The URI goes into the arguments bundle under KEY_FRAGMENT_URI_ARG so it survives
        // recreation. Retaining the instance keeps the fragment's fields across configuration
        // changes.
        final ShareWithInvitationEditFragment fragment = new ShareWithInvitationEditFragment();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override
    public void onClick(@NonNull final View view) {
        final int id = view.getId();
        // Only the continue button is acted on; clicks from any other view routed here are
        // ignored.
        if (id == R.id.module_helper_invitation_continue_bton) {
            handleCreateInvitation();
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A null parent reaches setCallback as null and becomes the fallback. A parent that does
        // not implement ModuleCallback makes this cast throw ClassCastException.
        setCallback((ModuleCallback) getParentFragment());

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootView.findViewById(R.id.module_helper_invitation_continue_bton).setOnClickListener(this);
        mBelovedEmailEdit = (ClearEditText) rootView.findViewById(R.id.module_helper_invitation_email_edit);
        // The title string's format argument is filled from getName(), so an empty name leaves
        // that slot blank.
        ViewUtils.setText(rootView, R.id.module_helper_invitation_title, getString(R.string.module_helpers_invite_person_bton, getName()));
        return rootView;

    }

    @Subscribe
    public void onStoreEvent(@NonNull final StoreContentEvent event) {

        String message = "onStoreEvent(): event=" + event;

        // This subscriber receives StoreContentEvents for every loader, so without this check a
        // save from another screen could close this one.
        if (event.mLoaderId == LOADER_INVITATION_ID) {

            long personId = ModuleUri.getPersonId(getUri());
            // Success needs both a success result and a non-zero content id; a success result that
            // carries id 0 is treated as a failure.
            final boolean success = CareAppException.isSuccess(event.mResult) && event.mContentId != 0L;

            if (success) {
                Analytics.getInstance().trackEvent("Invitation sent");
                CareDroidToast.showText(
                        getActivity(), getString(R.string.module_helpers_invitation_sent),
                        CareDroidToast.Style.INFO, 0);
                UiUtils.sync(getContext(), personId, new Integer[]{7});
                // Asks the parent to close the edit screen as sent, scoped to this person and the
                // share_with_beloved module name.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseSend().forPerson(personId).on("share_with_beloved").build());
            }
            else {
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseFailed().forPerson(personId).on("share_with_beloved").build());
            }
        }
    }

    /**
     * Replaces null with the fallback, which keeps mCallback non-null at all times.
     */
    public void setCallback(@Nullable ModuleCallback callback) {
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }
}
