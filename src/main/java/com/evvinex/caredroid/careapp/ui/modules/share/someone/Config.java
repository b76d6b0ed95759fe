/*
 * Describes the someone-sharing module to the ModuleConfig base: Invitation model, "Helpers"
 * analytics type and content type 7. ShareWithSomeoneEditFragment repeats the same type 7 and name
 * in its sync and close calls, so they must change together.
 */
package com.evvinex.caredroid.careapp.ui.modules.share.someone;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evvinex.caredroid.careapp.model.Invitation;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    public Config(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public Class getModelClass() {
        return Invitation.class;
    }

    @Override
    public String getAnalyticsType() {
        return "Helpers";
    }

    @Override
    public int getContentType() {
        return 7;
    }

    @Override
    public String getName() {
        return "share_with_someone";
    }
}
