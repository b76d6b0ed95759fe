/*
 * Handles the end of a contact save. On success it records an "Item added" analytics event, and on
 * failure it shows a save-error toast. Both hooks skip synthetic contacts.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityCreateAction;

public final class ContactCreateAction extends EntityCreateAction {

    public ContactCreateAction(Activity activity, Uri uri) {
        super(activity, uri);
    }

    public ContactCreateAction(Activity activity, Uri uri, ModuleCallback callback) {
        super(activity, uri, callback);
    }

    @Override
    public void onFinishActionAsked() {
        // The entity is cast to Contact, so the entity set on this action must be a Contact or the
        // cast throws.
        if (!((Contact) getEntity()).isSynthetic()) {
            Analytics.getInstance().trackModuleEvent("Item added", "Contact", null);
        }
    }

    @Override
    public void onFinishActionFailedAsked() {
        // getContext can be null here, so the toast is shown only while a context exists, and
        // never for synthetic contacts.
        if (!((Contact) getEntity()).isSynthetic() && getContext() != null) {
            CareDroidToast.makeText(getContext(), R.string.module_contact_edit_save_error, CareDroidToast.Style.INFO).show();
        }
    }
}
