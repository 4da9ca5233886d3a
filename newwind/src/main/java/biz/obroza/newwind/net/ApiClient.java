/*
 * Lazily builds one shared OkHttpClient using double-checked locking and returns that same client
 * on every call. The client runs a logging interceptor set to NONE, then the cache-control
 * interceptor at both the application and network stage, retries failed connections, and uses
 * TIMEOUT_SECONDS for both read and connect timeouts.
 */
package biz.obroza.newwind.net;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

public class ApiClient {
    private ApiClient() {

    }

    private static OkHttpClient client;

    /**
     * Read only when the client is first built, so changing it afterwards does not affect the
     * existing client.
     */
    public static int TIMEOUT_SECONDS = 20;

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (ApiClient.class) {
                if (client == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();

                    HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                    logging.setLevel(HttpLoggingInterceptor.Level.NONE);

                    CacheControlInterceptor cil = new CacheControlInterceptor();

                    builder
                            .addInterceptor(logging)
                            .addInterceptor(cil)
                            .addNetworkInterceptor(cil)
                            .retryOnConnectionFailure(true)
                            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
                    client = builder.build();
                }
            }
        }

        return client;
    }
}
