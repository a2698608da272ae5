package app.net.client

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

/**
 * The app's client for one host: 1 the app API, 2 the pet API, 3 Baidu (ConfigStore.hostFor).
 */
class ApiClient(private val hostType: Int) : NoteDaoImpl() {

    fun createService(): ApiService = createService(ApiService::class.java, hostType)

    /**
     * When the system property "app.baseUrl" names a base URL, every request goes to its scheme,
     * host and port with its own path kept; unset, the hosts stay as they are.
     */
    override fun configureClient(builder: OkHttpClient.Builder) {
        // Unset: no interceptor is added; a malformed value makes toHttpUrl throw.
        val base = System.getProperty("app.baseUrl")?.toHttpUrl() ?: return
        builder.addInterceptor { chain ->
            val url = chain.request().url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }
    }
}
