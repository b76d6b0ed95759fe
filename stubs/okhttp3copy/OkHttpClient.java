// Stand-in for the shaded OkHttp copy (okhttp3copy) that the embedded com.jalvibex SDK imports;
// the copy is not published. Hands on to the served okhttp3 class (final, so wrapped); original()
// gives the okhttp3 object to code that calls OkHttp itself.
package okhttp3copy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class OkHttpClient {
    private final okhttp3.OkHttpClient mClient;

    private OkHttpClient(okhttp3.OkHttpClient client) {
        mClient = client;
    }

    public okhttp3.OkHttpClient original() {
        return mClient;
    }

    public static final class Builder {
        private final okhttp3.OkHttpClient.Builder mBuilder = new okhttp3.OkHttpClient.Builder();

        public Builder connectionSpecs(List<ConnectionSpec> connectionSpecs) {
            List<okhttp3.ConnectionSpec> specs = new ArrayList<>();
            for (ConnectionSpec spec : connectionSpecs) {
                specs.add(spec.original());
            }
            mBuilder.connectionSpecs(specs);
            return this;
        }

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            mBuilder.connectTimeout(timeout, unit);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            mBuilder.readTimeout(timeout, unit);
            return this;
        }

        public Builder writeTimeout(long timeout, TimeUnit unit) {
            mBuilder.writeTimeout(timeout, unit);
            return this;
        }

        public OkHttpClient build() {
            return new OkHttpClient(mBuilder.build());
        }
    }
}
