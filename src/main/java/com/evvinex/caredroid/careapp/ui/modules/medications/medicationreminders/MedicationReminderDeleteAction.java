package com.evvinex.caredroid.careapp.ui.modules.medications.medicationreminders;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.MedicationReminders;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;

/**
 * Delete action for one medication reminder. The entity and person ids are both read from the
 * action uri.
 */
public final class MedicationReminderDeleteAction extends EntityDeleteAction {

    public MedicationReminderDeleteAction(Activity activity, Uri uri) {
        super(activity, uri);
    }

    public MedicationReminderDeleteAction(Activity activity, Uri uri, ModuleCallback callback) {
        super(activity, uri, callback);
    }

    @Override
    public long getEntityId() {
        return ModuleUri.getEntityId(getUri());
    }

    /**
     * Refreshes local data and sends the change when a context is still present, then closes the
     * screen and records the event.
     */
    @Override
    public void onFinishActionAsked() {
        final Context context = getContext();
        if (context != null) {
            Content.get().getSyncableDao(MedicationReminders.class, true).notifyContentChanges();
            // Reminders travel with their medications
            UiUtils.sync(context, ModuleUri.getPersonId(getUri()), new Integer[] { 2 });
        }
        getModuleCallback().onModuleActionAsked(ModuleUtils.makeDefaultCloseUri(getUri()));
        Analytics.getInstance().trackModuleEvent("Item removed", "Medication reminder");
    }
}
