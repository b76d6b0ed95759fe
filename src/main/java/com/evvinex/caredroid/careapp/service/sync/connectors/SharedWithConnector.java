/*
 * Synchronises a person's helper invitations. Only invitations of type 0 or 2 are uploaded, and
 * each is deleted locally once the base post returns normally. A failed post replaces the
 * invitation's content with a localized error text and marks it as a draft. Put failures are
 * ignored, and lifecycle callbacks post InvitationsSyncEvent keyed by the person's local id.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.InvitationsSyncEvent;
import com.evvinex.caredroid.careapp.model.Invitation;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.InvitationApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;

import java.sql.SQLException;

import app.util.SharedHelpers;

public class SharedWithConnector extends BelovedModuleConnector<Invitation> {

    public SharedWithConnector() {
        super("SharedWithConnector", new InvitationApi(), "person_local_id", false);
    }

    @Override
    public void broadcastPostException(Context activity, Content content, Exception exception, Invitation invitation) throws Exception {
        try {
            // Both changes are stored by a single DAO update; an SQLException from it is caught,
            // so failure handling does not throw from here.
            invitation.setContent(activity.getString(R.string.notification_invitation_send_error));
            invitation.setIsDraft(true);
            content.getBaseDao(Invitation.class).update(invitation);
        } catch (SQLException e) {
        }
    }

    @Override
    public void broadcastPutException(Context activity, Content content, Exception exception, Invitation model) throws Exception {
    }

    @Override
    public void onFailed(Person model, Exception e) {
        // The cause is wrapped with a message ending in the person's local id.
        EventProvider.BUS.post(InvitationsSyncEvent.failed(model.getLocalId(), new CareAppException(SharedHelpers.appendLocalId(model, SharedHelpers.newBuilderFrom("Error while loading the helper invitations for the id=")), e)));
    }

    @Override
    public void onFinish(Person model) {
        EventProvider.BUS.post(InvitationsSyncEvent.finish(model.getLocalId()));
    }

    @Override
    public void onStart(Person model) {
        EventProvider.BUS.post(InvitationsSyncEvent.start(model.getLocalId()));
    }

    @Override
    public void postEntity(Context activity, Content content, Session session, SyncParameters parameters, Person person, Invitation invitation) throws Exception {

        // Only invitations of type 0 or 2 are posted; the local copy is removed afterwards.
        if (invitation.getType() == 0 || invitation.getType() == 2) {
            super.postEntity(activity, content, session, parameters, person, invitation);
            // Runs only if the base post returns normally; if it throws, the local invitation
            // remains. Invitations of other types are neither posted nor deleted.
            content.getBaseDao(Invitation.class).delete(invitation);
        }
    }
}
