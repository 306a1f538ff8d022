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
import okhttp3.internal.Util
import okhttp3.internal.http.RealInterceptorChain

abstract class MwUtils {
    /**
     * Gives every request one User-Agent value built from the product, the app version string and
     * the Android release and incremental build.
     */
    class UserAgentInterceptor : Interceptor {
        override fun intercept(chain: RealInterceptorChain): Response {
            val request: Request = chain.request
            val builder: Request.Builder = request.newBuilder()
            builder.c(
                "User-Agent", Build.PRODUCT + "/8.06.4/(Android v. " +
                        Build.VERSION.RELEASE + ")/" +
                        Build.VERSION.INCREMENTAL
            )
            // The original method and body are kept, so only the header changes.
            builder.method(request.method, request.body)
            return chain.proceed(builder.build())
        }
    }

    companion object {
        @JvmStatic
        fun newClientBuilder(cacheDir: File?): OkHttpClient.Builder {
            val builder = OkHttpClient.Builder()
            builder.c.add(UserAgentInterceptor())
            builder.w = Util.b(30L, TimeUnit.SECONDS)
            builder.a(30L, TimeUnit.SECONDS)
            builder.y = Util.b(30L, TimeUnit.SECONDS)
            if (cacheDir != null) {
                // Response cache capped at 52428800 bytes (50 MiB); with no directory, the client
                // runs without a cache.
                builder.cache = Cache(cacheDir, 52428800L)
            } else {
                builder.cache = null
            }
            val dispatcher: Dispatcher = Dispatcher()
            // The two dispatcher limits are both set to 4, each under the dispatcher's lock and
            // followed by a call to e().
            synchronized(dispatcher) {
                dispatcher.a = 4
            }
            dispatcher.e()
            synchronized(dispatcher) {
                dispatcher.b = 4
            }
            dispatcher.e()
            builder.dispatcher = dispatcher
            return builder
        }

        @JvmStatic
        fun isSuccessCode(code: Int): Boolean {
            // Only 200 and 201 count as success; every other code, 204 included, does not.
            return code == 200 || code == 201
        }

        @JvmStatic
        fun isActiveState(state: MwClientState): Boolean {
            // HYPERACTIVE counts as active just like ACTIVE.
            return state === MwClientState.ACTIVE || state === MwClientState.HYPERACTIVE
        }

        @JvmStatic
        fun createImageRequest(url: String?): RequestCreator {
            val creator: RequestCreator = Picasso.get().load(url)
            val policies: MemoryPolicy = MemoryPolicy.NO_STORE
            // The NO_STORE policy index is ORed into the request's memory policy flags, so loaded
            // images are not kept in Picasso's memory cache.
            creator.e = creator.e or 0x1
            val size: Int = creator.e
            if (policies == null) {
                throw IllegalArgumentException("Memory policy cannot be null.")
            }
            creator.e = size or policies.index
            return creator
        }
    }
}
