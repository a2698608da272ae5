/*
 * Shows one of two warnings in the shared dialog layout; type 1 replaces the layout's text, and
 * any other type keeps it. Cancel only dismisses, while sure dismisses and then calls the listener
 * if one was set.
 */
package app.ui.dialog.popup

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.TextView
import app.ui.export.dialog.BaseDialog
import com.bx.scan.kuaiwen.R

/**
 * Asks to delete the account: type 0 the first question, type 1 the final one. Confirming tells
 * the listener.
 */
class LogoutDialog(activity: Activity, private val type: Int) : BaseDialog(activity) {
    /**
     * This listener fires on the confirming button, not on the cancel button.
     */
    private var onCancel: OnCancelListener? = null

    fun setOnCancel(listener: OnCancelListener) {
        onCancel = listener
    }

    override fun getLayoutId(): Int = R.layout.dialog_logout

    override fun initView() {
        if (type == 1) {
            findViewById<TextView>(R.id.tv_content).text = "注销后账号的全部数据将被删除且无法恢复，确定注销？"
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            dismiss()
            onCancel?.onCancel()
        }
    }

    override fun dismissAnimator(): AnimatorSet? = null

    override fun showAnimator(): AnimatorSet? = null

    override fun widthRatio(): Float = 0.8f

    interface OnCancelListener {
        fun onCancel()
    }
}
