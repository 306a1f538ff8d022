/*
 * Holds the shared network and image settings. newClientBuilder returns an OkHttp builder that
 * adds a User-Agent on every request, uses 30-second timeouts, an optional 50 MiB disk cache and a
 * dispatcher limited to four calls. The state helpers group ACTIVE and HYPERACTIVE together, and
 * createImageRequest loads images through Picasso without using its memory cache.
 */
package com.torteria.tvbox.core.mw

import android.os.Build

import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

abstract class MwUtils {
    class UserAgentInterceptor : Interceptor {
        /**
         * Builds a header such as "<product>/8.06.4/(Android v. <release>)/<incremental>" from the
         * device build fields, and header() replaces any User-Agent already on the request.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            val request: Request = chain.request()
            val builder: Request.Builder = request.newBuilder()
            builder.header(
                "User-Agent", Build.PRODUCT + "/8.06.4/(Android v. " +
                        Build.VERSION.RELEASE + ")/" +
                        Build.VERSION.INCREMENTAL
            )
            // Keeps the original method and body, so only the header differs from the incoming
            // request.
            builder.method(request.method, request.body)
            return chain.proceed(builder.build())
        }
    }

    companion object {
        @JvmStatic
        fun newClientBuilder(cacheDir: File?): OkHttpClient.Builder {
            val builder = OkHttpClient.Builder()
            builder.addInterceptor(UserAgentInterceptor())
            builder.connectTimeout(30L, TimeUnit.SECONDS)
            builder.readTimeout(30L, TimeUnit.SECONDS)
            builder.writeTimeout(30L, TimeUnit.SECONDS)
            if (cacheDir != null) {
                // 52428800 bytes = 50 × 1024 × 1024, a 50 MiB response cache inside cacheDir.
                builder.cache(Cache(cacheDir, 52428800L))
            } else {
                builder.cache(null)
            }
            val dispatcher: Dispatcher = Dispatcher()
            // At most 4 calls run at once, and at most 4 to one host.
            dispatcher.maxRequests = 4
            dispatcher.maxRequestsPerHost = 4
            builder.dispatcher(dispatcher)
            return builder
        }

        @JvmStatic
        fun isSuccessCode(code: Int): Boolean {
            // Only 200 and 201 count as success, so 204 or any redirect is treated as a failure.
            return code == 200 || code == 201
        }

        @JvmStatic
        fun isActiveState(state: MwClientState): Boolean {
            return state === MwClientState.ACTIVE || state === MwClientState.HYPERACTIVE
        }

        @JvmStatic
        fun isLoggedIn(state: MwClientState?): Boolean {
            // Logged in is the same as active: ACTIVE or HYPERACTIVE.
            return state === MwClientState.ACTIVE || state === MwClientState.HYPERACTIVE
        }

        @JvmStatic
        fun createImageRequest(url: String?): RequestCreator {
            val creator: RequestCreator = Picasso.get().load(url)
            // Loaded images are neither looked up in nor kept in Picasso's memory cache.
            creator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
            return creator
        }
    }
}
