/*
 * Undo-able delete action for one sample, addressed by a module URI whose nested entity id is the
 * sample. It can ask the module callback to open the sample's editor. When the delete becomes
 * final, it notifies sample observers and logs an analytics removal event.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityUndeleteAction;

import org.json.JSONObject;

public final class SampleUndoAction extends EntityUndeleteAction {

    public static final String TAG = "SampleUndoAction";

    public SampleUndoAction(Context context, Uri uri, ModuleCallback callback) {
        super(context, uri, callback);
    }

    @Override
    public long getEntityId() {
        return ModuleUri.getNestedEntityId(getUri());
    }

    public void onEditSampleAsked() {
        ModuleCallback moduleCallback = getModuleCallback();
        if (moduleCallback != null) {
            // Builds an edit URI for the same person, nesting the outer tracking id and then the
            // sample's nested id.
            Uri uriEdit = ModuleUri.performActionEdit().forPerson(ModuleUri.getPersonId(getUri()))
                    .on("tracking")
                    .withId(ModuleUri.getEntityIdString(getUri()))
                    .on("tracking")
                    .withId(ModuleUri.getNestedEntityId(getUri()))
                    .build();
            moduleCallback.onModuleActionAsked(uriEdit);
        }
    }

    @Override
    public void onFinishActionAsked() {
        Content.get().getSyncableDao(Sample.class, true).notifyContentChanges();

        JSONObject json = new JSONObject();
        // The Tracking Type property receives the outer entity id of the URI as a number.
        Analytics.put(json, "Tracking Type", Long.valueOf(ModuleUri.getEntityId(getUri())));
        Analytics.put(json, "Source", ModuleUri.getSource(getUri()));
        Analytics.getInstance().trackModuleEvent("Item removed", "Tracking", json);
    }
}
