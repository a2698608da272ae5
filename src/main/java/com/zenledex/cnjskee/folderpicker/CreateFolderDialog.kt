package com.zenledex.cnjskee.folderpicker

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bx.scan.kuaiwen.R

/**
 * The "x/N" progress shown while pages are copied or saved. With every argument defaulted, the
 * framework can re-create it.
 */
class CreateFolderDialog(context: Context? = null) : BaseDialogFragment() {

    override fun getLayoutId(): Int = R.layout.dialog_create_folder

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        // Back presses and taps outside do nothing, so the caller must dismiss it.
        isCancelable = false
    }

    fun setProgress(progress: Int, total: Int) {
        // Before the view exists or after it is gone, the update is dropped; (3, 10) shows "3/10".
        view?.findViewById<TextView>(R.id.tv_progress)?.text = "$progress/$total"
    }
}
