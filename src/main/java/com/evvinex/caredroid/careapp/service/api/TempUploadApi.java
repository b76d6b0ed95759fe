/*
 * Uploads one media file to the temporary uploads endpoint as a multipart POST and returns the
 * server's record of the stored file. post builds the form parts from TempUploadFile metadata and
 * runs the request synchronously through HttpExecutor. TempUploadHandler then streams the JSON
 * response and keeps the entry found in the "temporary_uploads" array, which post returns.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.TempUploadFile;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.MimeTypes;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class TempUploadApi {

    // ///////////////////////////////////////////
    // Public REST calls
    // ///////////////////////////////////////////


    /**
     * Send a post Request to upload a given file to a temp location in API.
     *
     * @param pContext used to request api
     * @param pSession contain user session information
     * @param pFile object containing metatadata about the passed MEDIA file
     * @param pMediaFile that will be sent across the wire
     * @throws Exception when failed
     */
    public static TempUploadFile post(Context pContext, Session pSession, TempUploadFile pFile, File pMediaFile) throws Exception {
        // Encoding and uuid parts are sent only when non-empty, while kind and the file part are
        // always sent, with the file part's media type taken from getMimeType. For example, an
        // empty getFileName with a media file named "IMG_1.jpg" sends the upload as "IMG_1.jpg".
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = pSession;
        builder.mMethod = HttpRequest.Method.POST;
        builder.append("temporary_uploads");

        final HttpRequest request = builder.build();
        request.setHandler(new TempUploadHandler());
        // Multipart requests carry their body in mParts instead of mContent.
        request.mIsMultipart = true;

        // multi part post fields
        ArrayList<HttpRequest.Part> parts = new ArrayList<HttpRequest.Part>();

        if (!TextUtils.isEmpty(pFile.getEncoding())) {
            parts.add(new HttpRequest.Part("temporary_upload[encoding]", RequestBody.create(MimeTypes.MEDIA_TYPE_TEXT_PLAIN, pFile.getEncoding())));
        }

        parts.add(new HttpRequest.Part("temporary_upload[kind]", RequestBody.create(MimeTypes.MEDIA_TYPE_TEXT_PLAIN, pFile.getKind())));
        // Use the original file name if present, otherwise the media file's name
        String fileName = pFile.getFileName();
        if (TextUtils.isEmpty(fileName)) {
            fileName = pMediaFile.getName();
        }

        parts.add(new HttpRequest.Part("temporary_upload[upload]", fileName, RequestBody.create(MediaType.parse(pFile.getMimeType()), pMediaFile)));

        if (!TextUtils.isEmpty(pFile.getUuid())) {
            parts.add(new HttpRequest.Part("temporary_upload[uuid]", RequestBody.create(MimeTypes.MEDIA_TYPE_TEXT_PLAIN, pFile.getUuid())));
        }

        request.mParts = parts;

        HttpExecutor.getInstance().execute(request);

        return ((TempUploadHandler) request.getHandler()).mTempUploadFile;
    }

    public static class TempUploadHandler extends BaseJsonHandler {
        public TempUploadFile mTempUploadFile;

        public TempUploadHandler() { /* Do nothing */ }

        @Override
        public void parse(Context pContext, HttpRequest pRequest, HttpResponse pResponse, Content pContent) throws HandlerException, IOException, RemoteException, SQLException, OperationApplicationException {
            // Walks the top-level object by key and skips every key except "temporary_uploads".
            // Inside that array each element overwrites the last, so with several entries the
            // final one is kept.
            TempUploadFile tempUpload = null;

            JsonReader reader = new JsonReader(pResponse.mReader);

            try {
                Gson gson = GsonFactory.getModelsFactoryDeserializer();
                reader.beginObject();
                while (reader.hasNext()) {
                    String jsonName = reader.nextName();

                    if ("temporary_uploads".equals(jsonName)) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            tempUpload = gson.fromJson(reader, TempUploadFile.class);
                        }
                        reader.endArray();
                        mTempUploadFile = tempUpload;
                        // An empty array fails here. When the key is absent altogether, this check
                        // never runs, mTempUploadFile stays null and post returns null.
                        if (mTempUploadFile == null) {
                            throw new HandlerException(pRequest, "Temporary upload failed. File is null");
                        }
                        continue;
                    } 
                    reader.skipValue();
                }
                reader.endObject();
            }
            catch (JsonParseException e) {
                throw new HandlerException(pRequest, "Failed to parse: TempUploadHandler", e);
            }
            finally {
                // Closing the JsonReader also closes the response reader it wraps.
                reader.close();
            }

        }
    }
}
