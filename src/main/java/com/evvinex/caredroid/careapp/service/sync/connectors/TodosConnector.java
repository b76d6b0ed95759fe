package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.TodosSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.service.api.TodoApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;

import app.util.SharedHelpers;

public class TodosConnector extends BelovedModuleConnector<Todo>
{
    /* Names of the entities supported by this connector */
    public static final String[] SUPPORTED_ENTITIES = new String[] { "todo" };


    /***********************************************************************************************
     * CONSTRUCTOR
     **********************************************************************************************/

    public TodosConnector()
    {
        super("TodosConnector", new TodoApi(), "person_local_id", false);
    }


    /***********************************************************************************************
     * ABSTRACT IMPLEMENTATION
     **********************************************************************************************/

    @Override
    public void broadcastPostException(Context context, Content contentManager, Exception e, Todo entityToPost)
            throws Exception
    {
        // Do nothing for now
    }

    /**
     * Only NotFoundException triggers a notice. Any other update failure is dropped here without
     * being rethrown.
     */
    @Override
    public void broadcastPutException(Context context, Content contentManager, Exception e, Todo entityToPut)
            throws Exception
    {

        // In case of not found for an existing todo, it have been deleted on server
        if (e instanceof NotFoundException)
        {
            // The notice text comes from a string resource, so listeners get a message ready to
            // display rather than the exception.
            SharedHelpers.postEntityGone(context.getString(R.string.module_todo_sync_modification_discards), EventProvider.BUS);
        }
    }

    @Override
    public void onFailed(Person person, Exception exception)
    {
        // The original exception is kept as the cause of a CareAppException. Its message is the
        // prefix plus the person's local id, so for id 7 listeners see both "id=" followed by 7
        // and the underlying error.
        EventProvider.BUS.post(TodosSyncEvent.failed(person.getLocalId(),
                new CareAppException(SharedHelpers.appendLocalId(person, SharedHelpers.newBuilderFrom("Error while loading the todos for the id=")), exception)));
    }

    @Override
    public void onFinish(Person person)
    {
        EventProvider.BUS.post(TodosSyncEvent.finish(person.getLocalId()));
    }

    @Override
    public void onStart(Person person)
    {
        EventProvider.BUS.post(TodosSyncEvent.start(person.getLocalId()));
    }

    @Override
    public String[] supportedEntities()
    {
        // Returns the shared static array, so every instance reports the same single entity name.
        return SUPPORTED_ENTITIES;
    }
}
