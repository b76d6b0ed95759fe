// Stand-in for the shaded OkHttp copy (okhttp3copy) that the embedded com.jalvibex SDK imports;
// the copy is not published. Hands on to the served okhttp3 class (final, so wrapped); original()
// gives the okhttp3 object to code that calls OkHttp itself.
package okhttp3copy;

public final class MediaType {
    private final okhttp3.MediaType mMediaType;

    private MediaType(okhttp3.MediaType mediaType) {
        mMediaType = mediaType;
    }

    public static MediaType parse(String string) {
        okhttp3.MediaType mediaType = okhttp3.MediaType.parse(string);
        return mediaType == null ? null : new MediaType(mediaType);
    }

    public okhttp3.MediaType original() {
        return mMediaType;
    }
}
