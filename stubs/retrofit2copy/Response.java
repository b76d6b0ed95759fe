// Stand-in for the shaded Retrofit copy (retrofit2copy) that the embedded com.jalvibex SDK
// imports; the copy is not published. Hands on to the served retrofit2.Response (final, so
// wrapped).
package retrofit2copy;

import okhttp3copy.ResponseBody;

public final class Response<T> {
    private final retrofit2.Response<T> mResponse;

    public Response(retrofit2.Response<T> response) {
        mResponse = response;
    }

    public boolean isSuccessful() {
        return mResponse.isSuccessful();
    }

    public T body() {
        return mResponse.body();
    }

    public ResponseBody errorBody() {
        return mResponse.errorBody() == null ? null : new ResponseBody(mResponse.errorBody());
    }
}
