/*
 * Syncs upload entities per person and reports progress and failure through UploadsSyncEvent on
 * EventProvider.BUS, keyed by the person's local id. Posting an upload runs the inherited post,
 * then reloads the stored row to see whether it left the new state. Only then is the local file
 * deleted and its path cleared, both on the object and in its database row. A ServerException
 * raised anywhere in that sequence is recorded as a rest status on the upload rather than thrown.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.UploadsSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.UploadApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.j256.ormlite.stmt.UpdateBuilder;

import app.util.SharedHelpers;

public class UploadConnector extends BelovedModuleConnector<Upload>
{
    /* Names of the entities supported by this connector */
    public static final String[] SUPPORTED_ENTITIES = new String[] { "upload" };


    /***********************************************************************************************
     * CONSTRUCTOR
     **********************************************************************************************/

    public UploadConnector()
    {
        super("UploadConnector", new UploadApi(), "person_local_id", true);
    }


    /***********************************************************************************************
     * ABSTRACT IMPLEMENTATION
     **********************************************************************************************/

    @Override
    public void broadcastPostException(Context context, Content contentManager, Exception e, Upload entityToPost)
            throws Exception
    {
        // Nothing special to do for now
    }

    @Override
    public void broadcastPutException(Context context, Content contentManager, Exception e, Upload entityToPut)
            throws Exception
    {

        // In case of not found for an existing upload, it have been deleted on server
        if (e instanceof NotFoundException)
        {
            SharedHelpers.postEntityGone(context.getString(R.string.module_upload_sync_modification_discards), EventProvider.BUS);
        }
    }

    @Override
    public void onFailed(Person person, Exception exception)
    {
        EventProvider.BUS.post(UploadsSyncEvent.failed(person.getLocalId(),
                new CareAppException(SharedHelpers.appendLocalId(person, SharedHelpers.newBuilderFrom("Error while loading the upload for the id=")), exception)));
    }

    @Override
    public void onFinish(Person person)
    {
        EventProvider.BUS.post(UploadsSyncEvent.finish(person.getLocalId()));
    }

    @Override
    public void onStart(Person person)
    {
        EventProvider.BUS.post(UploadsSyncEvent.start(person.getLocalId()));
    }

    /**
     * The steps must run in this order: post, reload, then clean up. Deleting the file before
     * confirming the post would lose the data needed for a retry.
     */
    @Override
    public void postEntity(Context context, Content content, Session session, SyncParameters syncParameters, Person person, Upload upload)
            throws Exception
    {
        // Perform default behavior
        try
        {
            super.postEntity(context, content, session, syncParameters, person, upload);
            // The default post handles a failed post itself, leaving the stored row new; the file
            // is then kept for the retry.
            Upload stored = content.getBaseDao(Upload.class).queryForId(upload.getLocalId());
            // A null result, meaning no stored row for this local id, does not return early, so
            // the file is still deleted and the path cleared.
            if (stored != null && stored.isNew())
            {
                return;
            }
            // Once uploaded, the local copy is no longer needed
            upload.deleteOriginalFile(context);
            // Clearing the field on the in-memory object keeps it consistent with the column
            // update below.
            upload.setUploadLocalFilePath(null);
            UpdateBuilder updateBuilder = content.getBaseDao(Upload.class).updateBuilder();
            // Updates only the path column of the row whose "_id" equals the upload's local id.
            // For local id 42, only row 42 has upload_local_file_path set to null, and its other
            // columns stay untouched.
            updateBuilder.updateColumnValue("upload_local_file_path", null).where().eq("_id", upload.getLocalId());
            content.getBaseDao(Upload.class).update(updateBuilder.prepare());
        }
        catch (ServerException e)
        {
            // This catches ServerException from the inherited post and from the cleanup steps, so
            // the failure is stored on the entity instead of ending the sync. If the post itself
            // throws, the file is left in place. Exceptions of other types still propagate to the
            // caller.
            ContentProcessor.updateRestStatus(content, Upload.class, upload, e, 10);
        }
    }

    @Override
    public String[] supportedEntities()
    {
        return SUPPORTED_ENTITIES;
    }
}
