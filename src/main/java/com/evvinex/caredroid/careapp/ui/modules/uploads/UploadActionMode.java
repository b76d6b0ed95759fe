/*
 * Supplies the contextual delete mode for uploads by giving the EntityDeleteActionMode base an
 * UploadDeleteAction built from the same activity, profile URI, callback and analytics event.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

/**
 * The contextual action mode for Uploads.
 */
public final class UploadActionMode extends EntityDeleteActionMode<Upload> {

    public UploadActionMode(Activity activity, Uri profile, ModuleCallback callback, Analytics.Event analyticsEvent) {
        super(activity);
        setEntityAction(new UploadDeleteAction(activity, profile, callback, analyticsEvent));
    }

}
