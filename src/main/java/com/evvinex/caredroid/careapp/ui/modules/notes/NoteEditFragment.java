/*
 * Edit screen for one note, where a single trimmed body field backs the draft and must be
 * non-blank to pass validation. New drafts are tied to the selected person and authored by the
 * current user. prepareDraftForCommit stamps the creation and update times and the updating author
 * just before the draft is saved.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.utils.DateUtils;

import butterknife.BindView;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment;
import com.evvinex.caredroid.careapp.ui.utils.ValidationUtils;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

public class NoteEditFragment extends BaseEditFragment<Note> {

    // Fields
    public static final String TAG = NoteEditFragment.class.getSimpleName();
    /**
     * Posts the delayed keyboard request from onDraftLoaded.
     */
    public final Handler mHandler = new Handler();

    // Views
    @BindView(R.id.module_note_edit_body_edit) public ClearEditText mBodyEdit;

    public NoteEditFragment() {
        // Do nothing.
    }

    public static NoteEditFragment newInstance(final Uri uri) {
        NoteEditFragment fragment = new NoteEditFragment();

        final Bundle args = new Bundle();
        args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        // The fragment instance is retained across configuration changes, so its fields, the draft
        // among them, are kept rather than rebuilt.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public boolean isDraftValid() {
        // The check reads mDraft rather than the view, so it sees whatever text was last copied
        // into the draft; a blank body is refused with an alert toast.
        if (!ValidationUtils.isFieldIsValid(mDraft.getBody())) {
            CareDroidToast.showText(getActivity(), R.string.module_note_edit_write_something, CareDroidToast.Style.ALERT);
            return false;
        }

        return true;
    }

    @Override
    public void onDraftLoaded() {
        if (!ensureView()) { return; }

        // Show the keyboard after a short delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again because the view may have been destroyed during the 500 ms wait.
                if (ensureView()) {
                    ViewUtils.changeKeyboardVisibilityFromWindow(getActivity(), mBodyEdit, true);
                }
            }
        }, 500);
    }

    @Override
    public void prepareDraftForCommit() {
        final String nowInUTC = DateUtils.getTimeNowUTCStr();

        // Only a new note gets a creation time, and editing keeps the original one, so a new note
        // ends up with both timestamps set to the same instant.
        if (TextUtils.isEmpty(mDraft.getCreatedAt())) {
            mDraft.setCreatedAt(nowInUTC);
        }

        mDraft.setUpdatedAt(nowInUTC);
        mDraft.setUpdateAuthorId(mPersonYou.getId());
    }

    @Override
    public void prepareDraftFromFields() {
        // Trimmed, so surrounding whitespace is not stored.
        mDraft.setBody(mBodyEdit.getTrimmedText());
    }

    @Override
    public void restoreFieldsFromDraft() {
        if (!ensureView() || mDraft == null) { return; }
        mBodyEdit.setText(mDraft.getBody());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_note_edit;
    }

    @Override
    public Note getEmptyDraft() {
        // Bound to the selected person by both local and server id, with the current user as
        // author.
        Note draft = Note.create(mPersonSelected.getLocalId());
        draft.setPersonId(mPersonSelected.getId());
        draft.setAuthorId(mPersonYou.getId());
        return draft;
    }
}
