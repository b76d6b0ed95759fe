/*
 * Describes the notifications module to the module framework: it always reports the name
 * "notifications" and no analytics type, and passes the context straight to ModuleConfig.
 */
package com.evvinex.caredroid.careapp.ui.modules.notifications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Constructors
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public Config(@NonNull Context context) {
        super(context);
    }

    //endregion

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Overrides
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @NonNull
    @Override
    public String getName() {
        return "notifications";
    }

    @Nullable
    @Override
    public String getAnalyticsType() {
        // With no type here, an analytics event built from this config gets no Type entry, because
        // org.json's put removes a key whose value is null.
        return null;
    }

    //endregion
}
