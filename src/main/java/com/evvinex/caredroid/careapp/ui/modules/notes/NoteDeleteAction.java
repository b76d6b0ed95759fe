/*
 * Deletes a single note through the shared entity delete flow, taking the note id from the URI,
 * and on completion refreshes note data and closes the module.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.utils.ModuleUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;

public final class NoteDeleteAction extends EntityDeleteAction {

    public NoteDeleteAction(Activity activity, Uri uri, ModuleCallback moduleCallback) {
        super(activity, uri, moduleCallback);
    }

    @Override
    public long getEntityId() {
        return ModuleUri.getEntityId(getUri());
    }

    @Override
    public void onFinishActionAsked() {
        // Without a context only the data refresh and sync are skipped; the close request and the
        // analytics event below still run.
        if (getContext() != null) {
            final long personId = ModuleUri.getPersonId(getUri());
            Content.get().getSyncableDao(Note.class, true).notifyContentChanges();
            // Syncs the person named in the URI, using the same content type value as
            // Config.getContentType.
            UiUtils.sync(getContext(), personId, 4);
        }

        getModuleCallback().onModuleActionAsked(ModuleUtils.makeDefaultCloseUri(getUri()));
        Analytics.getInstance().trackModuleEvent("Item removed", "Note");
    }
}
