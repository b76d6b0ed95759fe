// Stand-in for the shaded Okio copy (okiocopy) that the embedded com.jalvibex SDK imports; the
// copy is not published. Hands on to the served okio class (final, so wrapped).
package okiocopy;

public final class ByteString {
    private final okio.ByteString mByteString;

    ByteString(okio.ByteString byteString) {
        mByteString = byteString;
    }

    public okio.ByteString original() {
        return mByteString;
    }
}
