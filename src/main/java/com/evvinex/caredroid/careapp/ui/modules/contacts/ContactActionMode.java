/*
 * Sets up a contact delete action mode. It builds a ContactDeleteAction from the activity, URI,
 * callback and analytics event, then hands it to the base class through setEntityAction once the
 * base constructor has run.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

public final class ContactActionMode extends EntityDeleteActionMode<Contact> {

    public ContactActionMode(Activity activity, Uri uri, ModuleCallback callback, Analytics.Event event) {
        super(activity);
        setEntityAction(new ContactDeleteAction(activity, uri, callback, event));
    }
}
