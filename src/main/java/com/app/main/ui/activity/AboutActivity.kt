/*
 * Runs an about-and-settings screen that shows the app version and a banner ad, and links to
 * agreement pages, about-us, feedback, a manual update check and the account flows. initView looks
 * up every view through findCachedView and binds each row's tap, and most taps are logged with
 * MobclickAgent. Each row's action runs inside the callback passed to AdHelper.showConfirm. The
 * update check runs as a coroutine held in versionCheckJob, which onDestroy cancels. Revoking
 * consent and deleting the account both post finishRunnable on delayHandler with a 3000 ms delay;
 * it wipes login state and closes every activity.
 */
package com.app.main.ui.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatTextView

import com.solvolia.nskks.okskd.absndj.BaseActivity
import com.bx.scan.kuaiwen.R
import com.umeng.analytics.MobclickAgent
import com.google.gson.Gson
import com.fenbetra.cnxmsj.epskks.ConfigQuery
import com.fenbetra.cnxmsj.epskks.VersionInfo

import app.core.ActivityStack
import app.core.ChannelUtils
import app.core.ConfigStore
import app.core.StatusBarUtil
import app.core.ToastUtil
import app.core.AppInfo
import app.common.util.tools.UserCache
import app.core.VersionUtils
import app.core.ViewClickHelper
import app.ads.base.banner.AdHelper
import com.zennero.screen.web.agreement.AgreementActivity
import app.net.client.ApiClient
import app.ui.dialog.popup.LogoutDialog
import app.ui.export.dialog.PrivacyDialog
import app.ui.dialog.popup.UpdateDialog
import app.user.data.manager.LoginManager
import app.user.data.manager.UserManager

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.jetbrains.anko.startActivity

class AboutActivity : BaseActivity() {
    /**
     * Built on the first update check that finds a newer version, and replaced on each later one.
     */
    private var updateDialog: UpdateDialog? = null
    /**
     * Holds only the latest check, because each tap reassigns it, so onDestroy cancels just that
     * one.
     */
    private var versionCheckJob: Job? = null
    private var deleteAccountDialog: LogoutDialog? = null
    private var revokeDialog: PrivacyDialog? = null
    private var logoutDialog: LogoutDialog? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * In the shown code, only finishRunnable is posted to this handler.
     */
    private var delayHandler: Handler = Handler(Looper.getMainLooper()) // 处理延迟任务

