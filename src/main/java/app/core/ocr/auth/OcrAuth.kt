/*
 * Obtains a Baidu OCR access token from an AK/SK pair, and fetches and saves that pair through
 * KeyInfro when ConfigStore has none. initialize must run first: it stores the context and both
 * callbacks in the singleton's fields, and the later asynchronous steps read those fields when
 * they finish. With a type of 1 the pair is posted as client credentials through ApiClient, and
 * only the token callback hears the result. With any other type the pair goes to the OCR SDK,
 * which reports to both callbacks. AuthStatus records whether a token was obtained.
 */
package app.core.ocr.auth

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

import app.net.client.ApiClient
import app.state.auth.AuthStatus
import app.core.ConfigStore

import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.google.gson.Gson
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.jetbrains.anko.runOnUiThread
import org.json.JSONObject

/**
 * 百度OCR授权工具类
 */
@SuppressLint("StaticFieldLeak")
object OcrAuth {

    /**
     * Kept across calls so the asynchronous callbacks can reach it; the lint suppression on the
     * object covers holding it in a static singleton.
     */
    private var context: Context? = null

    private var ak: String? = null
    private var sk: String? = null

    /**
     * Both callbacks are replaced on every initialize call, so requests still in flight report to
     * the latest caller.
     */
    private var boolCallback: BoolCallback? = null
    private var tokenCallback: TokenCallback? = null

    /**
     * 授权回调
     */
    interface BoolCallback {
        fun onResult(value: Boolean?)
    }

    /**
     * Token 回调
     */
    interface TokenCallback {
        fun onError(message: String)
        fun onResult(token: String)
    }

    /**
     * 初始化
     * @param context 上下文
     * @param boolCallback 授权结果回调
     * @param type 1=通过接口请求获取Token, 其他=百度SDK AK/SK方式
     * @param tokenCallback Token获取回调
     */
    fun initialize(
        context: Context?,
        boolCallback: BoolCallback?,
        type: Int,
        tokenCallback: TokenCallback?
    ) {
        this.context = context
        this.boolCallback = boolCallback
        this.tokenCallback = tokenCallback

        // 读取已保存的 AK/SK
        ak = ConfigStore.get("baidu_ak")
        sk = ConfigStore.get("baidu_sk")

        // Both saved values must be non-empty. If either one is empty, control goes to the remote
        // fetch, which overwrites both.
        if (!ak.isNullOrEmpty() && !sk.isNullOrEmpty()) {
            // 已有保存的 AK/SK，直接使用
            initToken(type)
        } else {
            // 未保存时从远程获取 AK/SK
            checkAccount(type)
        }
    }

    /**
     * 初始化 Token
     * @param type 1=通过网络请求获取Token, 其他=通过百度SDK获取Token
     */
    private fun initToken(type: Int) {
        if (type == 1) {
            // 通过网络请求获取 Token
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val map = HashMap<String, Any?>()
                    map["grant_type"] = "client_credentials"
                    // The not-null assertions depend on initialize or checkAccount having filled
                    // both fields. A null value from the remote callback throws here, and the
                    // catch below turns that into onError.
                    map["client_id"] = ak!!
                    map["client_secret"] = sk!!

                    val response = ApiClient(3)
                        .createService()
                        .getAccessToken(map)

                    // The response is serialized back to JSON so access_token can be read whatever
                    // its declared type. A missing key makes getString throw, which also ends up
                    // in the catch.
                    val json = Gson().toJson(response)
                    val token = JSONObject(json).getString("access_token")

                    // boolCallback is never called on this path, whether the request succeeds or
                    // fails.
                    if (token.isNotEmpty()) {
                        Log.e("AK，SK方式获取token成功", "信息")
                        AuthStatus.setSuccess(true)
                        tokenCallback?.onResult(token)
                    } else {
                        tokenCallback?.onError(json)
                    }
                } catch (e: Exception) {
                    tokenCallback?.onError(e.toString())
                }
            }
        } else {
            // 通过百度 SDK 获取 Token
            OCR.getInstance(context).initAccessTokenWithAkSk(
                object : OnResultListener<AccessToken> {
                    override fun onResult(result: AccessToken) {
                        Log.e("AK，SK方式获取token成功", "信息")
                        AuthStatus.setSuccess(true)
                        boolCallback?.onResult(true)
                        tokenCallback?.onResult(result.accessToken)
                    }

                    override fun onError(error: OCRError) {
                        error.printStackTrace()
                        Log.e("AK，SK方式获取token失败", error.message.toString())

                        // 根据错误码显示不同提示
                        when (error.errorCode) {
                            283504 -> showToast(context, "请检查网络是否连接!")
                            283602 -> showToast(context, "请确保不要改变设备的本地时间!")
                        }

                        AuthStatus.setSuccess(false)
                        boolCallback?.onResult(false)
                        // Failure reaches the token callback as an empty string through onResult,
                        // not through onError.
                        tokenCallback?.onResult("")
                    }
                },
                context,
                ak,
                sk
            )
        }
    }

    /**
     * 从远程获取 AK/SK 并保存，然后在主线程初始化 Token
     */
    private fun checkAccount(type: Int) {
        KeyInfro.getAcccount("YOUR_ACCOUNT_ID", false, "YOUR_ACCOUNT_KEY", object : AccountCallBack() {
            override fun baiduInfro(id: String?, sk: String?) {
                ak = id
                this@OcrAuth.sk = sk
                // 保存供后续使用
                ConfigStore.put("baidu_ak", id)
                ConfigStore.put("baidu_sk", sk)
                // The pair is saved before this check. A null context therefore skips token
                // initialization, but a later initialize finds the saved pair and goes straight to
                // initToken.
                val ctx = context ?: return
                // Moves back to the main thread before starting the token request.
                ctx.runOnUiThread {
                    initToken(type)
                }
            }

            override fun error() {
                // Only the token callback is told; boolCallback gets nothing when the account
                // fetch fails.
                tokenCallback?.onError("get id failed")
            }
        })
    }

    /**
     * 提示信息
     */
    private fun showToast(context: Context?, msg: String) {
        // Reached from the SDK error callback off the main thread: posted to the main Looper for Toast
        // to use.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }

}
