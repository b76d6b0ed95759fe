package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment;
import com.evvinex.caredroid.careapp.ui.utils.ValidationUtils;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.DateUtils;

/**
 * Edit screen of one to-do ("to-dos-edit"): its description, opened from a click in the to-dos
 * list, or empty for a new to-do of the selected person.
 */
public class TodoEditFragment extends BaseEditFragment<Todo> {

    public static final String TAG = TodoEditFragment.class.getSimpleName();

    public static TodoEditFragment newInstance(final Uri uri) {
        return BaseFragment.setupInstance(new TodoEditFragment(), uri);
    }

    private ClearEditText descriptionEdit() {
        return (ClearEditText) getView().findViewById(R.id.module_todo_edit_description_edit);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_todo_edit;
    }

    @Override
    public Todo getEmptyDraft() {
        // Same defaults as a to-do added from the list.
        final Todo draft = Todo.create(mPersonSelected.getLocalId(), mPersonSelected.getId());
        draft.setSortIndex(-1L);
        draft.setAuthorId(mPersonYou.getId());
        return draft;
    }

    @Override
    public void prepareDraftFromFields() {
        mDraft.setDescription(descriptionEdit().getTrimmedText());
    }

    @Override
    public void prepareDraftForCommit() {
        final String nowInUTC = DateUtils.getTimeNowUTCStr();
        if (TextUtils.isEmpty(mDraft.getCreatedAt())) {
            mDraft.setCreatedAt(nowInUTC);
        }
        mDraft.setUpdatedAt(nowInUTC);
        mDraft.setUpdateAuthorId(mPersonYou.getId());
    }

    @Override
    public void restoreFieldsFromDraft() {
        if (!ensureView() || mDraft == null) { return; }
        descriptionEdit().setText(mDraft.getDescription());
    }

    @Override
    public boolean isDraftValid() {
        if (!ValidationUtils.isFieldIsValid(mDraft.getDescription())) {
            CareDroidToast.showText(getActivity(), R.string.module_todo_list_edit_add_something, CareDroidToast.Style.ALERT);
            return false;
        }
        return true;
    }

    @Override
    public void onDraftLoaded() {
    }
}
