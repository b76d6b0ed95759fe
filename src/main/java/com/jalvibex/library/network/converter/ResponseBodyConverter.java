/*
 * Parses a Retrofit response body into the response type chosen at construction. parseBody
 * compares responseType against five known response classes and decodes the body text with the
 * matching parser. convert is the Retrofit entry point and only casts and delegates.
 */
package com.jalvibex.library.network.converter;

import com.jalvibex.library.network.JsonUtils;
import com.jalvibex.library.serverapi.data.CreateIssueResponse;
import com.jalvibex.library.serverapi.data.CreateSessionResponse;
import com.jalvibex.library.serverapi.data.EmptyResponse;
import com.jalvibex.library.serverapi.data.feedback.AddMessageResponse;
import com.jalvibex.library.serverapi.data.feedback.GetMessagesResponse;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class ResponseBodyConverter<T>
        implements Converter
{

    public Type responseType;

    public ResponseBodyConverter(Type responseType)
    {
        this.responseType = responseType;
    }

    /**
     * Each branch reads the body with string(), which consumes it. For a type not listed, the body
     * is left unread and null is returned.
     */
    public T parseBody(ResponseBody value)
            throws IOException
    {
        T response = null;

        // The comparison uses ==, so only these exact Class objects match; a parameterized type or
        // a subclass falls through to null.
        if (responseType == CreateSessionResponse.class)
        {
            response = (T) CreateSessionResponse.fromJsonString(value.string());
        }
        else if (responseType == CreateIssueResponse.class)
        {
            response = (T) CreateIssueResponse.fromJsonString(value.string());
        }
        else if (responseType == EmptyResponse.class)
        {
            response = JsonUtils.fromJsonString(value.string(), EmptyResponse.FROM_JSON_CREATOR);
        }
        else if (responseType == AddMessageResponse.class)
        {
            response = JsonUtils.fromJsonString(value.string(), AddMessageResponse.FROM_JSON_CREATOR);
        }
        else if (responseType == GetMessagesResponse.class)
        {
            response = JsonUtils.fromJsonString(value.string(), GetMessagesResponse.FROM_JSON_CREATOR);
        }

        return response;
    }

    @Override
    public Object convert(Object value)
        throws IOException
    {
        return parseBody((ResponseBody) value);
    }

}
