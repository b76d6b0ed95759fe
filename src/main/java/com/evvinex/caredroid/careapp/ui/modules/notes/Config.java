/*
 * Describes the notes module to the surrounding module framework: it registers NotesResolver and
 * NotesViewerResolver with the URI matcher under their own URIs and supplies the icon, title,
 * model class, analytics label, content type and name. The name is the same constant the viewer
 * uses when it builds an edit URI. The analytics label matches the literal that the delete action
 * and the viewer pass when tracking events.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

/**
 * A module to edit, create and view Notes.
 */
public class Config extends ModuleConfig {

    public static final String CIURI_NOTES = "notes";

    public Config(final Context context) {
        super(context);
    }

    @Override
    public void bindUris(ModuleCiuriMatcher ciuriMatcher) {
        ciuriMatcher.addURI(NotesResolver.NOTES_URI, new NotesResolver(mContext, this));
        ciuriMatcher.addURI(NotesViewerResolver.NOTES_URI, new NotesViewerResolver(mContext,this));
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, R.drawable.icon_notes);
    }

    @Override
    public Class getModelClass() {
        return Note.class;
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_notes);
    }

    @Override
    public String getAnalyticsType() {
        return "Note";
    }

    @Override
    public int getContentType() {
        // The same value NoteDeleteAction passes to UiUtils.sync after a delete.
        return 4;
    }

    @Override
    public String getName() {
        return CIURI_NOTES;
    }
}
