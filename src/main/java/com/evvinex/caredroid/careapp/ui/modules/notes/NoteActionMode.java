package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

/**
 * Delete action mode for a note, started by a long press in the notes list.
 */
public final class NoteActionMode extends EntityDeleteActionMode<Note> {

    public NoteActionMode(Activity activity, Uri uri, ModuleCallback callback) {
        super(activity);
        setEntityAction(new NoteDeleteAction(activity, uri, callback));
    }
}
