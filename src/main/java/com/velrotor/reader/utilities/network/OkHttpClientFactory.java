package com.velrotor.reader.utilities.network;

import android.os.Build;

import b.aa;
import b.c_2;
import b.t;
import b.v;
import b.y;

import com.velrotor.reader.Application;
import com.velrotor.reader.utilities.L;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class OkHttpClientFactory {
    private static final String tag = OkHttpClientFactory.class.getSimpleName();
    private static v client;

    public static v getClient() {
        if (client == null) {
            v.a_2 builder = new v.a_2();
            builder.a(30L, TimeUnit.SECONDS);
            builder.c(30L, TimeUnit.SECONDS);
            builder.b(30L, TimeUnit.SECONDS);

            builder.a(new UserAgentInterceptor("Dalvik/" + Build.VERSION.SDK_INT + "/"));
            builder.a(new VelrotorHeaderInterceptor());
            builder.a(youtubeCacheInterceptor);

            if (Application.isLoggingEnabled()) {
                builder.a(new LoggingInterceptor());
            }

            configureCache(builder, "com.velrotor.okhttp.cache");

            client = builder.a();

        }
        return client;
    }

    private static void configureCache(v.a_2 builder, String name) {
        try {
            File cacheDirectory = new File(Application.getAppContext().getCacheDir().getAbsolutePath(), name);
            builder.a(new c_2(cacheDirectory, 32 * 1024 * 1024));
        } catch (Exception e) {
            L.debug(tag, "Unable to set http cache", e);
        }
    }

    // Prepends a prefix to the request's User-Agent header
    private static class UserAgentInterceptor implements t {

        private final String userAgent;

        public UserAgentInterceptor(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public aa a(a_2 chain) throws IOException {
            y originalRequest = chain.a();
            String oldUserAgent = originalRequest.a("User-Agent");
            String newUserAgent = userAgent + oldUserAgent;
            y requestWithUserAgent = originalRequest.e()
                    .b("User-Agent")
                    .b("User-Agent", newUserAgent)
                    .a();
            return chain.a(requestWithUserAgent);
        }
    }

    // Adds app and device headers
    private static class VelrotorHeaderInterceptor implements t {
        @Override
        public aa a(a_2 chain) throws IOException {
            y.a_2 builder = chain.a().e();
            String version = Application.getVersionName();
            int build = Application.getVersionCode();
            String appName = Application.getAppContext().getPackageName();
            builder.b("X-VL-App", appName+" "+build+" "+version);
            builder.b("X-VL-Base", "v2.17.03-1-gf1aa488");
            builder.b("X-VL-Device", android.os.Build.MODEL);
            builder.b("X-VL-OS", "Android "+android.os.Build.VERSION.SDK_INT);
            if (Application.isDebugMode()) {
                builder.b("X-VL-Debug", "true");
            }
            return chain.a(builder.a());
        }
    }

    private static class LoggingInterceptor implements t {
        @Override
        public aa a(a_2 chain) throws IOException {
            y request = chain.a();

            long t1 = System.nanoTime();
            L.verbose(tag, String.format("Sending request %s", request.a()));

            aa response = chain.a(request);

            long t2 = System.nanoTime();
            L.verbose(tag, String.format(Locale.getDefault(), "Received response for %s in %.1fms%n",
                    response.a().a(), (t2 - t1) / 1e6));

            return response;
        }
    }

    private static final t youtubeCacheInterceptor = new t() {
        @Override
        public aa a(a_2 chain) throws IOException {
            aa originalResponse = chain.a(chain.a());

            // Lets YouTube playlist item responses be cached for five minutes
            String youtubePlaylistItemsUrl = "https://www.googleapis.com/youtube/v3/playlistItems";
            String url = originalResponse.a().a().toString();
            if (url.startsWith(youtubePlaylistItemsUrl)) {
                return originalResponse.i()
                        .a("Cache-Control", "public, max-age=300")
                        .a();
            } else {
                return originalResponse;
            }
        }
    };

}
