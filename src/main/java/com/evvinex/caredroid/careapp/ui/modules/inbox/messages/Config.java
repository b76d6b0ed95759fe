/*
 * Supplies the inbox messages module's fixed settings to its ModuleConfig base: the name
 * "inbox_messages", a null analytics type, content type 37 and InboxMessage as the model class.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox.messages;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig{

    public Config(Context context){
        super(context);
    }

    public String getName(){
        return "inbox_messages";
    }

    @Override
    public String getAnalyticsType() {
        return null;
    }

    @Override
    public int getContentType(){
        return 37;
    }

    @Override
    public Class getModelClass(){
        return InboxMessage.class;
    }
}
