package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.task.AsyncViewTask;
import com.evvinex.caredroid.pods.dslv.DragSortListAdapter;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;

public class TodosAdapter extends DragSortListAdapter<Todo> implements CompoundButton.OnCheckedChangeListener {
    public static final String TAG = TodosAdapter.class.getSimpleName();

    /**
     * Id passed with every sort_index update in updateTodoIndices, built from TAG and a fixed key.
     */
    public static final int TODO_UPDATER_ID = Authorities.createLoaderId(TAG, "todoUpdaterId");

    /**
     * Held weakly so the adapter does not keep the callback alive; the constructor swaps a null
     * callback for Fallback.INSTANCE, but a real callback can still be collected, so
     * onCheckedChanged checks get() before use.
     */
    public final WeakReference<Callback> mCallbackRef;
    public long mHighlightedTodoLocalId;

    public static class ViewHolder {

        @BindView(R.id.list_item_todo_completed) public CheckBox mCompletedCheckBox;
        @BindView(R.id.list_item_todo_description) public TextView mDescription;
        @BindView(R.id.list_item_todo_status) public View mStatus;
        @BindView(R.id.list_item_todo_status_message) public TextView mStatusMessage;
        @BindView(R.id.list_item_todo_assign_root) public LinearLayout mAssignRoot;
        @BindView(R.id.list_item_todo_assign_txt) public TextView mAssignTxt;
        @BindView(R.id.list_item_todo_assign_avatar) public AvatarCircleView mAvatar;
        @BindView(R.id.list_item_todo_root) public View mRoot;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public static class TodoItemArgs {
        public final Todo mTodo;
        public final WeakReference<View> mItemView;

        public TodoItemArgs(View itemView, Todo todo) {
            mTodo = todo;
            mItemView = new WeakReference<>(itemView);
        }

        public static TodoItemArgs getTag(View view) {
            return (TodoItemArgs) view.getTag();
        }

        public static void setTag(View view, View parent, Todo todo) {
            view.setTag(new TodoItemArgs(parent, todo));
        }

        public View getItemView() {
            return mItemView.get();
        }

        public Todo getTodo() {
            return mTodo;
        }
    }

    public TodosAdapter(Context context, Callback callback) {
        super(context);
        mCallbackRef = new WeakReference<>(callback != null ? callback : Fallback.INSTANCE);
    }

