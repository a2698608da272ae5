/*
 * Opens the preview screen in edit mode with the whole photo object and card type details. Request
 * code 1008 tells its result apart from the camera flow's 600.
 */
package com.braleria.module.ui.detail

import android.content.Intent
import com.app.feature.photo.camera.PhotoPreviewActivity

/**
 * 跳转 PhotoPreviewActivity 编辑照片。
 */
internal class EditPhotosAction(private val activity: PhotoDetailActivity) : () -> Unit {

    override fun invoke() {
        activity.startActivityForResult(
            Intent(activity, PhotoPreviewActivity::class.java)
                .putExtra("photos", activity.photo)
                .putExtra("contentType", activity.cardType)
                .putExtra("cardType", activity.cardTypeName)
                .putExtra("isEdit", true),
            1008
        )
    }
}
