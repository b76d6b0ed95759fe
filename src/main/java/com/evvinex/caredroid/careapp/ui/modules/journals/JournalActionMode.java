package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

/**
 * Delete action mode for a journal entry, started by a long press in the journal list.
 */
public final class JournalActionMode extends EntityDeleteActionMode<Journal> {

    public JournalActionMode(Activity activity, Uri uri, ModuleCallback callback) {
        super(activity);
        setEntityAction(new JournalDeleteAction(activity, uri, callback));
    }
}
