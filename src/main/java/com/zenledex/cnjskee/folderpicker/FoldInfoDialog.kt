/*
 * A folder's menu, built on BaseDialog from its layout, its initView hook and a width ratio of
 * 0.8, with null for both animators. Each item dismisses the dialog and then passes its fixed code
 * to the listener, if one was set.
 */
package com.zenledex.cnjskee.folderpicker

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.TextView
import app.ui.export.dialog.BaseDialog
import com.bx.scan.kuaiwen.R

/**
 * A folder's menu: the listener gets 0 for rename, 2 for delete.
 */
class FoldInfoDialog(activity: Activity) : BaseDialog(activity) {
    private var listener: OnMenuClickListener? = null

    interface OnMenuClickListener {
        fun onMenuClick(action: Int)
    }

    fun setOnMenuClickListener(listener: OnMenuClickListener) {
        this.listener = listener
    }

    override fun getLayoutId() = R.layout.dialog_fold_info

    override fun initView() {
        findViewById<TextView>(R.id.tv_rename).setOnClickListener {
            // The dialog is already closed when the listener runs. With no listener set, a tap
            // only closes the menu.
            dismiss()
            listener?.onMenuClick(0)
        }
        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            dismiss()
            listener?.onMenuClick(2)
        }
    }

    override fun dismissAnimator(): AnimatorSet? = null

    override fun showAnimator(): AnimatorSet? = null

    override fun widthRatio() = 0.8f
}
