/*
 * Maps a JSON element to a Note. It parses the element's serialized text with the cache Gson
 * instance and keeps that same text on the note as its content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class NoteDeserializer implements JsonDeserializer<Note> {

    @Override
    public Note deserialize(final JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final String jsonRaw = json.toString();
        final Note note = GsonFactory.getCacheFactory().fromJson(jsonRaw, Note.class);
        note.setContentVersion(jsonRaw);
        return note;
    }
}
