// Stand-in for the shaded Okio copy (okiocopy) that the embedded com.jalvibex SDK imports; the
// copy is not published. Hands on to the served okio class (final, so wrapped).
package okiocopy;

import java.io.OutputStream;

public final class Buffer {
    private final okio.Buffer mBuffer = new okio.Buffer();

    public OutputStream outputStream() {
        return mBuffer.outputStream();
    }

    public ByteString readByteString() {
        return new ByteString(mBuffer.readByteString());
    }
}
