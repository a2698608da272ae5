package app.net.client

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the given parameters to the query of every request.
 */
class ParamsInterceptor(private val params: Map<String, Any?>) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val url = chain.request().url.newBuilder()
        // Adds and never replaces: a key already in the query appears twice; a null value adds the
        // key with no value.
        params.forEach { (key, value) -> url.addQueryParameter(key, value?.toString()) }
        return chain.proceed(chain.request().newBuilder().url(url.build()).build())
    }
}
