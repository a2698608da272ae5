/*
 * Runs the launch screen. It first puts agreement links into ConfigStore, then either starts the
 * splash at once or asks for privacy consent through PrivacyDialog. Declining finishes the
 * activity. Agreeing stores the consent and calls AppContextHolder's init before starting.
 * Starting plays the Lottie animation, requests account key pairs into ConfigStore and posts a
 * jump to MainActivity after 4000 ms. The back key is swallowed meanwhile.
 */
package com.solvolia.nskks.okskd.spakks

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import app.core.ChannelUtils
import app.core.ConfigStore
import app.net.client.ApiClient
import app.prefs.base.store.PrivacyPrefs
import app.ui.base.widget.dialog.PrivacyDialog
import com.app.scanner.ui.MainActivity
import com.solvolia.nskks.okskd.absndj.BaseActivity
import com.bx.scan.kuaiwen.R
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.skdkks.cnxnjs.pakss.AppContextHolder
import com.airbnb.lottie.LottieAnimationView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {

    /**
     * Built without a Looper, so it uses the looper of the thread creating the activity, which is
     * the main thread here.
     */
    val delayHandler = Handler()
    /**
     * One shared instance, so removeCallbacks in onDestroy matches the exact runnable posted in
     * startSplashAnimation.
     */
    val jumpRunnable = Runnable { navigateToMain() }
    val mainHandler = Handler(Looper.getMainLooper())

override fun onDestroy() {
    super.onDestroy()
    // A null token removes every pending callback and message on this handler.
    mainHandler.removeCallbacksAndMessages(null)
    // So the jump is removed from delayHandler itself: a destroyed splash never opens MainActivity.
    delayHandler.removeCallbacks(jumpRunnable)
}

    override fun getLayoutId(): Int = R.layout.activity_splash


    override fun initView() {}

    /**
     * 拦截返回键，屏蔽用户操作
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the back key is consumed; every other key falls through to the default handling.
        if (event!!.keyCode == KeyEvent.KEYCODE_BACK) return true
        return super.onKeyDown(keyCode, event)
    }

    fun loadAccount() {
        // The callback values are written to ConfigStore as received, and nothing waits for them
        // before the timed jump.
        KeyInfro.getAcccount(
            "kwsm",false,
            "YOUR_ACCOUNT_KEY", // KEY
            object : AccountCallBack() {

                // 百度 CallBack
                override fun baiduInfro(baiduKey: String?, baiduNumber: String?) {
                    ConfigStore.put("baidu_ak", baiduKey)
                    ConfigStore.put("baidu_sk", baiduNumber)

                }

                // 字节跳动 CallBack
                override fun zijieInfro(zijieKey: String?, zijiNumber: String?) {
                    ConfigStore.put("huoshan_ak", zijieKey)
                    ConfigStore.put("huoshan_sk", zijiNumber)

                }
            })
    }

    override fun initData(savedInstanceState: Bundle?) {
        // 1. 初始化隐私与用户协议数据源 (无论是否同意都需要加载)
        loadAgreements()

        // 2. 判断是否同意
        if (PrivacyPrefs.isAgreed()) {
            // 已同意：直接启动动画
            startSplashAnimation()
        } else {
            // 未同意：显示弹窗
            PrivacyDialog.showDialog(this, object : PrivacyDialog.Callback() {
                override fun onCancel() {
                    // 不同意：退出应用
                    finish()
                }

                override fun onAgree() {
                    // 同意：保存状态 -> 初始化 -> 启动动画
                    PrivacyPrefs.setAgreed(true)
                    // Init runs here only on the first-consent path; when consent was already
                    // stored, initData does not call it.
                    AppContextHolder.instance.init()
                    startSplashAnimation()
                }
            })
        }
    }

    fun navigateToMain() {
        val intent = Intent(this, MainActivity::class.java).apply {
            // CLEAR_TOP clears activities above an existing MainActivity in the task, and finish
            // drops the splash, so back from MainActivity cannot return here.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("tag","splash")
        }
        startActivity(intent)
            finish()
    }

    fun startSplashAnimation() {
        // The images folder is set before the JSON so the animation resolves its image assets from
        // progress/images.
        findViewById<LottieAnimationView>(R.id.fznn_kmzyd).setImageAssetsFolder("progress/images")
        findViewById<LottieAnimationView>(R.id.fznn_kmzyd).setAnimation("progress/data.json")
        findViewById<LottieAnimationView>(R.id.fznn_kmzyd).playAnimation()
        // Account loading and the 4000 ms timer start together, so navigation does not depend on
        // the account callbacks arriving.
        loadAccount()
        // The jump is posted on delayHandler; onDestroy removes it there, so no
        // pending jump survives finish.
        delayHandler.postDelayed(jumpRunnable, 4000)
    }
    /**
     * 加载协议列表
     */
    fun loadAgreements() {
        // On the baidu channel the four links are fixed and no request is made.
        if (ChannelUtils.getChannel(this) == "baidu") {
            ConfigStore.put("privacy_agreement", "https://h5.vendor.example/protocol-config/kwsm/cdabe5fae4344151a2cc07340813beb5.html")
            ConfigStore.put("user_agreement", "https://h5.vendor.example/protocol-config/kwsm/7025c673ad654247bec67ccb9f78e878.html")
            ConfigStore.put("sdk_list_agreement", "https://h5.vendor.example/protocol-config/kwsm/422d7ea39afe448898c771c2d5652ef5.html")
            ConfigStore.put("detailed_list_agreement", "https://h5.vendor.example/protocol-config/kwsm/30e43258fc7541edb9b37721a28d9364.html")
            return
        }
        // The request runs on the IO dispatcher, so initData returns at once and the entries
        // appear only when a response arrives.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = ApiClient(1).createService().getConfig()
                // Only code 200 with non-null data is used; any other response, or any exception,
                // puts nothing.
                if (response.code == 200 && response.data != null) {
                    response.data.forEach { protocol ->
                        if (protocol != null) {
                            // Types other than 1, 2, 7 and 8 are skipped, and a repeated type is
                            // put again in list order, the last one put last.
                            when(protocol.protocolType) {
                                1 -> ConfigStore.put("privacy_agreement", protocol.protocolUrl)    // 隐私政策
                                2 -> ConfigStore.put("user_agreement", protocol.protocolUrl)     // 用户协议
                                7 -> ConfigStore.put("sdk_list_agreement", protocol.protocolUrl) // 第三方SDK列表
                                8 -> ConfigStore.put("detailed_list_agreement", protocol.protocolUrl) // 个人信息收集清单
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // 协议获取失败时忽略
            }
        }
    }


}
