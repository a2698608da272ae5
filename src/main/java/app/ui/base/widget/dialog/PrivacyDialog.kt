/*
 * Builds the consent text in one SpannableStringBuilder. link appends each bracketed title and
 * makes just that range clickable, opening AgreementActivity with the page key and title. Both
 * buttons dismiss first and then call the callback, whose methods do nothing unless overridden. No
 * animators are used, and the width is 85% of the screen.
 */
package app.ui.base.widget.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.ui.export.dialog.BaseDialog
import com.bx.scan.kuaiwen.R
import com.zennero.screen.web.agreement.AgreementActivity

/**
 * First-launch consent: the user agreement and privacy policy open from their links; agreeing or
 * not is told to the callback. Back and outside taps do not close it.
 */
class PrivacyDialog(private val activity: Activity, private val callback: Callback) : BaseDialog(activity) {

    abstract class Callback {
        open fun onCancel() {}

        open fun onAgree() {}
    }

    override fun getLayoutId(): Int = R.layout.dialog_privacy_consent

    override fun initView() {
        setCancelable(false)
        val content = SpannableStringBuilder("欢迎使用！请您仔细阅读")
        link(content, "《用户协议》", "user_agreement", "用户协议")
        content.append("和")
        link(content, "《隐私政策》", "privacy_agreement", "隐私政策")
        content.append("，同意后开始使用我们的服务。")
        findViewById<TextView>(R.id.tv_content).apply {
            text = content
            // Without LinkMovementMethod the ClickableSpans would still be drawn but would ignore
            // taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
        findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            dismiss()
            callback.onAgree()
        }
        findViewById<TextView>(R.id.tv_disagree).setOnClickListener {
            dismiss()
            callback.onCancel()
        }
    }

    private fun link(content: SpannableStringBuilder, text: String, url: String, title: String) {
        // start is read before the append so the span covers exactly the new text, e.g. 11 to 17
        // for the first link.
        val start = content.length
        content.append(text)
        content.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AgreementActivity.start(activity, url, title, 1)
            }
        }, start, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    override fun dismissAnimator(): AnimatorSet? = null

    override fun showAnimator(): AnimatorSet? = null

    override fun widthRatio(): Float = 0.85f

    companion object {
        fun showDialog(activity: Activity, callback: Callback) {
            PrivacyDialog(activity, callback).show()
        }
    }
}
