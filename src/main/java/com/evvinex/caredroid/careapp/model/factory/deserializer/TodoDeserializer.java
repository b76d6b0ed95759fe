package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class TodoDeserializer implements JsonDeserializer<Todo> {

    @Override
    public Todo deserialize(final JsonElement unprocessedJson, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // One string serves both as parser input and as the stored version.
        final String json = unprocessedJson.toString();
        final Todo todo = GsonFactory.getCacheFactory().fromJson(json, Todo.class);
        todo.setContentVersion(json);

        return todo;
    }
}
