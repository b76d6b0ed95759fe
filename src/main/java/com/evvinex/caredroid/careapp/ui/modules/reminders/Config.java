package com.evvinex.caredroid.careapp.ui.modules.reminders;

import android.content.Context;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

/**
 * The reminders module: a person's medication reminders gathered in one screen ("reminders-edit").
 */
public class Config extends ModuleConfig {

    public static final String CIURI_REMINDERS = "reminders";

    public Config(final Context context) {
        super(context);
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_medication_reminders);
    }

    @Override
    public String getName() {
        return CIURI_REMINDERS;
    }
}
