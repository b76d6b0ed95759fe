/*
 * Syncs one person's uploaded files with the server. It can list uploads, create one with a
 * multipart file body, update or delete upload records, and fetch a download URL for a single
 * upload. Each operation builds an HttpRequest under people/{server person id}/uploads and runs it
 * through the shared HttpExecutor. A handler's parse then writes the response into the local
 * Upload table. Cached copies of upload files live in a FileCache named uploads, which both delete
 * and UploadHandler's GET cleanup use so that files leave the cache along with their records.
 * DownloadURLHandler only captures one URL field and never touches the database.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.content.manager.FileFetcher;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.UploadDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.MimeTypes;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.utils.FileCache;
import com.evvinex.caredroid.careapp.utils.FileCacheController;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.io.IOUtils;

public final class UploadApi extends BelovedsModuleApi {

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
        builder.append("uploads");
        HttpRequest request = builder.build();
        // The handler is scoped to the parent's local id, so the GET cleanup only considers this
        // person's uploads.
        UploadHandler handler = new UploadHandler(parent.getLocalId());
        request.setHandler(handler);
        request.mPersonId = parent.getId();
        return HttpExecutor.getInstance().execute(request);
    }

    @Override
    public LinkedItems post(Context context, Session session, SyncParameters params, Person parent, BaseModel model)
            throws Exception {
        return post(session, parent, (Upload) model);
    }

    @Override
    public LinkedItems post(Context context, Session session, SyncParameters params, BaseModel parent,
            BaseModel model) throws Exception {
        return post(session, (Person) parent, (Upload) model);
    }

    public LinkedItems post(Session session, Person parent, Upload model) throws Exception {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.POST;
        builder.append("people");
        builder.append(parent.getId());
        builder.append("uploads");
        HttpRequest request = builder.build();
        String content = model.serializeForPost();
        request.mContent = content;
        // Passing the upload's local id as back reference lets the response be matched to the row
        // being posted.
        UploadHandler handler = new UploadHandler(model.getPersonLocalId(), model.getLocalId());
        request.setHandler(handler);

        // The request carries both the serialized model in mContent and, with mIsMultipart set,
        // the form parts built below.
        request.mIsMultipart = true;
        // The file is read from the local path stored on the model. OkHttp's RequestBody.create
        // with a File streams its contents when the request is written.
        File file = new File(model.getUploadLocalFilePath());
        ArrayList<HttpRequest.Part> parts = new ArrayList<HttpRequest.Part>();
        // The model's body text goes in a plain-text part named upload[body].
        parts.add(new HttpRequest.Part("upload[body]", RequestBody.create(MimeTypes.MEDIA_TYPE_TEXT_PLAIN, model.getBody())));

        String fileName = model.getUploadFileName();
        // Example: with no stored upload file name and a local path ending in /cache/scan.jpg, the
        // file part is sent as scan.jpg.
        if (TextUtils.isEmpty(fileName)) {
            // Fall back to the name of the local file
            fileName = file.getName();
        }
        // The file part uses the model's stored file type as its media type.
        parts.add(new HttpRequest.Part("upload[upload]", fileName, RequestBody.create(MediaType.parse(model.getUploadFileType()), file)));
        request.mParts = parts;

        request.mPersonId = parent.getId();
        return HttpExecutor.getInstance().execute(request);
    }

    @Override
    public void put(Context context, Session session, SyncParameters params, Person parent, BaseModel model)
            throws Exception {
        put(session, parent, (Upload) model);
    }

    @Override
    public void put(Context context, Session session, SyncParameters params, BaseModel parent, BaseModel model)
            throws Exception {
        put(session, (Person) parent, (Upload) model);
    }

    public void put(Session session, Person parent, Upload model) throws Exception {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.PUT;
        builder.append("people");
        builder.append(parent.getId());
        builder.append("uploads");
        builder.append(model.getId());
        HttpRequest request = builder.build();
        UploadHandler handler = new UploadHandler(model.getPersonLocalId(), model.getLocalId());
        request.setHandler(handler);
        String content = model.serializeForPost();
        request.mContent = content;
        request.mPersonId = parent.getId();
        // No multipart parts are set, so a put sends only the serialized fields and no file
        // content.
        HttpExecutor.getInstance().execute(request);
    }

    @Override
    public void delete(Context context, Session session, SyncParameters params, Person parent, BaseModel model)
            throws Exception {
        // Context is kept because the typed delete needs it to reach the file cache.
        delete(context, session, parent, (Upload) model);
    }

    @Override
    public void delete(Context context, Session session, SyncParameters params, BaseModel parent, BaseModel model)
            throws Exception {
        delete(context, session, (Person) parent, (Upload) model);
    }

    public void delete(Context context, Session session, Person parent, Upload model) throws Exception {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.DELETE;
        builder.append("people");
        builder.append(parent.getId());
        builder.append("uploads");
        builder.append(model.getId());
        HttpRequest request = builder.build();
        UploadHandler handler = new UploadHandler(model.getPersonLocalId());
        request.setHandler(handler);
        request.mPersonId = parent.getId();

        // The server delete runs first. If it throws, the cached file is left in place.
        HttpExecutor.getInstance().execute(request);

        // This looks up the same uploads cache that UploadHandler uses. When findOrCreateCache
        // yields null, the cached file is not removed.
        final FileCache.FileCacheParams cacheParams = new FileCache.FileCacheParams(context, "uploads");
        final FileCache cache = FileCacheController.getInstance().findOrCreateCache(cacheParams);
        if (cache != null) {
            FileFetcher.deleteFromCache(model, cache);
        }
    }

    /**
     * Resolves the owner from the upload's person local id because the model carries no Person.
     * Returns null without sending any request when that person is not found locally or has no
     * server id.
     */
    public String getFileDownloadURL(Session session, Upload model) throws Exception {
        BaseCachedModel parent = OrmLiteUtils.queryPersonById(model.getPersonLocalId());

        if (parent == null || TextUtils.isEmpty(parent.getId())) {
            return null;
        }

        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.GET;
        builder.append("people");
        builder.append(parent.getId());
        builder.append("uploads");
        builder.append(model.getId());
        builder.append("download");
        // Sends a GET to people/{person id}/uploads/{upload id}/download. The handler instance is
        // kept so its field can be read after execute returns.
        HttpRequest request = builder.build();
        DownloadURLHandler handler = new DownloadURLHandler();
        request.setHandler(handler);
        request.mPersonId = parent.getId();
        HttpExecutor.getInstance().execute(request);

        // Null when the response had no downloadable_url or could not be parsed.
        return handler.mDownloadURL;
    }

    /**
     * Non-static and holds per-request state in mDownloadURL, so each call creates its own
     * instance.
     */
    public class DownloadURLHandler extends BaseJsonHandler {

        public String mDownloadURL = null;

        @Override
        public void parse(Context context, HttpRequest request, HttpResponse response, Content content) throws HandlerException, IOException, RemoteException, SQLException, OperationApplicationException {
            JsonReader reader = new JsonReader(response.mReader);
            try {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    // Only downloadable_url is read and other keys are skipped. If the key appears
                    // twice, the last value wins.
                    if (name.equals("downloadable_url")) {
                        mDownloadURL = reader.nextString();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } catch (JsonParseException e) {
                // unparsable response, no download URL
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }
    }

    /* BEGIN static handler */
    public static class UploadHandler extends BaseJsonHandler {

        /**
         * Scopes the handler to a person's local id without a back reference. get and delete use
         * this form.
         */
        public UploadHandler(long id) {
            super(id);
        }

        /**
         * backRef is the local id of the Upload that the response refers to. post and put use this
         * form.
         */
        public UploadHandler(long personId, long backRef) {
            super(personId, backRef);
        }

        @Override
        public void parse(Context context, HttpRequest request, HttpResponse response, Content content) throws HandlerException,
                IOException, RemoteException, SQLException, OperationApplicationException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("UploadHandler", "request=" + request.toString());
            }
            JsonReader reader = new JsonReader(response.mReader);
            try {
                Gson gson = GsonFactory.getModelsFactoryDeserializer();
                ContentProcessor.StaleRefs staleUploads = ContentProcessor.getStaleRefs(content, Upload.class,
                        "person_local_id", mOwnerId);
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("uploads")) {
                        handleUploads(content, reader, gson, mOwnerId, mBackReferenceId, staleUploads);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();

                // The cache is looked up for every method, although only the GET branch below uses
                // it.
                final FileCache.FileCacheParams cacheParams = new FileCache.FileCacheParams(context, "uploads");
                final FileCache cache = FileCacheController.getInstance().findOrCreateCache(cacheParams);
                if (request.mHttpMethod == HttpRequest.Method.GET) {
                    // On a GET, entries not returned by the server are stale:
                    // drop their cached files first, then remove them
                    for (Long localId : staleUploads.values()) {
                        // Rows are loaded here by local id, which works only while they still
                        // exist, before deleteStaleRefs runs.
                        final UploadDao dao = content.getBaseDao(Upload.class);
                        Upload upload = OrmLiteUtils.query(dao, "_id", localId);
                        FileFetcher.deleteFromCache(upload, cache);
                    }
                    ContentProcessor.deleteStaleRefs(content, Upload.class, staleUploads);
                }
            } catch (JsonParseException e) {
                // JSON and SQL errors are wrapped with the request, and other exceptions pass
                // through unchanged.
                throw new HandlerException(request, "Failed to parse: UploadHandler", e);
            } catch (SQLException e) {
                throw new HandlerException(request, "Failed to parse: UploadHandler", e);
            } finally {
                // reader.close() is not quiet here, so an IOException from closing propagates out
                // of parse.
                reader.close();
            }
        }

        public static void handleUploads(Content content, JsonReader reader, Gson gson, long personId, long backReference,
                ContentProcessor.StaleRefs staleUploads) throws IOException, RemoteException, OperationApplicationException, HandlerException, SQLException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("UploadHandler", "Starting handling uploads entries");
            }
            UploadDao dao = content.getBaseDao(Upload.class);
            reader.beginArray();
            while (reader.hasNext()) {
                final Upload upload = gson.fromJson(reader, Upload.class);
                upload.setPersonLocalId(personId);
                ContentProcessor.handle(dao, upload, backReference);
                staleUploads.remove(upload.getId());
            }
            reader.endArray();
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("UploadHandler", "Finish handling uploads entries");
            }
        }
    }
    /* END static handler */
}
