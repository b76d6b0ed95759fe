// Stand-in for the shaded OkHttp copy (okhttp3copy) that the embedded com.jalvibex SDK imports;
// the copy is not published. Hands on to the served okhttp3 class (final, so wrapped); original()
// gives the okhttp3 object to code that calls OkHttp itself.
package okhttp3copy;

import okiocopy.ByteString;

public final class RequestBody {
    private final okhttp3.RequestBody mRequestBody;

    private RequestBody(okhttp3.RequestBody requestBody) {
        mRequestBody = requestBody;
    }

    public static RequestBody create(MediaType contentType, ByteString content) {
        return new RequestBody(okhttp3.RequestBody.create(contentType == null ? null : contentType.original(), content.original()));
    }

    public okhttp3.RequestBody original() {
        return mRequestBody;
    }
}
