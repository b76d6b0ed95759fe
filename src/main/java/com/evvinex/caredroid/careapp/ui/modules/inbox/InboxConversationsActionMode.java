package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

/**
 * Delete action mode for an inbox conversation, started by a long press in the conversations list.
 */
public final class InboxConversationsActionMode extends EntityDeleteActionMode<InboxConversation> {

    public InboxConversationsActionMode(Activity activity, Uri uri, ModuleCallback callback) {
        super(activity);
        setEntityAction(new InboxConversationsDeleteAction(activity, uri, callback));
    }
}
