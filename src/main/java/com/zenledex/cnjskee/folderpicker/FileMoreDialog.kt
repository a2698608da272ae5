package com.zenledex.cnjskee.folderpicker

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bx.scan.kuaiwen.R

/**
 * A document's name and place, with its actions; the listener gets the chosen action's tag. With
 * every argument defaulted, the framework can re-create it.
 */
class FileMoreDialog(context: Context? = null, private var name: String = "", private var path: String = "") : BaseDialogFragment() {
    /**
     * Stays null until set, so a tap before then does nothing.
     */
    private var onMoreClick: ((String) -> Unit)? = null

    fun setOnMoreClick(listener: (String) -> Unit) {
        onMoreClick = listener
    }

    /** Shows another document (after the dialog is shown). */
    fun setInfo(name: String, path: String) {
        this.name = name
        this.path = path
        // Before the view exists only the fields change, and onViewReady shows them later.
        view?.findViewById<TextView>(R.id.tv_name)?.text = name
        view?.findViewById<TextView>(R.id.tv_path)?.text = path
    }

    override fun getLayoutId() = R.layout.dialog_file_more

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        setInfo(name, path)
        // Listeners get this exact tag, spelling included.
        view.findViewById<TextView>(R.id.tv_rename).setOnClickListener { onMoreClick?.invoke("renmae_fold") }
    }
}
