/*
 * Connects NotesFragment's view fields to views found by id in a source view, and routes grid taps
 * and long presses to the fragment's handlers. The constructor sets every field and listener, and
 * unbind clears them. A second call to unbind throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class NotesFragment_ViewBinding implements Unbinder {
    public NotesFragment target;

    /**
     * Keeps the grid so unbind can remove its listeners after the fragment's field has been
     * cleared.
     */
    public View view7f0a06cc;

    public NotesFragment_ViewBinding(final NotesFragment target, View source) {
        this.target = target;

        // A required view that is missing fails here, with the description string naming the
        // field.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_note_toolbar, "field 'mToolbar'", Toolbar.class);
        View view;
        // The grid is looked up once and used both for the field and for the two listeners.
        view = Utils.findRequiredView(source, R.id.module_note_list, "field 'mNotesGrid', method 'onNoteGridItemClicked', and method 'OnNoteGridItemLongClicked'");
        target.mNotesGrid = Utils.castView(view, R.id.module_note_list, "field 'mNotesGrid'", GridView.class);
        view7f0a06cc = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
                // Only the position is forwarded; the fragment resolves it to a note through the
                // adapter.
                target.onNoteGridItemClicked(p2);
            }
        });
        ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> p0, View p1, int p2, long p3) {
                // The fragment's return value decides whether the long press is consumed.
                return target.OnNoteGridItemLongClicked(p2);
            }
        });

        target.mNoContent = Utils.findRequiredViewAsType(source, R.id.module_note_no_content, "field 'mNoContent'", ViewGroup.class);
        target.mQuickReturnLayout = Utils.findRequiredViewAsType(source, R.id.module_note_quick_return, "field 'mQuickReturnLayout'", QuickReturnLayout.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_note_swipe_refresh, "field 'mSwipeRefreshLayout'",
                SwipeRefreshLayoutExt.class);
    }

    @Override
    public void unbind() {
        NotesFragment target = this.target;
        // A second unbind finds the target already cleared and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before anything else, so any later call reaches the check above.
        this.target = null;

        target.mToolbar = null;
        target.mNotesGrid = null;
        target.mNoContent = null;
        target.mQuickReturnLayout = null;
        target.mSwipeRefreshLayout = null;

        ((AdapterView<?>) view7f0a06cc).setOnItemClickListener(null);
        ((AdapterView<?>) view7f0a06cc).setOnItemLongClickListener(null);
        view7f0a06cc = null;
    }
}
