/*
 * Builds one shared OkHttp client on the first call and returns that same instance afterwards. The
 * build sets 30-second connect, write and read timeouts and a 32 MiB disk cache under the app's
 * cache directory. It also chains application interceptors in order: a User-Agent prefix, app and
 * device headers, a Cache-Control rewrite for YouTube playlist item responses and, when logging is
 * enabled, request timing logs. Requests pass through the interceptors in the order they were
 * added and responses come back in reverse, so the logging interceptor, added last, sees every
 * header already set.
 */
package com.velrotor.reader.utilities.network;

import android.os.Build;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.velrotor.reader.Application;
import com.velrotor.reader.utilities.L;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class OkHttpClientFactory {
    private static final String tag = OkHttpClientFactory.class.getSimpleName();
    private static OkHttpClient client;

    /**
     * Creates the client lazily; settings read here, such as the logging flag and SDK level, are
     * fixed by whichever call builds it.
     */
    public static OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(30L, TimeUnit.SECONDS);
            builder.writeTimeout(30L, TimeUnit.SECONDS);
            builder.readTimeout(30L, TimeUnit.SECONDS);

            // The prefix is "Dalvik/" plus the SDK level plus "/", for example "Dalvik/28/", and
            // is placed in front of whatever User-Agent the request already carries.
            builder.addInterceptor(new UserAgentInterceptor("Dalvik/" + Build.VERSION.SDK_INT + "/"));
            builder.addInterceptor(new VelrotorHeaderInterceptor());
            builder.addInterceptor(youtubeCacheInterceptor);

            // Logging is decided once, when the client is built, so enabling it later has no
            // effect on this client.
            if (Application.isLoggingEnabled()) {
                builder.addInterceptor(new LoggingInterceptor());
            }

            // If the cache cannot be created, the exception is logged and the client is still
            // built, only without a disk cache.
            configureCache(builder, "com.velrotor.okhttp.cache");

            client = builder.build();

        }
        return client;
    }

    private static void configureCache(OkHttpClient.Builder builder, String name) {
        try {
            File cacheDirectory = new File(Application.getAppContext().getCacheDir().getAbsolutePath(), name);
            // 32 * 1024 * 1024 is 33,554,432 bytes, the size OkHttp lets the cache reach before it
            // evicts entries.
            builder.cache(new Cache(cacheDirectory, 32 * 1024 * 1024));
        } catch (Exception e) {
            L.debug(tag, "Unable to set http cache", e);
        }
    }

    // Prepends a prefix to the request's User-Agent header
    private static class UserAgentInterceptor implements Interceptor {

        private final String userAgent;

        public UserAgentInterceptor(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            String oldUserAgent = originalRequest.header("User-Agent");
            // The prefix and old value are joined with no separator, so "Dalvik/28/" and "Foo"
            // give "Dalvik/28/Foo".
            String newUserAgent = userAgent + oldUserAgent;
            Request requestWithUserAgent = originalRequest.newBuilder()
                    .removeHeader("User-Agent")
                    .header("User-Agent", newUserAgent)
                    .build();
            return chain.proceed(requestWithUserAgent);
        }
    }

    // Adds app and device headers
    private static class VelrotorHeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            String version = Application.getVersionName();
            int build = Application.getVersionCode();
            String appName = Application.getAppContext().getPackageName();
            // The value is the package name, version code and version name separated by spaces,
            // for example "com.example.app 42 1.4.0".
            builder.header("X-VL-App", appName+" "+build+" "+version);
            builder.header("X-VL-Base", "v2.17.03-1-gf1aa488");
            builder.header("X-VL-Device", android.os.Build.MODEL);
            builder.header("X-VL-OS", "Android "+android.os.Build.VERSION.SDK_INT);
            // Outside debug mode the X-VL-Debug header is left out entirely rather than sent as
            // false.
            if (Application.isDebugMode()) {
                builder.header("X-VL-Debug", "true");
            }
            return chain.proceed(builder.build());
        }
    }

    private static class LoggingInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            // nanoTime is used only for elapsed time; dividing the difference by 1e6 gives
            // milliseconds, so 12,345,678 ns logs as "12.3ms".
            long t1 = System.nanoTime();
            L.verbose(tag, String.format("Sending request %s", request.url()));

            Response response = chain.proceed(request);

            long t2 = System.nanoTime();
            // The URL comes from response.request(), which after redirects is the final URL and
            // not necessarily the one that was sent.
            L.verbose(tag, String.format(Locale.getDefault(), "Received response for %s in %.1fms%n",
                    response.request().url(), (t2 - t1) / 1e6));

            return response;
        }
    }

    /**
     * One stateless instance is shared by every client this factory builds.
     */
    private static final Interceptor youtubeCacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // The request is sent first, because the decision depends on the response's request
            // URL.
            Response originalResponse = chain.proceed(chain.request());

            // Lets YouTube playlist item responses be cached for five minutes
            String youtubePlaylistItemsUrl = "https://www.googleapis.com/youtube/v3/playlistItems";
            String url = originalResponse.request().url().toString();
            // This is a plain prefix test on the full URL string, so query parameters after
            // playlistItems still match, and every other response is passed back unchanged.
            if (url.startsWith(youtubePlaylistItemsUrl)) {
                return originalResponse.newBuilder()
                        .header("Cache-Control", "public, max-age=300")
                        .build();
            } else {
                return originalResponse;
            }
        }
    };

}
