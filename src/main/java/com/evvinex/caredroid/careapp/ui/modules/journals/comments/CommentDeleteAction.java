/*
 * Deletes a comment identified by the nested entity id of the module URI and, once the delete is
 * finished, notifies journal and comment observers, resyncs the person and records an analytics
 * event.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals.comments;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;

public final class CommentDeleteAction extends EntityDeleteAction {

    /**
     * Default constructor.
     *
     * @param context  context of current screen
     * @param uri      Module URI
     * @param callback module callback
     */
    public CommentDeleteAction(final Activity context, final Uri uri, final ModuleCallback callback) {
        super(context, uri, callback);
    }

    @Override
    public long getEntityId() {
        // The comment is addressed as the nested entity in the URI, not the top-level one.
        return ModuleUri.getNestedEntityId(getUri());
    }

    @Override
    public void onFinishActionAsked() {
        // Without a context the notifications and the sync are skipped, but the analytics event
        // below is still tracked.
        if (getContext() != null) {
            final long personId = ModuleUri.getPersonId(getUri());
            // Observers of both journals and comments are notified before this person's data is
            // synced.
            Content.get().getSyncableDao(Journal.class, true).notifyContentChanges();
            Content.get().getSyncableDao(Comment.class, true).notifyContentChanges();
            UiUtils.sync(getContext(), personId, new Integer[]{1});
        }

        Analytics.getInstance().trackModuleEvent("Item removed", "Comment");
    }

}
