// Stand-in for the shaded OkHttp copy (okhttp3copy) that the embedded com.jalvibex SDK imports;
// the copy is not published. Hands on to the served okhttp3 class (final, so wrapped); original()
// gives the okhttp3 object to code that calls OkHttp itself.
package okhttp3copy;

import java.io.IOException;

public final class ResponseBody {
    private final okhttp3.ResponseBody mResponseBody;

    public ResponseBody(okhttp3.ResponseBody responseBody) {
        mResponseBody = responseBody;
    }

    public String string() throws IOException {
        return mResponseBody.string();
    }
}