    // 清除登录信息后退出应用
    private val finishRunnable = Runnable {
        // Removes any duplicate pending run. For example, if revoke is confirmed twice one second
        // apart, the first run fires at 3 s and drops the second one, which was set for 4 s.
        delayHandler.removeCallbacksAndMessages(null)
        LoginManager.setLogin(false)
        UserManager.instance.isChecked = false
        UserCache.clear()
        ConfigStore.putString("is_login", false)
        ConfigStore.putString("login_token", "")
        ConfigStore.putString("login_phone", "")
        // Login flag, token and phone are cleared before the activities close, so the next launch
        // starts logged out.
        ActivityStack.instance.finishAll()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any exception from the base result handling is caught and dropped here, so it cannot
        // propagate out of this callback.
        try {
            super.onActivityResult(requestCode, resultCode, data)
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears only mainHandler, so it does not touch a finishRunnable still queued on
        // delayHandler.
        mainHandler.removeCallbacksAndMessages(null)
        // A running update check is cancelled, so it shows nothing on this closed screen.
        versionCheckJob?.cancel()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun initData() {

        val flContainer = findCachedView(R.id.fl_container) as FrameLayout
        // Fills fl_container with a banner; the last argument is passed straight to AdHelper.
        AdHelper.showBanner(this, flContainer, 0)

        val ivProBack = findCachedView(R.id.iv_pro_back) as ImageView
        ivProBack.setOnClickListener { finish() }

    }


    /**
     * The literal must equal the generated id of this screen's layout in the current build, or the
     * wrong layout is inflated.
     */
    override fun getLayoutId(): Int {
        return 2131427373
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onResume() {
        super.onResume()
    }


    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    

    /**
     * Memoises findViewById by id. A hit is returned from viewCache, and a miss is stored only
     * when non-null, so a missing id is looked up again on every call.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Both flags are written on every entry to this screen.
        ConfigStore.putString("isFirst", true)
        ConfigStore.putString("isFirst1", true)
        val rlProtect = findCachedView(R.id.rl_protect) as RelativeLayout
        rlProtect.visibility = View.GONE


        // 顶部栏适配状态栏
        val rlProTop = findCachedView(R.id.rl_pro_top) as RelativeLayout
        StatusBarUtil.setTopBar(this, rlProTop)

        val tvVersion = findCachedView(R.id.tv_version) as TextView
        val version = "V " + AppInfo.getAppVersionName()

        tvVersion.text = version

        val ivCheck = findCachedView(R.id.iv_check) as ImageButton
        // Restores the checkbox from the in-memory UserManager state, not from ConfigStore.
        ivCheck.isSelected = UserManager.instance.isChecked

        // 切换勾选状态并保存
        ViewClickHelper.onClick(ivCheck) {

            // The confirm callback is empty, so the toggle below runs right away on every tap,
            // whatever showConfirm does.
            AdHelper.showConfirm(this) { }

            val ivCheck = findCachedView(R.id.iv_check) as ImageButton
            val isSelected = ivCheck.isSelected

            ivCheck.isSelected = !isSelected
            // Mirrors the new state into UserManager so it is still there when initView runs
            // again.
            UserManager.instance.isChecked = ivCheck.isSelected
        }

        val tvBa = findCachedView(R.id.tv_ba) as AppCompatTextView
        // Assigns the flags outright, turning on the underline that marks this text as a link.
        tvBa.paint.flags = Paint.UNDERLINE_TEXT_FLAG

        ViewClickHelper.onClick(tvBa, object : ViewClickHelper.OnEvent {
            override fun onEvent() {
                AdHelper.showConfirm(this@AboutActivity) {
                    AgreementActivity.start(this@AboutActivity,
                        "https://beian.miit.gov.cn/#/Integrated/recordQuery", "备案", 1)
                }
            }
        })

        val rlUpdate1 = findCachedView(R.id.rl_update1) as RelativeLayout
        ViewClickHelper.onClick(rlUpdate1, object : ViewClickHelper.OnEvent {
            override fun onEvent() {
                MobclickAgent.onEvent(this@AboutActivity, "jcgx")

                AdHelper.showConfirm(this@AboutActivity) {
                    // Asks for the config key for this app source and channel; the server's value
                    // is a JSON VersionInfo.
                    val bean = ConfigQuery()
                    bean.appSource = "kwsm"
                    bean.channelName = ChannelUtils.getChannel(this@AboutActivity)
                    bean.configKey = "version_message_info"
                    // 查询线上版本配置，有新版本时弹出更新对话框
                    versionCheckJob = CoroutineScope(Dispatchers.Main).launch {
                        try {
                            // Runs on Dispatchers.Main. getConfigList returns the response
                            // directly, so it is a suspending call and does not block the UI
                            // thread.
                            val response = ApiClient(1).createService().getConfigList(bean)
                            // A non-200 code, null data or an empty configValue all fall to the
                            // already-latest toast below.
                            if (response.code == 200 && response.data != null
                                && !response.data.configValue.isNullOrEmpty()) {
                                val data = response.data
                                val versionInfo = Gson().fromJson(data.configValue, VersionInfo::class.java)
                                // A status other than 1 is also read as no update. With status 1,
                                // a null versionInfo or versionId shows nothing at all.
                                if (data.status == 1) {
                                    if (versionInfo != null && versionInfo.versionId != null) {
                                        // If the installed name and the remote versionId compare
                                        // as an update, the dialog opens. A null body, URL or
                                        // mustUpdate throws in the !! here and is caught below as
                                        // the already-latest toast.
                                        if (VersionUtils.isUpdateAvailable(AppInfo.getAppVersionName(), versionInfo.versionId!!)) {
                                            updateDialog = UpdateDialog(this@AboutActivity,
                                                versionInfo.versionId!!, versionInfo.versionBody!!,
                                                versionInfo.downloadUrl!!, versionInfo.mustUpdate!!)
                                            updateDialog!!.show()
                                        } else {
                                            ToastUtil.show("您已是最新版本")
                                        }
                                    }
                                } else {
                                    ToastUtil.show("您已是最新版本")
                                }
                            } else {
                                ToastUtil.show("您已是最新版本")
                            }
                        } catch (e: CancellationException) {
                            // Re-thrown because CancellationException is an Exception; without
                            // this, a cancel from onDestroy would be caught below and show a toast
                            // over a closed screen.
                            throw e
                        } catch (e: Exception) {
                            // Any network or parse failure tells the user they already have the
                            // latest version.
                            ToastUtil.show("您已是最新版本")
                        }
                    }
                }
            }
        })

        val rlInvite1 = findCachedView(R.id.rl_invite1) as RelativeLayout
        ViewClickHelper.onClick(rlInvite1, object : ViewClickHelper.OnEvent {
            override fun onEvent() {
                MobclickAgent.onEvent(this@AboutActivity, "xhys")

                AdHelper.showConfirm(this@AboutActivity) {
                    AgreementActivity.start(this@AboutActivity, "user_agreement", "用户协议", 0)
                }
            }
        })

        val rlGywm = findCachedView(R.id.rl_gywm) as RelativeLayout
        ViewClickHelper.onClick(rlGywm, object : ViewClickHelper.OnEvent {
            override fun onEvent() {
                MobclickAgent.onEvent(this@AboutActivity, "gywm")

                AdHelper.showConfirm(this@AboutActivity) {
                    startActivity<AboutUsActivity>()
                }
            }
        })

        val rlYjfk = findCachedView(R.id.rl_yjfk) as RelativeLayout
        ViewClickHelper.onClick(rlYjfk, object : ViewClickHelper.OnEvent {
            override fun onEvent() {
                MobclickAgent.onEvent(this@AboutActivity, "yjfk")

                AdHelper.showConfirm(this@AboutActivity) {
                    startActivity<FeedbackActivity>()
                }
            }
        })

        val rlYs = findCachedView(R.id.rl_ys) as RelativeLayout
        ViewClickHelper.onClick(rlYs, object : ViewClickHelper.OnEvent {
            override fun onEvent() {
                MobclickAgent.onEvent(this@AboutActivity, "ysxy")

                AdHelper.showConfirm(this@AboutActivity) {
                    AgreementActivity.start(this@AboutActivity, "privacy_agreement", "隐私政策", 0)
                }
            }
        })

        val rlDelete = findCachedView(R.id.rl_delete) as RelativeLayout
        ViewClickHelper.onClick(rlDelete, object : ViewClickHelper.OnEvent {
            override fun onEvent() {
                AdHelper.showConfirm(this@AboutActivity) {
                    // Built once and reused; the listener is set again on each tap and replaces
                    // the old one.
                    if (deleteAccountDialog == null) {
                        deleteAccountDialog = LogoutDialog(this@AboutActivity, 0)
                    }
                    deleteAccountDialog!!.setOnCancel(object : LogoutDialog.OnCancelListener {
                        override fun onCancel() {
                            // Deletion takes two steps: cancelling this type-0 dialog opens the
                            // type-1 dialog, and cancelling that one is what schedules the exit.
                            showLogoutDialog()
                        }
                    })
                    deleteAccountDialog!!.show()
                }
            }
        })

        val rlDeleteUser = findCachedView(R.id.rl_delete_user) as RelativeLayout
        ViewClickHelper.onClick(rlDeleteUser, object : ViewClickHelper.OnEvent {
            override fun onEvent() {
                AdHelper.showConfirm(this@AboutActivity) {
                    if (revokeDialog == null) {
                        revokeDialog = PrivacyDialog(this@AboutActivity)
                    }
                    revokeDialog!!.setOnClickListener(object : PrivacyDialog.OnClickListener {
                        override fun onClick() {
                            Toast.makeText(this@AboutActivity, "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT)
                                .show()
                            // The toast announces the 3 s that finishRunnable waits before logging
                            // out and closing every activity.
                            delayHandler.postDelayed(finishRunnable, 3000)
                        }
                    })
                    revokeDialog!!.show()
                }
            }
        })

        // These two entries open AgreementActivity without the last numeric argument that the other
        // agreement pages pass.
        val rlSdk = findCachedView(R.id.rl_sdk) as RelativeLayout
        ViewClickHelper.onClick(rlSdk, object : ViewClickHelper.OnEvent {
            override fun onEvent() {
                AdHelper.showConfirm(this@AboutActivity) {
                    AgreementActivity.start(this@AboutActivity, "sdk_list_agreement", "第三方SDK列表")
                }
            }
        })

        val rlDetailed = findCachedView(R.id.rl_detailed) as RelativeLayout
        ViewClickHelper.onClick(rlDetailed, object : ViewClickHelper.OnEvent {
            override fun onEvent() {
                AdHelper.showConfirm(this@AboutActivity) {
                    AgreementActivity.start(this@AboutActivity, "detailed_list_agreement", "收集个人信息明示清单")
                }
            }
        })
    }


    /**
     * The second step of account deletion. The dialog is reused, and cancelling it shows the toast
     * and queues finishRunnable 3000 ms later on delayHandler.
     */
    fun showLogoutDialog() {
        if (logoutDialog == null) {
            logoutDialog = LogoutDialog(this, 1)
        }
        logoutDialog!!.setOnCancel(object : LogoutDialog.OnCancelListener {
            override fun onCancel() {
                Toast.makeText(this@AboutActivity, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT)
                    .show()
                // A second cancel inside the 3 s queues another run, which the first run removes.
                delayHandler.postDelayed(finishRunnable, 3000)
            }
        })
        logoutDialog!!.show()
    }
}
