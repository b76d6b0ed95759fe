/*
 * Connects the viewer fragment's five view fields to views in its inflated layout by id and type,
 * and detaches them on unbind. Unlike the edit binding, it has no base binding to call.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;

public class NoteViewerFragment_ViewBinding implements Unbinder {
    public NoteViewerFragment target;

    @UiThread
    public NoteViewerFragment_ViewBinding(NoteViewerFragment target, View source) {
        this.target = target;

        // Each lookup is required, so a missing view or one of the wrong type fails here instead
        // of leaving a null field.
        target.mNoteBody = Utils.findRequiredViewAsType(source, R.id.module_note_viewer_body, "field 'mNoteBody'", TextView.class);
        target.mNoteLastAuthor = Utils.findRequiredViewAsType(source, R.id.module_note_viewer_last_author, "field 'mNoteLastAuthor'", TextView.class);
        target.mNoteLastUpdatedAt = Utils.findRequiredViewAsType(source, R.id.module_note_viewer_last_updated_at, "field 'mNoteLastUpdatedAt'", TextView.class);
        target.mAuthorView = Utils.findRequiredViewAsType(source, R.id.module_note_viewer_last_author_avatar_image, "field 'mAuthorView'", AvatarCircleView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_note_viewer_toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        NoteViewerFragment target = this.target;
        // Unbinding twice fails fast; afterwards the fragment's view fields are null, so code that
        // touches them after unbind must check first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mNoteBody = null;
        target.mNoteLastAuthor = null;
        target.mNoteLastUpdatedAt = null;
        target.mAuthorView = null;
        target.mToolbar = null;
    }
}
