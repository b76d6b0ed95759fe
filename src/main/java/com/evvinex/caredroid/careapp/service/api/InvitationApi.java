/*
 * Posts an invitation for a person and saves the invitation the server sends back. Both overridden
 * post overloads cast their arguments and delegate to the three-argument post. That method picks
 * the endpoint from the invitation type and attaches an InvitationHandler. The handler reads the
 * response body as one Invitation, sets its for-person id from the handler's owner id, and creates
 * it through the Invitation DAO.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Invitation;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;

import java.io.IOException;
import java.sql.SQLException;

import app.util.SharedHelpers;

public final class InvitationApi extends BelovedsModuleApi {
  public static class InvitationHandler extends BaseJsonHandler {

    public InvitationHandler(long personId) {
      super(personId);
    }

    @Override
    public void parse(Context context, HttpRequest request, HttpResponse response, Content content)
        throws HandlerException, IOException, RemoteException, SQLException, OperationApplicationException {
      // Every failure, whether from JSON parsing or from the DAO create, is wrapped in a
      // HandlerException carrying the request.
      try {
        Invitation invitation = GsonFactory.getCacheFactory().fromJson(response.mReader, Invitation.class);
        // mOwnerId here is the invitation's for-person id handed over by post, not the parent
        // person's id.
        invitation.setForPersonId(mOwnerId);
        content.getBaseDao(Invitation.class).create(invitation);
      } catch (Exception e) {
        throw new HandlerException(request, "Failed to parse: InvitationHandler", e);
      }
    }
  }


  @Override
  public LinkedItems post(final Context context, final Session session, final SyncParameters syncParameters, final BaseModel parent, final BaseModel child) throws Exception {
    return post(session, (Person)parent, (Invitation)child);
  }

  @Override
  public LinkedItems post(final Context context, final Session session, final SyncParameters syncParameters, final Person parent, final BaseModel child)
      throws Exception {
    return post(session, parent, (Invitation)child);
  }

  /**
   * The parent supplies the server id for the URL path, while the invitation supplies the endpoint
   * type, the owner id for the handler and the request body.
   */
  public LinkedItems post(final Session session, final Person parent, final Invitation inventation) throws Exception {
    HttpRequest.Builder builder = HttpRequest.Builder.newUri();
    builder.mSession = session;
    builder.mMethod = HttpRequest.Method.POST;
    builder.append("people");
    builder.append(parent.getId());
    // Types 0 and 1 go to people/{id}/invitations; any other value, for example 2, goes to
    // people/{id}/self_care_invitations.
    int url_type = inventation.getType();
    if (url_type == 1 || url_type == 0) {
      builder.append("invitations");
    } else {
      builder.append("self_care_invitations");
    }
    HttpRequest request = builder.build();
    // The owner id passed to the handler is taken from the invitation, so the saved copy keeps the
    // same for-person id.
    request.setHandler(new InvitationHandler(inventation.getForPersonId()));
    request.mContent = inventation.getContent();
    return SharedHelpers.executeRequest(request);
  }
}
