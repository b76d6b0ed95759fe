/*
 * Converts outgoing Retrofit request objects into JSON request bodies. convert casts the value and
 * delegates to toRequestBody, which serializes JsonSerializable values as UTF-8 JSON with a
 * matching media type and returns null for any other value.
 */
package com.jalvibex.library.network.converter;

import com.jalvibex.library.network.JsonSerializable;
import com.jalvibex.library.network.JsonUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

public class JsonRequestBodyConverter<T>
implements Converter
{

    public static final MediaType jsonMediaType;
    public static final Charset utf8Charset;

    static
    {
        jsonMediaType = MediaType.parse("application/json; charset=UTF-8");
        utf8Charset = Charset.forName("UTF-8");
    }

    public RequestBody toRequestBody(T value)
            throws IOException
    {
        RequestBody requestBody = null;

        if (value instanceof JsonSerializable)
        {
            String jsonString = JsonUtils.toJsonString(((JsonSerializable) value).toJsonObject());

            Buffer toBody = new Buffer();
            // Writing through an OutputStreamWriter into an okio Buffer makes the bytes UTF-8
            // whatever the platform default is. Closing the writer flushes it before the bytes are
            // read back.
            Writer writer = new OutputStreamWriter(toBody.outputStream(), utf8Charset);
            writer.write(jsonString);
            writer.close();

            requestBody = RequestBody.create(jsonMediaType, toBody.readByteString());
        }

        return requestBody;
    }

    @Override
    public Object convert(Object value)
        throws IOException
    {
        return toRequestBody((T) value);
    }

}
