/*
 * Composes a new inbox conversation together with its first message, on top of the shared
 * post-editing fragment. The draft conversation is looked up by person and draft flag, or created
 * empty. A separate message draft is then built for the current user, and the subject and body
 * fields are copied into the two drafts. When saved, the conversation is written first so the
 * message can carry its ids, and the outcome comes back asynchronously as a ContentOperationEvent
 * matched by loader id. An optional subject passed in the URI pre-fills the form.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.careapp.utils.DateUtils;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BasePostEditFragment;
import com.evvinex.caredroid.careapp.ui.utils.ValidationUtils;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

import app.util.SharedHelpers;

/**
 * A fragment that creates an inbox conversation together with its first message.
 */
public class InboxConversationEditFragment extends BasePostEditFragment<InboxConversation> {

    public static final String TAG = InboxConversationEditFragment.class.getCanonicalName();

    /**
     * The single draft message attached to the current conversation
     */
    public InboxMessage mPostMessageDraft;

    /**
     * The subject to pre-fill the subject field with
     */
    public String mSubject;

    ////////////////////////////////////////////////////////////////////////////////
    //
    //  Fragment Creation Method(s)
    //
    ////////////////////////////////////////////////////////////////////////////////

    public static InboxConversationEditFragment newInstance(Uri uri) {
        InboxConversationEditFragment fragment = new InboxConversationEditFragment();
        // The true flag passed to setupInstance is forwarded as is.
        return BaseFragment.setupInstance(fragment, uri, true);
    }

    ///////
    // Implements BasePostEditFragment
    //
    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public boolean isDraftValid() {
        boolean valid = true;

        // Verify editable fields before commit
        valid &= ValidationUtils.isFieldIsValid(mDraft.mSubject);
        // The plain && means the body is only checked when the subject already passed, so an empty
        // subject alone is enough for the toast.
        valid = valid && ValidationUtils.isFieldIsValid(mPostMessageDraft.getBody());

        // Notify user if validation fails
        if (!valid) {
            CareDroidToast.showText(getActivity(),
                    getActivity().getString(R.string.inbox_conversations_edit_check_no_text),
                    CareDroidToast.Style.INFO,
                    Gravity.CENTER
            );
        }

        return valid;
    }

