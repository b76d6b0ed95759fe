/*
 * Serializes an Upload into a flat JSON object of up to four string fields: body, file name, file
 * type and creation time. Each field is written only when both GsonFactory checks pass, one
 * judging the value against the model's dirty fields and the other the model and key. A partly
 * changed upload therefore sends just the keys those checks allow.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class UploadSerializer implements JsonSerializer<Upload> {
    @Override
    public JsonElement serialize(Upload upload, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();

        String body = upload.getBody();
        String uploadFileName = upload.getUploadFileName();
        String uploadFileType = upload.getUploadFileType();
        String createdAt = upload.getCreatedAt();

        DirtyFields dirtyFields = upload.getDirtyFields();

        // The same snake_case key string goes to both checks and to the output, so renaming a
        // field means changing all three places.
        if (GsonFactory.allowEmpty(dirtyFields, "body", body) && GsonFactory.allowSerialize(upload, "body")) {
            object.add("body", GsonFactory.getPrimitiveFromString(body));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "upload_file_name", uploadFileName) && GsonFactory.allowSerialize(upload, "upload_file_name")) {
            object.add("upload_file_name", GsonFactory.getPrimitiveFromString(uploadFileName));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "upload_file_type", uploadFileType) && GsonFactory.allowSerialize(upload, "upload_file_type")) {
            object.add("upload_file_type", GsonFactory.getPrimitiveFromString(uploadFileType));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "created_at", createdAt) && GsonFactory.allowSerialize(upload, "created_at")) {
            object.add("created_at", GsonFactory.getPrimitiveFromString(createdAt));
        }
        // When no field passes its checks, the result is an empty object rather than null.
        return object;
    }
}
