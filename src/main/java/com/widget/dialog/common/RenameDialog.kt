/*
 * Shows a title and an editable name in dialog_input, and its confirm button passes the edited
 * text to a listener. title and content are stored so initView shows the latest values. setTitle
 * changes them on a dialog already shown.
 */
package com.widget.dialog.common

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import app.ui.export.dialog.BaseDialog
import com.bx.scan.kuaiwen.R

/**
 * Edits a name; confirm hands the text to the listener.
 */
class RenameDialog(activity: Activity, private var title: String, private var content: String) : BaseDialog(activity) {
    private var listener: OnConfirmListener? = null

    interface OnConfirmListener {
        fun onConfirm(content: String)
    }

    fun setOnConfirm(listener: OnConfirmListener) {
        // Only one listener is kept; a later call replaces it.
        this.listener = listener
    }

    /** Shows another title and name (after show()). */
    fun setTitle(title: String, content: String) {
        this.title = title
        this.content = content
        // The views are looked up here, so the dialog must already be showing.
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<EditText>(R.id.et_content).setText(content)
    }

    override fun getLayoutId() = R.layout.dialog_input

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = title
        val input = findViewById<EditText>(R.id.et_content)
        input.setText(content)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // The dialog closes before the listener gets the text; without a listener the text is
            // dropped.
            dismiss()
            listener?.onConfirm(input.text.toString())
        }
    }

    override fun dismissAnimator(): AnimatorSet? = null

    override fun showAnimator(): AnimatorSet? = null

    override fun widthRatio() = 0.8f
}
