package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.TodoDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

public final class TodoApi extends BelovedsModuleApi {

    /**
     * Casts the generic parent to Person and delegates, so a parent of any other type fails with
     * ClassCastException.
     */
    @Override
    public LinkedItems get(Context context, Session session, SyncParameters params, BaseModel parent)
            throws Exception {
        return get(context, session, params, (Person) parent);
    }

    @Override
    public LinkedItems get(Context context, Session session, SyncParameters params, Person parent) throws Exception {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.GET;
        builder.append("people");
        builder.append(parent.getId());
        builder.append("todos");
        HttpRequest request = builder.build();
        TodosHandler handler = new TodosHandler(parent.getLocalId());
        request.setHandler(handler);
        request.mPersonId = parent.getId();
        return HttpExecutor.getInstance().execute(request);
    }

    @Override
    public LinkedItems post(Context context, Session session, SyncParameters params, Person parent, BaseModel model)
            throws Exception {
        return post(session, parent, (Todo) model);
    }

    @Override
    public LinkedItems post(Context context, Session session, SyncParameters params, BaseModel parent,
            BaseModel model) throws Exception {
        return post(session, (Person) parent, (Todo) model);
    }

    public LinkedItems post(Session session, Person parent, Todo model) throws Exception {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.POST;
        builder.append("people");
        builder.append(parent.getId());
        builder.append("todos");
        HttpRequest request = builder.build();
        TodosHandler handler = new TodosHandler(model.getPersonLocalId(), model.getLocalId());
        request.setHandler(handler);
        String content = model.serializeForPost();
        request.mContent = content;
        request.mPersonId = parent.getId();
        return HttpExecutor.getInstance().execute(request);
    }

    @Override
    public void put(Context context, Session session, SyncParameters params, Person parent, BaseModel model)
            throws Exception {
        put(session, parent, (Todo) model);
    }

    @Override
    public void put(Context context, Session session, SyncParameters params, BaseModel parent, BaseModel model)
            throws Exception {
        put(session, (Person) parent, (Todo) model);
    }

    public void put(Session session, Person parent, Todo model) throws Exception {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.PUT;
        builder.append("people");
        builder.append(parent.getId());
        builder.append("todos");
        builder.append(model.getId());
        HttpRequest request = builder.build();
        TodosHandler handler = new TodosHandler(model.getPersonLocalId());
        request.setHandler(handler);
        String content = model.serializeForPost();
        request.mContent = content;
        request.mPersonId = parent.getId();
        // The LinkedItems from the executor are discarded, so failures show up only as thrown
        // exceptions.
        HttpExecutor.getInstance().execute(request);
    }

    @Override
    public void delete(Context context, Session session, SyncParameters params, Person parent, BaseModel model)
            throws Exception {
        delete(session, parent, (Todo) model);
    }

    @Override
    public void delete(Context context, Session session, SyncParameters params, BaseModel parent, BaseModel model)
            throws Exception {
        delete(session, (Person) parent, (Todo) model);
    }

    public void delete(Session session, Person parent, Todo model) throws Exception {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.DELETE;
        builder.append("people");
        builder.append(parent.getId());
        builder.append("todos");
        builder.append(model.getId());
        HttpRequest request = builder.build();
        TodosHandler handler = new TodosHandler(model.getPersonLocalId());
        request.setHandler(handler);
        request.mPersonId = parent.getId();
        HttpExecutor.getInstance().execute(request);
    }

    /* BEGIN static handler */
    public static class TodosHandler extends BaseJsonHandler {
        /**
         * Scopes the handler to a person's local id only, without a back reference.
         */
        public TodosHandler(long personId) {
            super(personId);
        }

        /**
         * @param backRef if different from 0, the local id of the {@link Todo} the response refers to.
         */
        public TodosHandler(long personId, long backRef) {
            super(personId, backRef);
        }

        @Override
        public void parse(Context context, HttpRequest request, HttpResponse response, Content content) throws HandlerException,
                IOException, RemoteException, SQLException, OperationApplicationException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("TodosHandler", "request=" + request.toString());
            }
            JsonReader reader = new JsonReader(response.mReader);
            try {
                Gson gson = GsonFactory.getModelsFactoryDeserializer();
                ContentProcessor.StaleRefs staleTodos = ContentProcessor.getStaleRefs(content, Todo.class,
                        "person_local_id", mOwnerId);
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("todos")) {
                        handleTodos(content, reader, gson, mOwnerId, mBackReferenceId, staleTodos);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();

                // For any other method the leftover refs are dropped without deleting anything.
                if (request.mHttpMethod == HttpRequest.Method.GET) {
                    // On a GET, entries not returned by the server are stale, remove them
                    ContentProcessor.deleteStaleRefs(content, Todo.class, staleTodos);
                }
            } catch (JsonParseException e) {
                // Only JSON and SQL failures are wrapped in HandlerException with the request
                // attached. IOException and RemoteException propagate as they are.
                throw new HandlerException(request, "Failed to parse: TodosHandler", e);
            } catch (SQLException e) {
                throw new HandlerException(request, "Failed to parse: TodosHandler", e);
            } finally {
                // closeQuietly swallows any error from closing, so it cannot hide an exception
                // thrown from the try block.
                IOUtils.closeQuietly(reader);
            }
        }

        public static void handleTodos(Content content, JsonReader reader, Gson gson, long personId,
                long backReference, ContentProcessor.StaleRefs staleRefs) throws IOException, RemoteException,
                OperationApplicationException, HandlerException, SQLException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("TodosHandler", "Starting handling todos entries");
            }
            TodoDao dao = content.getBaseDao(Todo.class);
            reader.beginArray();
            while (reader.hasNext()) {
                final Todo todo = gson.fromJson(reader, Todo.class);
                todo.setPersonLocalId(personId);
                // With a back reference of 0 there is no local row to consult, and the server's
                // sort index is used as is.
                if (backReference != 0) {
                    // Look up the local todo this entry refers to
                    QueryBuilder<Todo, Long> queryBuilder = dao.queryBuilder();
                    queryBuilder.where().eq("_id", backReference);
                    Todo oldTodo = dao.queryForFirst(queryBuilder.prepare());
                    // A local index equal to DEFAULT_USER_INDEX is not copied, so the server value
                    // stays. Any other local index, for example 5, replaces the server's.
                    if (oldTodo.getSortIndex() != Todo.DEFAULT_USER_INDEX) {
                        // Preserve the sorting index from the local todo
                        todo.setSortIndex(oldTodo.getSortIndex());
                    }
                }
                // ContentProcessor.handle receives the same back reference that the sort-index
                // lookup above used.
                ContentProcessor.handle(dao, todo, backReference);
                staleRefs.remove(todo.getId());
            }
            reader.endArray();
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("TodosHandler", "Finish handling todos entries");
            }
        }
    }
    /* END static handler */
}
