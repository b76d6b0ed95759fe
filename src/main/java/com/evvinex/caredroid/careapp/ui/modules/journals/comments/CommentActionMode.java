package com.evvinex.caredroid.careapp.ui.modules.journals.comments;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

/**
 * Delete action mode for a journal comment; the comment is the second entity id of the URI.
 */
public final class CommentActionMode extends EntityDeleteActionMode<Comment> {

    public CommentActionMode(Activity activity, Uri uri) {
        this(activity, uri, null);
    }

    public CommentActionMode(Activity activity, Uri uri, ModuleCallback callback) {
        super(activity);
        setEntityAction(new CommentDeleteAction(activity, uri, callback));
    }
}
