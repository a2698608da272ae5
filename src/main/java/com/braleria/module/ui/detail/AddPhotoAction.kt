/*
 * Opens the camera screen to add photos while the current photo has fewer than 20 paths, telling
 * it how many more may be picked, and otherwise shows a toast.
 */
package com.braleria.module.ui.detail

import android.content.Intent
import com.app.feature.photo.camera.ComicCameraActivity
import app.core.ToastUtil

/**
 * 跳转拍照页以添加照片，最多 20 张。
 */
internal class AddPhotoAction(private val activity: PhotoDetailActivity) : () -> Unit {

    override fun invoke() {
        // photo and paths must be non-null or the !! throws; with 17 paths, isSelectorqNumber
        // becomes 3.
        if (activity.photo!!.paths!!.size < 20) {
            activity.startActivityForResult(
                Intent(activity, ComicCameraActivity::class.java)
                    .putExtra("contentType", activity.cardType)
                    .putExtra("isagin", 2)
                    .putExtra("isSelectorqNumber", 20 - activity.photo!!.paths!!.size)
                    .putExtra("cardType", activity.cardTypeName),
                600
            )
        } else {
            ToastUtil.show("当前已有20张图片，不可继续添加")
        }
    }
}
