package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class TodoSerializer implements JsonSerializer<Todo> {

    public final boolean mExcludeRoot;

    /**
     * The default constructor keeps the root wrapper.
     */
    public TodoSerializer() {
        this(false);
    }

    public TodoSerializer(boolean excludeRoot) {
        mExcludeRoot = excludeRoot;
    }

    @Override
    public JsonElement serialize(Todo todo, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject todoObject = new JsonObject();

        String createdAt = todo.getCreatedAt();
        String description = todo.getDescription();
        String responsiblePersonId = todo.getResponsiblePersonId();
        boolean completed = todo.isCompleted();
        boolean assignmentRequired = todo.isAssignmentRequired();

        DirtyFields dirtyFields = todo.getDirtyFields();

        if (GsonFactory.allowEmpty(dirtyFields, "created_at", createdAt) && GsonFactory.allowSerialize(todo, "created_at")) {
            todoObject.add("created_at", GsonFactory.getPrimitiveFromString(createdAt));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "responsible_person_id", responsiblePersonId) && GsonFactory.allowSerialize(todo, "responsible_person_id")) {
            todoObject.add("responsible_person_id", GsonFactory.getPrimitiveFromString(responsiblePersonId));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "description", description) && GsonFactory.allowSerialize(todo, "description")) {
            todoObject.add("description", GsonFactory.getPrimitiveFromString(description));
        }

        // Primitive booleans have no empty state, so dirty tracking alone decides here, and a null
        // DirtyFields sends both flags, including false values.
        if (dirtyFields == null || dirtyFields.isDirty("assignment_required")) {
            todoObject.add("assignment_required", new JsonPrimitive(assignmentRequired));
        }

        if (dirtyFields == null || dirtyFields.isDirty("completed")) {
            todoObject.add("completed", new JsonPrimitive(completed));
        }

        JsonObject json = todoObject;

        if (!mExcludeRoot) {
            json = new JsonObject();
            json.add("todo", todoObject);
        }

        return json;
    }
}
