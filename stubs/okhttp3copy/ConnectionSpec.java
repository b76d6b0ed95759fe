// Stand-in for the shaded OkHttp copy (okhttp3copy) that the embedded com.jalvibex SDK imports;
// the copy is not published. Hands on to the served okhttp3 class (final, so wrapped); original()
// gives the okhttp3 object to code that calls OkHttp itself.
package okhttp3copy;

public final class ConnectionSpec {
    public static final ConnectionSpec MODERN_TLS = new ConnectionSpec(okhttp3.ConnectionSpec.MODERN_TLS);
    public static final ConnectionSpec CLEARTEXT = new ConnectionSpec(okhttp3.ConnectionSpec.CLEARTEXT);

    private final okhttp3.ConnectionSpec mConnectionSpec;

    private ConnectionSpec(okhttp3.ConnectionSpec connectionSpec) {
        mConnectionSpec = connectionSpec;
    }

    okhttp3.ConnectionSpec original() {
        return mConnectionSpec;
    }
}
