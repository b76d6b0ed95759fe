/*
 * Deletes one upload through the EntityDeleteAction base. When the base reports the action
 * finished, it asks for a sync of the owner's uploads, closes the module through the callback and
 * tracks an analytics event. The person to sync and the entity id are both parsed from the URI the
 * base holds.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.utils.ModuleUtils;

import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;

public final class UploadDeleteAction extends EntityDeleteAction {

    // -----------------------------------------------------
    // Variables
    // -----------------------------------------------------

    public final Analytics.Event mAnalyticsEvent;

    // -----------------------------------------------------
    // Life Cycle
    // -----------------------------------------------------

    public UploadDeleteAction(Activity activity, Uri profileUri, ModuleCallback moduleActions, Analytics.Event analyticsEvent) {
        super(activity, profileUri, moduleActions);
        mAnalyticsEvent = analyticsEvent;
    }

    // -----------------------------------------------------
    // EntityDeleteAction Implementation
    // -----------------------------------------------------

    @Override
    public void onFinishActionAsked() {
        // Sync the uploads module
        if (getContext() != null) {
            // The sync runs only while a context is available. The close request and the analytics
            // event below run either way.
            final Uri uri = getUri();
            final long personId = ModuleUri.getPersonId(uri);
            // Content type 6 matches Config.getContentType, so only this module's data is synced,
            // and only for the person parsed from the URI.
            UiUtils.sync(getContext(), personId, new Integer[]{6});
        }
        getModuleCallback().onModuleActionAsked(ModuleUtils.makeDefaultCloseUri(getUri()));
        Analytics.getInstance().trackEvent(mAnalyticsEvent);
    }

    @Override
    public long getEntityId() {
        return ModuleUri.getEntityId(getUri());
    }
}
