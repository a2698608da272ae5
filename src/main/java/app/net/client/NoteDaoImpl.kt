/*
 * Builds Retrofit services on an OkHttp client that adds shared request parameters, logs each call
 * and re-wraps each response body. createService gets its base URL from ConfigStore.hostFor, so an
 * unknown hostType throws first. buildClient adds ParamsInterceptor, then logging, then the body
 * interceptor, and lets subclasses adjust the builder last through configureClient.
 */
package app.net.client

import android.annotation.SuppressLint

import java.io.IOException
import java.util.concurrent.TimeUnit

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import app.core.AppInfo
import app.core.ConfigReader
import app.core.DeviceInfo

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor

abstract class NoteDaoImpl {

    // -------------------- Interceptor --------------------
    @SuppressLint("BinaryOperationInTimber")
    @JvmField
    val interceptor: Interceptor = object : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val response = chain.proceed(chain.request())

            val responseBody = response.body
            val contentType = responseBody?.contentType()
            // Reading the body as a string consumes its stream, so the response is rebuilt from
            // that string to leave it readable downstream.
            val json = response.body?.string()                     // 可能为空

            // 用读出的内容重新包装响应体
            val newBody = json?.let { it.toResponseBody(contentType) }
            return response.newBuilder().body(newBody).build()
        }
    }

    // 公共参数
    open fun commonParams(): Map<String, Any?> {
        val manufacturer = DeviceInfo.getManufacturer().toLowerCase()
        val timestamp = System.currentTimeMillis()
        // A missing channel value is sent as an empty string.
        val appChannel: String = ConfigReader.getValue("cpt_chl") ?: ""
        // Dots are removed, so version 1.2.3 becomes 123. A name with non-digit parts makes toInt
        // throw NumberFormatException.
        val currentVersionNum: Int = AppInfo.getAppVersionName().replace(".", "").toInt()
        return hashMapOf<String, Any>(
            "brand" to manufacturer,
            "reqtime" to timestamp,
            "reqAppSource" to "kwsm",
            "appver" to currentVersionNum,
            "reqimei" to "",
            "channel" to appChannel,
        )
    }

    fun <S> createService(serviceClass: Class<S>, hostType: Int): S {
        val builder = Retrofit.Builder()
            .client(buildClient())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(ConfigStore.hostFor(hostType))
        // Each call builds a fresh client and calls commonParams again, so reqtime is fixed when
        // the service is created.
        return builder.build().create(serviceClass)
    }

    fun buildClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            setLevel(HttpLoggingInterceptor.Level.BASIC)
        }
        builder.addInterceptor(ParamsInterceptor(commonParams()))
        builder.addInterceptor(loggingInterceptor)
        builder.addInterceptor(interceptor)
        builder.connectTimeout(10.toLong(), TimeUnit.SECONDS)
        builder.readTimeout(10.toLong(), TimeUnit.SECONDS)
        // Runs after the defaults, so a subclass can replace the timeouts or add interceptors
        // after the three above.
        configureClient(builder)
        return builder.build()
    }

    abstract fun configureClient(builder: OkHttpClient.Builder)
}
