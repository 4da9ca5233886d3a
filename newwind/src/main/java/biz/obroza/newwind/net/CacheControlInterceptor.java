/*
 * Rewrites every request passing through it to carry FORCE_NETWORK cache control and forwards the
 * rebuilt request down the chain, so it asks for a network response rather than a cached one.
 * ApiClient installs one instance at both the application and network stage, so the rewrite
 * happens at each.
 */
package biz.obroza.newwind.net;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;
import java.nio.charset.Charset;

public class CacheControlInterceptor implements Interceptor {
    private final Logger logger;

    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    private volatile Level level = Level.NONE;

    public CacheControlInterceptor() {
        this(Logger.NOP);
    }

    public CacheControlInterceptor(Logger logger) {
        this.logger = logger;
    }

    @Override public Response intercept(Chain chain) throws IOException {
        // 所有请求强制从网络获取
        return chain.proceed(chain.request().newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build());
    }

    public enum Level {
        NONE,
        BASIC,
        HEADERS,
        BODY
    }

    public interface Logger {

        Logger NOP = new Logger() {
        };
    }
}
