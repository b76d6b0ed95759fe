/*
 * Serializes a Note into {"note":{...}} with its body, title and creation time, each gated by
 * GsonFactory.allowEmpty on the note's DirtyFields and by GsonFactory.allowSerialize.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class NoteSerializer implements JsonSerializer<Note> {

    @Override
    public JsonElement serialize(Note theNote, Type theTypeOfSrc, JsonSerializationContext theContext) {
        JsonObject note = new JsonObject();
        // note is the returned wrapper and noteRoot the inner object that holds the fields.
        JsonObject noteRoot = new JsonObject();

        String body = theNote.getBody();
        String createdAt = theNote.getCreatedAt();
        String title = theNote.getTitle();
        // The DirtyFields object is read once and passed to allowEmpty for every key below.
        DirtyFields dirtyFields = theNote.getDirtyFields();

        if (GsonFactory.allowEmpty(dirtyFields, "body", body)
                && GsonFactory.allowSerialize(theNote, "body")) {
            noteRoot.add("body", GsonFactory.getPrimitiveFromString(body));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "body", title)
                && GsonFactory.allowSerialize(theNote, "body")) {
            noteRoot.add("title", GsonFactory.getPrimitiveFromString(title));
        }
        // created_at is checked under its own key in both calls, and the key written matches it.
        if (GsonFactory.allowEmpty(dirtyFields, "created_at", createdAt)
                && GsonFactory.allowSerialize(theNote, "created_at")) {
            noteRoot.add("created_at", GsonFactory.getPrimitiveFromString(createdAt));
        }

        // The inner object is added to the wrapper only after every field is in place; Gson would
        // keep later additions anyway, since the wrapper holds the same object.
        note.add("note", noteRoot);

        return note;
    }
}
