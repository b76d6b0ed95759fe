/*
 * Deletes one journal entry, identified by the module URI. start looks up the matching Journal row
 * on a background task and keeps it in mJournal. onFinishActionAsked refreshes the journal list
 * and DAO observers, syncs the focused person's journals and asks the module callback to close
 * back to the list. It then logs an analytics event and clears mJournal.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.evvinex.caredroid.careapp.utils.ModuleUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public final class JournalDeleteAction extends EntityDeleteAction {

    // ==============================================================================================
    // CONSTANTS
    // ==============================================================================================

    public static final String TAG = JournalDeleteAction.class.getSimpleName();

    // ==============================================================================================
    // INNER FIELDS
    // ==============================================================================================

    /** The journal used for delete. */
    public Journal mJournal = null;

    // ==============================================================================================
    // CONSTRUCTOR
    // ==============================================================================================

    public JournalDeleteAction(Activity context, Uri uri, ModuleCallback callback) {
        super(context, uri, callback);
    }

    // ==============================================================================================
    // METHODS (Override/Implements)
    // ==============================================================================================

    @Override
    public long getEntityId() {
        // The id is parsed from the action URI, and start queries the journal row with this same
        // id.
        return ModuleUri.getEntityId(getUri());
    }

    @Override
    public void onFinishActionAsked() {
        // Without a context the refresh and sync are skipped. Closing the viewer, the analytics
        // event and clearing mJournal still run.
        if (getContext() != null) {
            long focusedPersonId = ModuleUri.getPersonId(getUri());

            // Need to update manually the loader.
            JournalsAdapter.notifyJournalsChanges();
            // Both the adapter and the syncable DAO are notified by hand, because the loader is
            // not refreshed on its own after the delete.
            Content.get().getSyncableDao(Journal.class, true).notifyContentChanges();

            // Sync the journals.
            UiUtils.sync(getContext(), focusedPersonId, new Integer[]{1});
        }

        // Remove the item viewer and go back to list.
        getModuleCallback().onModuleActionAsked(ModuleUtils.makeDefaultCloseUri(getUri()));

        // The event is logged whether or not the context was present.
        Analytics.getInstance().trackModuleEvent("Item removed", "Journal entry");

        // Clean.
        mJournal = null;
    }

    @Override
    public void start(Class modelClass) {
        // super.start runs first, and only then is the lookup queued. mJournal stays null until
        // the task finishes.
        super.start(modelClass);

        new EnhancedAsyncTask<Void, Void, Void>(null) {
            @Override
            public Void doInBackground(Void... params) {
                try {
                    if (getContext() != null) {
                        Dao<Journal, Long> journalDao = Content.get().getBaseDao(Journal.class);
                        // queryForFirst returns null when no row has this _id, so mJournal can
                        // still be null after the task.
                        mJournal = journalDao.queryForFirst(journalDao.queryBuilder().where().eq("_id", getEntityId()).prepare());
                    }
                } catch (final SQLException sqle) {
                    // A failed query is only logged at debug level, and mJournal keeps its
                    // previous value.
                    Log.d(TAG, sqle.getMessage());
                }
                return null;
            }
        }.executeSerial();
    }
}