    /**
     * The first ordering key has a value only for rows with sort_index -1, newest created_at
     * first; the second only for positive sort_index, ascending. Rows with 0 or other negatives
     * are null in both, and where nulls fall depends on the database's null ordering. A
     * SQLException is rethrown unchecked, so callers need not declare it.
     */
    public static PreparedQuery<Todo> prepareTodosQuery(boolean completed, long personLocalId) {
        try {
            return Content.get().getBaseDao(Todo.class).queryBuilder()
                .orderByRaw("CASE WHEN sort_index=-1 THEN created_at END DESC, "
                    + "CASE WHEN sort_index>0 THEN sort_index ELSE NULL END ASC")
                .where()
                .eq("person_local_id", personLocalId).and()
                .eq("completed", completed).and()
                .eq("is_deleted", false)
                .prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /* INTERNALS */
    private void updateTodoIndices(ArrayList<Integer> newTodosOrder) {
        final UpdateBuilder<Todo, Long> builder = Content.get().getBaseDao(Todo.class).updateBuilder();
        int todoSortIndex;
        for (Integer todoSortIndexObject : newTodosOrder) {
            todoSortIndex = todoSortIndexObject;
            final Todo todo = getItem(todoSortIndex);
            try {
                builder
                    .updateColumnValue("sort_index", todoSortIndex)
                    .where().eq("_id", todo.getLocalId());
                Content.get().edit().update(TODO_UPDATER_ID, Todo.class, builder.prepare());
                builder.reset();
            } catch (SQLException e) {
                CareDroidBugReport.report("Error while trying to update todos sortindex", e);
            }
        }
    }

    public static void updateViewState(View view, boolean completed) {
        // Completed rows lose their reorder handle and are drawn at half opacity; open rows get
        // both back, which matters for recycled views.
        view.findViewById(R.id.list_item_todo_reorder_bton).setVisibility(completed ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.list_item_todo_root).setAlpha(completed ? 0.5f : 1.0f);
    }

    /* INTERFACE */
    public interface Callback {
        void onTodoCompletedInListAsked(TodoItemArgs itemArgs, boolean completed);
    }

    public static class Fallback implements Callback {
        public static final Callback INSTANCE = new Fallback();

        @Override
        public void onTodoCompletedInListAsked(TodoItemArgs itemArgs, boolean completed) {
            Log.w(TAG, "Fallback: onTodoCompletedInListAsked()");
        }
    }

    /* SUPER */
    @Override
    public void drop(int from, int to) {
        super.drop(from, to);
        // super.drop has already moved the item; indices are persisted and the reorder tracked
        // only when the item really changed position.
        if (from != to) {
            updateTodoIndices(getPositions());
            TodosFragment.trackAnalyticsTodoReordered();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!UiUtils.allowNetworkEdition()) {
            buttonView.setChecked(!isChecked);
        } else if (mCallbackRef.get() != null) {
            // The row is restyled at once, before the callback handles the change.
            updateViewState(TodoItemArgs.getTag(buttonView).getItemView(), isChecked);
            mCallbackRef.get().onTodoCompletedInListAsked(TodoItemArgs.getTag(buttonView), isChecked);
        }
    }

    public void setHighlightedTodoLocalId(long localId) {
        mHighlightedTodoLocalId = localId;
    }

    @Override
    public View getView(Todo item, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;

        if (convertView != null) {
            view = convertView;
            holder = (ViewHolder) view.getTag(R.id.list_item_holder);
        } else {
            view = inflate(R.layout.list_item_todo);
            holder = new ViewHolder(view);
            view.setTag(R.id.list_item_holder, holder);
        }

        // The listener is detached while the checkbox is set from the item, so binding never
        // reports a completion; it is attached again once the row is filled.
        holder.mCompletedCheckBox.setOnCheckedChangeListener(null);
        TodoItemArgs.setTag(holder.mCompletedCheckBox, view, item);
        holder.mDescription.setText(item.getDescription());
        updateViewState(view, item.isCompleted());
        holder.mCompletedCheckBox.setChecked(item.isCompleted());
        holder.mAssignRoot.setVisibility(View.VISIBLE);
        holder.mAssignTxt.setVisibility(View.VISIBLE);
        holder.mAvatar.setVisibility(View.VISIBLE);
        holder.mAssignTxt.setText(R.string.helper_picker_dialog_needs_volunteer);
        // Three cases: a volunteer is needed (text only), nobody is responsible (neither text nor
        // avatar), or a responsible person is set (text and avatar).
        if (item.isNeedsVolunteer()) {
            holder.mAvatar.setVisibility(View.GONE);
            holder.mAssignTxt.setText(R.string.helper_picker_dialog_needs_volunteer);
        } else if (TextUtils.isEmpty(item.getResponsiblePersonId())) {
            holder.mAvatar.setVisibility(View.GONE);
            holder.mAssignTxt.setVisibility(View.GONE);
        } else {
            holder.mAvatar.setVisibility(View.VISIBLE);
            // The name arrives later from the task; until then the text still shows the
            // needs-volunteer string set above.
            new DetailsHelperTask(holder.mAssignRoot).execute(new String[]{item.getResponsiblePersonId()});
        }

        holder.mCompletedCheckBox.setOnCheckedChangeListener(this);
        updateStatus(holder.mStatusMessage, holder.mStatus, item);

        if (item.getLocalId() == mHighlightedTodoLocalId) {
            holder.mRoot.setBackgroundResource(R.drawable.item_card_highlighted);
            mHighlightedTodoLocalId = 0;
        } else {
            holder.mRoot.setBackgroundResource(R.drawable.item_card);
        }

        return view;
    }

    /* TASKS */
    public static final class DetailsHelperTask extends AsyncViewTask {
        public DetailsHelperTask(View view) {
            super(view);
        }

        @Override
        public Object doInBackground(Object... params) {
            Contact contact = null;
            try {
                final String responsibleId = (String) params[0];
                contact = Content.get().getBaseDao(Contact.class).queryBuilder().where()
                    .eq("contact_for_person_id", responsibleId).queryForFirst();
            } catch (SQLException e) {
                Log.e("DetailsHelperTask", "Error while getting contact for helper", e);
            }
            return contact;
        }

        @Override
        public void onPostExecute(Object object) {
            final Contact contact = (Contact) object;
            super.onPostExecute(contact);
            final View view = getAttachedView();
            // The view is the assign root passed to the constructor; it is updated only while
            // still attached, with a context and a contact, and its text and avatar are found by
            // id below it.
            if (view != null && view.getContext() != null && contact != null) {
                final TextView assignTxt = (TextView) view.findViewById(R.id.list_item_todo_assign_txt);
                final String resolvedName = Contact.resolveNameFromSession(view.getContext(),
                    contact.getContactForPersonId(),
                    SessionController.getInstance().getPersonId(),
                    contact.getBestName());
                assignTxt.setText(assignTxt.getResources().getString(R.string.module_todo_list_assigned, resolvedName));
                ((AvatarCircleView) view.findViewById(R.id.list_item_todo_assign_avatar))
                    .load(contact.getAvatarMedium(), contact.getPersonLocalId());
            }
        }
    }

    public static class TodosPostLoaderProcessor implements LoaderResult.PostLoaderProcessor {
        public final Content mContent;
        public final Uri mUri;

        public TodosPostLoaderProcessor(Content content, Uri uri) {
            mContent = content;
            mUri = uri;
        }

        @Override
        public Object postQueryProcessor(LoaderResult result) {
            long count;
            try {
                count = mContent.getBaseDao(Todo.class).queryBuilder().where()
                    .eq("person_local_id", ModuleUri.getPersonId(mUri)).and()
                    .eq("is_deleted", false).countOf();
            } catch (Exception e) {
                count = -1;
            }
            return count;
        }
    }
}
