/*
 * Finishes a contact delete. With a context, it tells the Contact syncable DAO that content
 * changed and starts a sync for the person whose id is in the action's URI. With or without a
 * context, it then asks the module callback to open a close URI derived from that URI and tracks
 * the analytics event given at construction.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.utils.ModuleUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;

public final class ContactDeleteAction extends EntityDeleteAction {

    /**
     * This event is tracked unchanged on every finished delete.
     */
    public final Analytics.Event mAnalyticsEvent;

    public ContactDeleteAction(Activity context, Uri uri, ModuleCallback listener, Analytics.Event event) {
        super(context, uri, listener);
        mAnalyticsEvent = event;
    }

    @Override
    public long getEntityId() {
        // The entity id is parsed from the action's URI rather than stored, so the URI must carry
        // it.
        return ModuleUri.getEntityId(getUri());
    }

    @Override
    public void onFinishActionAsked() {
        // Without a context the notify and sync are skipped, yet the close and analytics steps
        // below still run.
        if (getContext() != null) {
            final long personId = ModuleUri.getPersonId(getUri());
            // Listeners on the Contact DAO are told of the change before the sync is started.
            Content.get().getSyncableDao(Contact.class, true).notifyContentChanges();
            //Fires the contact sync
            UiUtils.sync(getContext(), personId, new Integer[]{3});
        }
        // Navigation and tracking follow the data steps, so the callback sees the delete already
        // announced.
        final Uri closeUri = ModuleUtils.makeDefaultCloseUri(getUri());
        getModuleCallback().onModuleActionAsked(closeUri);
        Analytics.getInstance().trackEvent(mAnalyticsEvent);
    }
}
