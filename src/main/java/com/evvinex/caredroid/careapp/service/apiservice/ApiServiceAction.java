/*
 * Base contract for a parcelable unit of API work: subclasses supply the token, person id and sync
 * parameters that tag each ApiService event, plus execute, which ApiService calls while holding
 * the session lock.
 */
package com.evvinex.caredroid.careapp.service.apiservice;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.utils.ContextUtils;

public abstract class ApiServiceAction<R> implements Parcelable {

    // ================================================================================================
    // ABSTRACT METHODS
    // ================================================================================================

    public abstract SyncParameters getSyncParameters();

    public abstract long getToken();

    public abstract long getPersonLocalId();

    /**
     * Exceptions thrown here are caught by ApiService and reported as a failed event.
     */
    public abstract R execute(final Context context, final Session session) throws Exception;

    // ================================================================================================
    // HELPER
    // ================================================================================================

    public Person getPerson() {
        Person person = OrmLiteUtils.queryPersonById(getPersonLocalId());
        // Returns null when the stored person has an empty id, which subclasses treat as nothing
        // to do.
        return TextUtils.isEmpty(person.getId()) ? null : person;
    }

    public final void enqueue(Context context) {
        // Starts ApiService with this action as its intent extra.
        ContextUtils.startService(context, ApiService.buildIntent(context, this));
    }
}
