/*
 * Uploads pending helper invitations to the server. Every invitation row is flagged
 * rest_processing for the duration of the run and unflagged in finally, even on failure. Matching
 * invitations are posted one by one. A sent invitation is deleted locally, a failed one is passed
 * to handlePostException, and the loop moves on. The start, finish and failed events use id 0
 * rather than a person id.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;
import android.util.Log;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.InvitationsSyncEvent;
import com.evvinex.caredroid.careapp.model.Invitation;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.BelovedsApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.List;

public class BelovedHelperConnector extends BaseConnector {

	public BelovedHelperConnector() {
		super(false);
	}

	@Override
	public void sync(Context applicationContext, Content content, Session session, SyncParameters sp, Object context,
			SyncResult syncResult) throws Exception {

		if (Log.isLoggable("CZSync", Log.DEBUG)) {
			Log.d("CZSync", "BelovedHelperConnector:sync()");
		}

		UpdateBuilder<Invitation, Long> u = content.getBaseDao(Invitation.class).updateBuilder();

		try {
			QueryBuilder<Invitation, Long> qb = content.getBaseDao(Invitation.class).queryBuilder();

			// The same UpdateBuilder is reused in finally, so it is reset before each use. With no
			// where clause, the update touches every invitation row.
			u.reset();
			u.updateColumnValue("rest_processing", true);
			content.getBaseDao(Invitation.class).update(u.prepare());

			EventProvider.BUS.post(InvitationsSyncEvent.start(0L));

			// Only new type-1 invitations that are not dirty, drafted or being edited are sent.
			// Drafts created by handlePostException are therefore not retried by this query.
			qb.where().eq("invitation_type", 1).and()
					.eq("is_new", true).and().eq("is_dirty", false).and()
					.eq("is_draft", false).and().eq("is_editing", false);
			PreparedQuery<Invitation> prepQuery = qb.prepare();
			List<Invitation> invitations = content.getBaseDao(Invitation.class).query(prepQuery);

			if (invitations != null) {
				for (Invitation invitation : invitations) {
					try {
						BelovedsApi.postHelper(session, invitation);
						content.getBaseDao(Invitation.class).deleteById(invitation.getLocalId());
					} catch (Exception e) {
						BaseModuleConnector.Companion.debugSyncException(e);
						handlePostException(content, e, invitation);
					}
				}
			}
			EventProvider.BUS.post(InvitationsSyncEvent.finish(0L));
		} catch (Exception e) {
			// A failure in the flagging or query steps posts a failed event and passes the error
			// to manageException together with syncResult.
			EventProvider.BUS.post(InvitationsSyncEvent.failed(0L, new CareAppException(
					"Error while synchronizing invitations.", e)));
			BaseModuleConnector.Companion.debugSyncException(e);
			CareAppException.manageException(applicationContext, BelovedHelperConnector.class.getSimpleName(),
					"Error while synchronizing invitations.", e, syncResult);
		} finally {
			u.reset();
			u.updateColumnValue("rest_processing", false);
			content.getBaseDao(Invitation.class).update(u.prepare());
		}
	}

	/**
	 * Only ServerException subtypes change local state. Any other exception leaves the invitation
	 * untouched, so it still matches the upload query on the next run.
	 */
	public void handlePostException(Content content, Exception ex, Invitation entity) throws Exception {
		if (ex instanceof ServerException) {
			ServerException cozyEx = (ServerException) ex;
			if (cozyEx instanceof NotFoundException) {
				// The server no longer knows the invitation, so the local copy is dropped.
				content.getBaseDao(Invitation.class).deleteById(entity.getLocalId());

			} else if (cozyEx instanceof UnprocessableEntityException) {
				// Need to mark the record as draft
				entity.setContent(cozyEx.mRestStatus.getErrorsAsString());
				// The invitation is marked as a draft with the server's validation errors stored
				// in its content, which keeps the upload query above from picking it up again.
				entity.setIsDraft(true);

				content.getBaseDao(Invitation.class).update(entity);

				ContentProcessor.updateRestStatus(content, Invitation.class, entity, ex, 1);

			} else {
				ContentProcessor.updateRestStatus(content, Invitation.class, entity, ex, 1);
			}
		}
	}
}
