/*
 * Dialog that asks the user to confirm withdrawing consent to the privacy policy and user
 * agreement; its text warns that all current data will be cleared and the app will exit. Confirm
 * runs the listener and then dismisses, while cancel only dismisses. The body text is built with
 * SpanBuilder, with the app name inserted three times, and a banner ad is shown in fl_a_c.
 */
package app.ui.export.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView

import com.bx.scan.kuaiwen.R
import com.textspan.span.util.SpanBuilder

import app.ads.base.banner.AdHelper
import app.core.ViewClickHelper

class PrivacyDialog(activity: Activity) : BaseDialog(activity) {

    val activity: Activity = activity


    /**
     * Readable from outside but assigned only through setOnClickListener; while it is null,
     * confirm just closes the dialog.
     */
    var listener: OnClickListener? = null
        private set


    override fun getLayoutId(): Int {
        return R.layout.item_dialog_privacy
    }

    override fun initView() {
        ViewClickHelper.onClick(findViewById<TextView>(R.id.tv_sure)) {
            listener?.onClick()
            dismiss()
        }
        ViewClickHelper.onClick(findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }
        val spanBuilder = SpanBuilder.with(findViewById<TextView>(R.id.tv_content))
        spanBuilder.append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对")
        // The app name is read from the com.umeng.umzid R class, not from the app's own R.
        spanBuilder.append(context.getString(com.umeng.umzid.R.string.app_name))
        spanBuilder.append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
        spanBuilder.append(context.getString(com.umeng.umzid.R.string.app_name))
        spanBuilder.append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
        spanBuilder.append(context.getString(com.umeng.umzid.R.string.app_name))
        spanBuilder.append("的服务。确定撤销?")
        spanBuilder.create()
        val contentContainer = findViewById<FrameLayout>(R.id.fl_a_c)
        AdHelper.showBanner(activity, contentContainer, 1)


    }

    fun setOnClickListener(onClickListen: OnClickListener) {
        listener = onClickListen
    }

    override fun dismissAnimator(): AnimatorSet? {
        return null

    }

    override fun showAnimator(): AnimatorSet? {
        return null
    }

    override fun widthRatio(): Float {
        return 0.8f
    }

    interface OnClickListener {
        fun onClick();
    }

}
