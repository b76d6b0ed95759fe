/*
 * Registers the inbox module with the module URI matcher and describes it to the rest of the app.
 * bindUris maps the inbox list pattern and the per-conversation pattern to their resolvers,
 * passing this config to each one. The getters return the module's icon, name, title, model class,
 * analytics label and content type.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {
    public static final String CIURI_INBOX = "inbox";

    public Config(Context context) {
        super(context);
    }

    @Override
    public void bindUris(ModuleCiuriMatcher ciUriMatcher) {
        // Both resolvers get the same context and this config instance, so a single Config backs
        // every URI the module handles.
        ciUriMatcher.addURI(InboxResolver.INBOX_URI, new InboxResolver(mContext, this));
        ciUriMatcher.addURI(InboxConversationResolver.INBOX_CONVERSATION_URI, new InboxConversationResolver(mContext, this));
    }

    //////
    // Getters
    //
    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, R.drawable.icon_comment);
    }

    @Override
    public Class getModelClass() {
        // The module's model entity is the conversation, not the individual message.
        return InboxConversation.class;
    }

    @Override
    public String getName() {
        // The name is the public CIURI_INBOX constant, so callers can match the module by that
        // constant without creating a Config.
        return CIURI_INBOX;
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_inbox);
    }

    //////
    // Overrides
    //
    @Override
    public String getAnalyticsType() {
        return "Message";
    }

    @Override
    public int getContentType() {
        return 46;
    }
}
