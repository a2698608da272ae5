/*
 * Invoking the object shows a four-item menu for the PhotoDetailActivity that owns it. It shares
 * the page files, hands the PDF and album saves to the activity's permission flow, or opens a
 * rename box. Every branch reads activity.photo, which must be set first.
 */
package com.braleria.module.ui.detail

import android.app.AlertDialog
import android.widget.EditText
import app.core.ShareHelper
import java.io.File

/**
 * 分享：分享图片、保存为 PDF、保存到相册或重命名。
 */
internal class ShareAction(private val activity: PhotoDetailActivity) : () -> Unit {

    override fun invoke() {
        AlertDialog.Builder(activity)
            .setItems(arrayOf("分享", "保存为PDF", "保存到相册", "重命名")) { _, which ->
                when (which) {
                    // Each stored path becomes a File; photo and its paths must be non-null here.
                    0 -> ShareHelper.share(activity, activity.photo!!.paths!!.map { File(it) })
                    // 1 = PDF, 2 = images, as savePhotos takes them; kept for the return from the
                    // all-files-access settings.
                    1, 2 -> {
                        activity.pendingSaveType = which
                        activity.requestPermission(which)
                    }
                    // Item 3, rename, needs no permission.
                    3 -> rename()
                }
            }
            .show()
    }

    private fun rename() {
        val input = EditText(activity)
        // The box starts with the current title; confirm passes the text to updateName unchanged,
        // and cancel does nothing.
        input.setText(activity.photo!!.title)
        AlertDialog.Builder(activity)
            .setTitle("重命名")
            .setView(input)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ -> activity.updateName(input.text.toString()) }
            .show()
    }
}
