/*
 * Completes a medication delete. The entity id comes from the action URI. When onFinishActionAsked
 * is called, it refreshes medication content, starts a sync for the URI's person, asks the module
 * callback to close, and records an analytics event.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.utils.ModuleUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;

public final class MedicationDeleteAction extends EntityDeleteAction {

    public MedicationDeleteAction(Activity activity, Uri uri) {
        super(activity, uri);
    }

    public MedicationDeleteAction(Activity activity, Uri uri, ModuleCallback callback) {
        super(activity, uri, callback);
    }

    @Override
    public long getEntityId() {
        // The id is parsed from the action URI each time, not kept as state.
        return ModuleUri.getEntityId(getUri());
    }

    @Override
    public void onFinishActionAsked() {
        // Get the context
        Context context = getContext();

        // Notify change on SQL content (context can be null)
        if (context != null) {
            // Get person for sync
            long personId = ModuleUri.getPersonId(getUri());

            // Notify changes
            Content.get().getSyncableDao(Medication.class, true).notifyContentChanges();

            // Force sync
            UiUtils.sync(context, personId, new Integer[] { 2, 50 });
        }

        // Runs whether or not a context was available, so a missing context skips only the notify
        // and sync steps.
        getModuleCallback().onModuleActionAsked(ModuleUtils.makeDefaultCloseUri(getUri()));

        // Track action
        Analytics.getInstance().trackModuleEvent("Item removed", "Medication");
    }

}
