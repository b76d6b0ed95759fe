/*
 * Maps a JSON element to a Comment. The element is serialized once, that text is parsed through
 * the cache Gson instance, and the same text is stored as the comment's content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class CommentDeserializer implements JsonDeserializer<Comment> {

    @Override
    public Comment deserialize(final JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final String jsonRaw = json.toString();
        final Comment comment = GsonFactory.getCacheFactory().fromJson(jsonRaw, Comment.class);
        comment.setContentVersion(jsonRaw);
        return comment;
    }
}