    ///////
    // LIFECYCLE
    //
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // When a subject was supplied, the user presumably only needs to write the body, so focus
        // goes straight to the body field.
        if (!TextUtils.isEmpty(mSubject)) {
            mPostSubjectTxtView.setText(mSubject);
            mPostBodyTxtView.requestFocus();

            // The keyboard is opened half a second later, and only if the view still exists by
            // then, because the fragment may be detached during the delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ensureView()) {
                        ViewUtils.changeKeyboardVisibilityFromWindow(getContext(), mPostBodyTxtView, true);
                    }
                }
            }, 500);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so mSubject is already set when the layout is filled.
        mSubject = ModuleUri.getStringArgument(getUri(), Parameters.SUBJECT);
    }

    ////////////////////////////////////////////////////////////////////////////////
    //
    //  EVENTS
    //
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * content operation Event
     */
    @Subscribe
    public void onContentOperationEvent(ContentOperationEvent contentOperationEvent) {
        //
        // Update draft saver
        //
        long loaderId = getDraftSaverId();
        // Several operations may post this event; only the one started under this fragment's draft
        // saver id closes the progress dialog and reports the result.
        if (contentOperationEvent.mLoaderId == loaderId) {
            hideProgressDialog();
            onDraftSaved(contentOperationEvent.isSuccess());
        }
    }

    @Override
    public void onDraftLoaded() {
        // -- Create the message draft associated to the selected person
        mPostMessageDraft = InboxMessage.create(mPersonSelected.getLocalId());
        mPostMessageDraft.setIsNew(true);
        mPostMessageDraft.setIsDraft(true);

        mPostMessageDraft.mRead = true;
        // The kind matches the category set on the empty conversation draft in getEmptyDraft.
        mPostMessageDraft.mKind = "support";

        // Actual fields
        mPostMessageDraft.mFromName = mPersonYou.getContact().getBestName();
        mPostMessageDraft.mFromAvatarUrl = mPersonYou.getContact().getAvatarMedium();

        // Bind message to the current user
        mPostMessageDraft.setPersonId(mPersonYou.getId());
        mPostMessageDraft.setPersonLocalId(mPersonYou.getLocalId());
    }

    /**
     * Stamps the conversation and its message with the current time before saving.
     */
    @Override
    public void prepareDraftForCommit() {
        // One timestamp is shared by the message's sorting, update and creation fields, so the new
        // message sorts by the moment it was committed.
        String now = DateUtils.getTimeNowUTCStr();
        mPostMessageDraft.mSortingTimestamp = now;
        mPostMessageDraft.mUpdatedAt = now;

        mPostMessageDraft.mCreatedAt = now;
        mDraft.mUpdatedAt = now;
        // Created At timestamp is not overwritten
        if (TextUtils.isEmpty(mDraft.mCreatedAt)) {
            mDraft.mCreatedAt = now;
        }
        // The message stops being a draft at commit time, so the draft loader, which only matches
        // drafts, will not pick it up again.
        mPostMessageDraft.setIsDraft(false);
    }

    /**
     * Copies the subject and body fields into the drafts.
     */
    @Override
    public void prepareDraftFromFields() {
        // Trimmed text is stored, so whitespace-only input becomes empty and then fails
        // isDraftValid.
        mDraft.mSubject = mPostSubjectTxtView.getTrimmedText();
        mPostMessageDraft.setBody(mPostBodyTxtView.getTrimmedText());
    }

    /**
     * Saves the conversation and its message in the background.
     */
    @Override
    public boolean saveDraftToDatabase() {
        final long loaderId = getDraftSaverId();
        // A save already in progress for this loader id is not started again, and the method
        // returns false so the caller knows nothing new was queued.
        if (!content().edit().isSaving(loaderId)) {
            // Show progress
            showProgressDialog(false, getString(R.string.saving));

            // The runnable runs through the content edit helper rather than inline, so the UI
            // waits behind the progress dialog until the event arrives.
            content().edit().perform(loaderId, new RunnableExt() {
                @Override
                public void run() throws Exception {
                    final Content content = Content.get();
                    //
                    // Save the conversation first so the message can reference its ids
                    //
                    content.getSyncableDao(InboxConversation.class, false).createOrUpdate(mDraft);
                    mPostMessageDraft.mConversationId = mDraft.getId();
                    mPostMessageDraft.mConversationLocalId = mDraft.getLocalId();
                    content.getSyncableDao(InboxMessage.class, false).createOrUpdate(mPostMessageDraft);
                    // Notify content changes
                    content.getSyncableDao(InboxConversation.class, true).notifyContentChanges();
                }
            }, null);
            // The result arrives through onContentOperationEvent
            return true;
        }
        return false;
    }

    ///////
    // Setup the DRAFT Query Builder
    //
    @Override
    public void setupDraftLoader(QueryBuilder<InboxConversation, Long> queryBuilder) throws SQLException {
        final Long pLid = mPersonSelected.getLocalId();
        // Matches only rows still flagged as draft for the selected person, so an unfinished
        // conversation is reopened instead of a new one being started.
        SharedHelpers.andBoolEq(true, queryBuilder.where(), "is_draft")
                .eq("person_local_id", pLid);
    }

    @Override
    public InboxConversation getEmptyDraft() {
        // The same selected-person local id is passed to create and then set again as the person
        // local id; the server person id is set as well.
        final InboxConversation inboxConversation = InboxConversation.create(mPersonSelected.getLocalId());

        // Bind aditional fields
        inboxConversation.setPersonId(mPersonSelected.getId());
        inboxConversation.setPersonLocalId(mPersonSelected.getLocalId());
        inboxConversation.mRead = true; // A new conversation starts as read
        inboxConversation.mCategory = "support";

        return inboxConversation;
    }

    ////////////////////////////////////////////////////////////////////////////////
    //
    //  UI Modifier Method(s)
    //
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onRefreshViewAsked(InboxConversation draft) {
        // Drawing needs the view, both people and the draft, so a refresh arriving before the
        // draft has loaded does nothing.
        if (ensureView()
                && mPersonYou != null
                && mPersonSelected != null
                && mDraft != null) {

            // Common parameters
            final Contact contact = mPersonYou.getContact();
            mAvatarView.load(contact.getAvatarMedium(), contact.getPersonLocalId());
            // The displayed name is worked out from the author's id, the session person's id and
            // the contact's best name.
            final String formatedName = Contact.resolveNameFromSession(
                    getActivity(),
                    mPersonYou.getId(),
                    SessionController.getInstance().getPersonId(),
                    contact.getBestName()
            );
            mNameView.setText(formatedName);

            // Hint
            mPostSubjectTxtView.setHint(R.string.inbox_conversations_edit_subject_hint);
            mPostBodyTxtView.setHint(R.string.inbox_conversations_edit_body_hint);

            // After a 200 ms delay the keyboard is opened on the subject field, again only if the
            // view and field still exist.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ensureView() && mPostSubjectTxtView != null) {
                        ViewUtils.changeKeyboardVisibilityFromWindow(getActivity(), mPostSubjectTxtView, true);
                    }
                }
            }, 200);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    //
    // Nested Class(es)
    //
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Contains a set of parameters used for this fragment
     */
    public interface Parameters {
        /**
         * Key of the URI argument read in onCreate to pre-fill the subject.
         */
        String SUBJECT = "subject";
    }
}
