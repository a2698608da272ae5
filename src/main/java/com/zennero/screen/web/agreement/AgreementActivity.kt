/*
 * Shows an agreement page in a WebView. The page's url value is either an agreement key that
 * resolves to a URL stored in ConfigStore, or a URL to load directly. initData reads the intent
 * extras, then setupContent configures the WebView and either loads a stored URL or calls
 * getAgreementList. getAgreementList fetches the protocol list, writes each known type's URL into
 * ConfigStore and then loads through loadUrlByType. The activity registers with ActivityStack when
 * created and removes itself when destroyed.
 */
package com.zennero.screen.web.agreement

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bx.scan.kuaiwen.R
import com.gyf.immersionbar.ImmersionBar
import com.fenbetra.cnxmsj.epskks.ProtocolInfo

import app.core.ActivityStack
import app.core.ConfigStore
import app.core.StatusBarUtil
import app.net.client.ApiClient

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AgreementActivity : AppCompatActivity() {

    companion object {
        /** Opens the page for an agreement key (or a plain URL) with its title and type. */
        fun start(context: Context, url: String, title: String, type: Int = 0) {
            // Extras use the keys url, title and type, which readExtras reads back; the default
            // type 0 makes the page fetch the protocol list before loading anything.
            context.startActivity(Intent(context, AgreementActivity::class.java)
                .putExtra("url", url).putExtra("title", title).putExtra("type", type))
        }
    }

    /**
     * Holds one of the four agreement keys, the record-query address or any other URL; it stays
     * null when the intent carries no extras.
     */
    var url: String? = null

    var agreementType = 0 // 0 时先拉取协议列表

    private var pendingUrl: String? = null

    /** The protocol list request, cancelled in onDestroy. */
    private var listJob: Job? = null

    open fun getLayoutId(): Int {
        return R.layout.pyslc_activities_agreement
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Both flags are written as true every time this page opens, before the layout exists.
        ConfigStore.put("isFirst1",true)
        ConfigStore.put("isFirst",true)
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        try {
            // A failure to lock portrait orientation is ignored so the page still opens.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }catch (e: java.lang.Exception){

        }
        ActivityStack.instance.addActivity(this)

        initImmersionBar()
        // Must follow setContentView, because initData reaches the WebView, the title bar and the
        // back button by id.
        initData()

    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStack.instance.removeActivity(this)
        listJob?.cancel()
        try {
            // Child views are removed before destroy, and any exception during teardown is
            // swallowed so onDestroy completes.
            findViewById<WebView>(R.id.webView)?.removeAllViews()
            (findViewById<WebView>(R.id.webView))?.destroy()
        } catch (e: Exception) {

        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back always closes the page rather than stepping back through WebView history, and the
        // event is still passed to the superclass afterwards.
        if (keyCode==KeyEvent.KEYCODE_BACK){
         finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // resumeTimers restarts JavaScript timers for every WebView in the process, and onResume
        // restarts this view's own processing.
        findViewById<WebView>(R.id.webView).resumeTimers()
        findViewById<WebView>(R.id.webView).onResume()


        if (!TextUtils.isEmpty(pendingUrl)) {
            (findViewById<WebView>(R.id.webView)).loadUrl(pendingUrl!!)
        }
    }

    private fun setBackClickListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { v: View? -> finish() }
    }

    private fun readExtras(bundle: Bundle) {
        // Missing extras default to an empty url and type 0; the title value is read but not
        // stored, so the header text comes from the page itself.
        url = bundle.getString("url", "")
        bundle.getString("title", "")
        agreementType = bundle.getInt("type", 0)

    }

    /**
     * Runs after a fetch attempt. Each agreement key loads its stored URL, or the fixed error
     * address when ConfigStore holds nothing for it. The record-query address loads as is. Any
     * other value, including a plain URL or null, loads the error address.
     */
    private fun loadUrlByType() {
        when (url) {
            "privacy_agreement" ->
            {
                if (ConfigStore.getString("privacy_agreement").isNullOrEmpty()){
                    (findViewById<WebView>(R.id.webView))?.loadUrl("https://error/")
                }else{
                    (findViewById<WebView>(R.id.webView))?.loadUrl(ConfigStore.getString("privacy_agreement"))

                }
            }

            "user_agreement" ->
            {
                if (ConfigStore.getString("user_agreement").isNullOrEmpty()){
                    (findViewById<WebView>(R.id.webView))?.loadUrl("https://error/")
                }else{
                    (findViewById<WebView>(R.id.webView))?.loadUrl(ConfigStore.getString("user_agreement"))

                }
            }

            "detailed_list_agreement" ->   {
                if (ConfigStore.getString("detailed_list_agreement").isNullOrEmpty()){
                    (findViewById<WebView>(R.id.webView))?.loadUrl("https://error/")
                }else{
                    (findViewById<WebView>(R.id.webView))?.loadUrl(ConfigStore.getString("detailed_list_agreement"))

                }
            }

            "sdk_list_agreement" ->
            if (!ConfigStore.getString("sdk_list_agreement").isNullOrEmpty()){
                (findViewById<WebView>(R.id.webView))?.loadUrl(ConfigStore.getString("sdk_list_agreement"))
            }else{
                (findViewById<WebView>(R.id.webView))?.loadUrl("https://error/")
            }
            "https://beian.miit.gov.cn/#/Integrated/recordQuery" ->
                (findViewById<WebView>(R.id.webView))?.loadUrl("https://beian.miit.gov.cn/#/Integrated/recordQuery")
            else ->

                (findViewById<WebView>(R.id.webView))?.loadUrl("https://error/")
        }
    }

    /**
     * With a client set, links the page follows load inside this WebView instead of going to an
     * external browser.
     */
    private val webViewClient: WebViewClient = object : WebViewClient() {

    }

    private val webChromeClient: WebChromeClient = object : WebChromeClient() {

        // Copies each page title the WebView reports into the header TextView.
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            (findViewById<TextView>(R.id.tv_title)).text = title
        }
    }

    @SuppressLint("JavascriptInterface")
    private fun configureWebView() {
        // JavaScript and DOM storage are turned on for the agreement pages.
        findViewById<WebView>(R.id.webView).settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
        }
        (findViewById<WebView>(R.id.webView)).webViewClient = webViewClient
        (findViewById<WebView>(R.id.webView)).webChromeClient = webChromeClient
        ((findViewById<WebView>(R.id.webView)).settings).javaScriptCanOpenWindowsAutomatically = true
        ((findViewById<WebView>(R.id.webView)).settings).cacheMode = WebSettings.LOAD_NO_CACHE
        ((findViewById<WebView>(R.id.webView)).clearCache(true))
        ((findViewById<WebView>(R.id.webView)).clearFormData())
        ((findViewById<WebView>(R.id.webView)).clearHistory())
        // Cookie removal runs with no callback, and flush writes the current cookie state to
        // storage.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()

        ((findViewById<WebView>(R.id.webView)).settings).apply {
            setSupportZoom(true)
            useWideViewPort = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            displayZoomControls = true
            defaultFontSize = 12
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is turned on only when the app is marked
            // debuggable. The setting applies to every WebView in the process.
            WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        }
        ((findViewById<WebView>(R.id.webView)).clearCache(true))
        ((findViewById<WebView>(R.id.webView)).clearFormData())
        ((findViewById<WebView>(R.id.webView)).clearHistory())
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }

    private fun setupContent() {

        StatusBarUtil.setTopBar(this,findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.setStatusBarMode(this,true)


        configureWebView()

        // Type 0 always refetches, even when ConfigStore already holds the URL. Any other type
        // uses the stored URL and fetches only when that entry is empty. Example: start(ctx,
        // "user_agreement", "", 1) with a stored URL loads it at once, with no network call.
        if (agreementType == 0) {
            getAgreementList()
        } else {
            // Unlike loadUrlByType, the else branch here loads url itself. A plain URL therefore
            // opens only when the type is nonzero; with type 0 the page ends on the error address
            // after the fetch.
            when (url) {
                "privacy_agreement" ->
                {
                    if (ConfigStore.getString("privacy_agreement").isNullOrEmpty()){
                        getAgreementList()
                    }else{
                        (findViewById<WebView>(R.id.webView))?.loadUrl(ConfigStore.getString("privacy_agreement"))

                    }
                }

                "user_agreement" ->
                {
                    if (ConfigStore.getString("user_agreement").isNullOrEmpty()){
                        getAgreementList()
                    }else{
                        (findViewById<WebView>(R.id.webView))?.loadUrl(ConfigStore.getString("user_agreement"))

                    }
                }

                "detailed_list_agreement" ->  {
                    if (ConfigStore.getString("detailed_list_agreement").isNullOrEmpty()){
                        getAgreementList()
                    }else{
                        (findViewById<WebView>(R.id.webView))?.loadUrl(ConfigStore.getString("detailed_list_agreement"))

                    }
                }
                "sdk_list_agreement" ->

                    if (!ConfigStore.getString("sdk_list_agreement").isNullOrEmpty()){
                        (findViewById<WebView>(R.id.webView))?.loadUrl(ConfigStore.getString("sdk_list_agreement"))
                    }else{
                        getAgreementList()
                    }
                "https://beian.miit.gov.cn/#/Integrated/recordQuery" ->
                    (findViewById<WebView>(R.id.webView))?.loadUrl("https://beian.miit.gov.cn/#/Integrated/recordQuery")
                else ->
                    if (url.isNullOrEmpty()){
                        (findViewById<WebView>(R.id.webView))?.loadUrl("https://error/")
                    }else{
                        (findViewById<WebView>(R.id.webView))?.loadUrl(url!!)
                    }

            }
        }


        setBackClickListener()
    }

    protected fun initImmersionBar() {
        // Sets dark status-bar icons and a white navigation bar.
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.white)
            .init()
    }

    /**
     * The coroutine runs on Dispatchers.Main in a standalone scope, so the ConfigStore writes and
     * loadUrlByType both happen on the main thread. Only listJob ties its lifetime to this
     * activity.
     */
    private fun getAgreementList() {
        // The job is cancelled in onDestroy, so the callback cannot run after
        // onDestroy and touch a destroyed WebView.
        listJob = CoroutineScope(Dispatchers.Main)
            .launch {
                try {
                    val response = ApiClient(1).createService().getConfig()
                    // Only a code of 200 with non-null data updates the store. Otherwise the
                    // stored values stay as they were and loadUrlByType still runs.
                    if (response.code == 200 && response.data != null) {
                        var list: List<ProtocolInfo?> = response.data!!
                        var type: Int?
                        for (protocolInfo in list) {
                            // Null entries in the list are skipped.
                            if (protocolInfo == null) continue
                            type = protocolInfo.protocolType
                            // Types 1, 2, 7 and 8 map to the privacy, user, SDK list and detailed
                            // list keys, and other types are ignored. A later entry of the same
                            // type overwrites an earlier one. Example: entries of type 2 and then
                            // type 5 update only user_agreement.
                            if (type == 1) {
                                ConfigStore.put("privacy_agreement",protocolInfo.protocolUrl)
                            }
                            if (type == 2) {
                                ConfigStore.put("user_agreement",protocolInfo.protocolUrl)

                            }

                            if (type == 7) {
                                ConfigStore.put("sdk_list_agreement",protocolInfo.protocolUrl)
                            }
                            if (type == 8) {
                                ConfigStore.put("detailed_list_agreement",protocolInfo.protocolUrl)
                            }

                        }

                    }
                    loadUrlByType()
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so a cancelled job stops instead of loading a page.
                    throw e
                } catch (e: Exception) {
                    // Any other failure still loads from whatever ConfigStore already holds, which
                    // gives the error address when nothing has been stored.
                    loadUrlByType()
                }
            }


    }


    fun initData() {
        // Without extras, url stays null and agreementType stays 0. The fetch then runs and the
        // error address loads.
        val bundle = intent.extras
        if (bundle != null) {
            readExtras(bundle)
        }
        setupContent()
    }
}
