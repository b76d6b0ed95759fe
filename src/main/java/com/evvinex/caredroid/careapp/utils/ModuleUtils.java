/*
 * Builds module URIs for a person: viewer URIs run the "defaultAction" action on a model id, given
 * as a cached model's local id, a long or a string, while the close URI runs "finish" with no id.
 */
package com.evvinex.caredroid.careapp.utils;

import android.net.Uri;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

public final class ModuleUtils {

    public static <T extends BaseCachedModel> Uri makeDefaultViewerUri(Uri personUri, T model) {
        return makeDefaultViewerUri(personUri, model.getLocalId());
    }

    public static Uri makeDefaultViewerUri(Uri personUri, long modelId) {
        // The person URI serves both as the owner and as the target of the action.
        return ModuleUri.performActionViewer("defaultAction").forPerson(personUri)
                .on(personUri).withId(modelId).build();
    }

    public static Uri makeDefaultViewerUri(Uri personUri, String modelId) {
        return ModuleUri.performActionViewer("defaultAction").forPerson(personUri)
                .on(personUri).withId(modelId).build();
    }

    public static Uri makeDefaultCloseUri(Uri personUri) {
        return ModuleUri.performActionViewer("finish").forPerson(personUri)
                .on(personUri).build();
    }
}
