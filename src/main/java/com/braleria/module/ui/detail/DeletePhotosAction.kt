package com.braleria.module.ui.detail

import android.view.View
import android.widget.TextView
import com.bx.scan.kuaiwen.R

/**
 * 删除选中的照片：留下的照片重新保存到记录里。
 */
internal class DeletePhotosAction(private val activity: PhotoDetailActivity) : () -> Unit {

    override fun invoke() {
        val kept = activity.adapterItems.filter { !it.isChoose }.map { it.path }
        activity.photo!!.paths!!.clear()
        activity.photo!!.paths!!.addAll(kept)
        activity.listAdapter.notifyDataSetChanged()
        activity.showLoadingDialog()
        activity.saveImageList(kept)
        activity.findViewById<TextView>(R.id.tv_add).visibility = if (activity.canAddPhotos()) View.VISIBLE else View.GONE
        activity.resetTitleBar()
    }
}
