/*
 * Opens dialog_sort and wires six views so that a tap closes the dialog and passes that view's
 * index to the listener.
 */
package com.widget.dialog.common

import android.animation.AnimatorSet
import android.app.Activity
import android.view.View
import app.ui.export.dialog.BaseDialog
import com.bx.scan.kuaiwen.R

/**
 * The sort choices; the listener gets the chosen one: 0 newest first, 1 oldest first, 2 name
 * descending, 3 name ascending, 4 type ascending, 5 type descending.
 */
class SortDialog(activity: Activity) : BaseDialog(activity) {
    private var onSortSelected: ((Int) -> Unit)? = null

    fun setOnSortSelected(listener: (Int) -> Unit) {
        onSortSelected = listener
    }

    override fun getLayoutId() = R.layout.dialog_sort

    override fun initView() {
        // The order fixes each view's number; e.g. ly_date passes 2 and ly_size_label passes 5.
        val options = intArrayOf(R.id.ly_a_descending, R.id.ly_a_descending_label, R.id.ly_date,
            R.id.ly_date_label, R.id.ly_size, R.id.ly_size_label)
        options.forEachIndexed { index, id ->
            findViewById<View>(id).setOnClickListener {
                // Closes before the listener runs; with no listener, a tap only closes the dialog.
                dismiss()
                onSortSelected?.invoke(index)
            }
        }
    }

    override fun dismissAnimator(): AnimatorSet? = null

    override fun showAnimator(): AnimatorSet? = null

    override fun widthRatio() = 0.8f
}
