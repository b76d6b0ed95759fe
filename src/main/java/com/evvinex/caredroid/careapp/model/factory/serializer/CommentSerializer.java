/*
 * Writes a Comment as a flat object holding only its body and created_at, each left out when null
 * or empty, so a comment with neither gives {}.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Comment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CommentSerializer implements JsonSerializer<Comment> {

    @Override
    public JsonElement serialize(Comment comment, Type typeOfSrc, JsonSerializationContext context) {
        final JsonObject commentObject = new JsonObject();

        if (!TextUtils.isEmpty(comment.getBody())) {
            commentObject.add("body", new JsonPrimitive(comment.getBody()));
        }

        if (!TextUtils.isEmpty(comment.getCreatedAt())) {
            commentObject.add("created_at", new JsonPrimitive(comment.getCreatedAt()));
        }

        return commentObject;
    }
}
