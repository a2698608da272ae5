/*
 * Stand-in for Baidu's OCR SDK (com.baidu.ocr.sdk): OCR asks Baidu's token endpoint
 * (oauth/2.0/token) for an access token with the account's AK/SK, on a worker thread as the SDK
 * does. The setting app.baseUrl sends the request to that server instead of Baidu's host.
 */
package com.baidu.ocr.sdk

import android.content.Context
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class OCR private constructor() {
    companion object {
        private val instance = OCR()

        fun getInstance(context: Context?): OCR = instance
    }

    fun initAccessTokenWithAkSk(listener: OnResultListener<AccessToken>, context: Context?, ak: String?, sk: String?) {
        Thread {
            val answer = try {
                val base = System.getProperty("app.baseUrl") ?: "https://aip.baidubce.com/"
                val url = URL(base.trimEnd('/') + "/oauth/2.0/token?grant_type=client_credentials" +
                        "&client_id=" + URLEncoder.encode(ak ?: "", "UTF-8") +
                        "&client_secret=" + URLEncoder.encode(sk ?: "", "UTF-8"))
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
                JSONObject(stream.bufferedReader().use { it.readText() })
            } catch (e: IOException) {
                listener.onError(OCRError(OCRError.NETWORK_REQUEST_ERROR, "Network error", e))
                return@Thread
            }
            if (answer.has("access_token")) {
                listener.onResult(AccessToken(answer.getString("access_token"), answer.optLong("expires_in")))
            } else {
                listener.onError(OCRError(OCRError.ACCESS_TOKEN_GET_FAILED, answer.optString("error_description")))
            }
        }.start()
    }
}
